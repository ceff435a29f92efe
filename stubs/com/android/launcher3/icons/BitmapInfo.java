// Stand-in for launcher3's BitmapInfo (com.android.launcher3.icons): the rendered icon bitmap.
package com.android.launcher3.icons;

import android.graphics.Bitmap;

public class BitmapInfo {
    public final Bitmap icon;

    public BitmapInfo(Bitmap icon) {
        this.icon = icon;
    }
}
