/*
 * Abstract Drawable that also acts as its own Drawable.Callback; subclasses still implement
 * drawing and onDrawableChanged.
 */
package ui.drawable;

import android.graphics.drawable.Drawable;

/**
 * 带有回调监听的抽象Drawable，使用时需要实现监听方法
 */
public abstract class CallbackDrawable extends Drawable
        implements Drawable.Callback, HolderClickListener {

    public abstract void onDrawableChanged(Drawable drawable);

}
