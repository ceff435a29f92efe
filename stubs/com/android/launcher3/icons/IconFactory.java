// Stand-in for launcher3's IconFactory (com.android.launcher3.icons): badges and renders icons with PackageManager.
package com.android.launcher3.icons;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;

public class IconFactory implements AutoCloseable {
    private final Context mContext;

    private IconFactory(Context context) {
        mContext = context;
    }

    public static IconFactory obtain(Context context) {
        return new IconFactory(context.getApplicationContext());
    }

    /** Draws the icon, badged for the given user, into a launcher-sized bitmap. */
    public BitmapInfo createBadgedIconBitmap(Drawable icon, UserHandle user, int iconDpi,
            boolean shrinkNonAdaptiveIcons) {
        Drawable badged = mContext.getPackageManager().getUserBadgedIcon(icon, user);
        int size = mContext.getSystemService(ActivityManager.class).getLauncherLargeIconSize();
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        badged.setBounds(0, 0, size, size);
        badged.draw(canvas);
        return new BitmapInfo(bitmap);
    }

    /**
     * Here close does nothing and obtain always builds a new factory, whereas launcher3 pools
     * factories and close returns one to the pool.
     */
    @Override
    public void close() {
    }
}
