/*
 * Holds the settings for loading images: a folder path normalized to end in a slash, plus the
 * image map and a Context taken from a View callback. Without a View, it falls back to an empty
 * map and a null context.
 */
package app.accelerate.process;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import logging.LottieLogger;

public final class ImageAssets {
    public static final Object LOCK = new Object();

    public final Context context;
    public final String imageFolder;

    public final Map images;

    public ImageAssets(Drawable.Callback callback, String imageFolder, Map images) {
        // A null or empty folder is kept as is; otherwise a slash is added only when missing, so
        // "images" becomes "images/" and "images/" stays unchanged.
        if (TextUtils.isEmpty(imageFolder) || imageFolder.charAt(imageFolder.length() - 1) == '/') {
            this.imageFolder = imageFolder;
        } else {
            this.imageFolder = imageFolder + '/';
        }
        // Only a View supplies a Context. Any other callback, null included, leaves context null
        // and ignores the passed map.
        if (!(callback instanceof View)) {
            LottieLogger.warning("LottieDrawable must be inside of a view for images to work.");
            this.images = new HashMap();
            this.context = null;
            return;
        }
        this.context = ((View) callback).getContext();
        this.images = images;
    }
}
