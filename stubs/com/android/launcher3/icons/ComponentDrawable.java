// Stand-in for launcher3's icon-with-component wrapper (com.android.launcher3.icons), on public platform Drawables.
package com.android.launcher3.icons;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

public class ComponentDrawable extends DrawableWrapper {
    public final ComponentName component;

    public ComponentDrawable(Drawable drawable, ComponentName component) {
        super(drawable);
        this.component = component;
    }
}
