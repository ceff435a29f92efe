/*
 * A manual launcher that uses native graphics mode so the decor view's draw produces real pixels.
 * start resolves the activity class by name and builds its Intent from system properties. It
 * drives the activity through setup, idles the main looper, then walks the view tree depth-first
 * through print. Finally it renders the root into a bitmap and writes it as PNG.
 */
package com.motorola.melrinia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * README's start command: the application from the manifest, then the activity given by -Dactivity (extras from
 * -Dextras=key=value,key=value; "true"/"false" and whole numbers are typed), driven to resumed. Prints the view
 * tree and writes target/screenshot.png. Not one of the tests: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "com.motorola.melrinia.smartbackground.activity.MelriNiaSettingActivity");
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
        // An empty property splits to [""], which has no "=", so no extras are added. A pair like
        // "a=b=c" splits at its first '=', giving key "a" and value "b=c".
        for (String pair : System.getProperty("extras", "").split(",")) {
            if (!pair.contains("=")) continue;
            String key = pair.substring(0, pair.indexOf('=')), value = pair.substring(pair.indexOf('=') + 1);
            // The order of checks decides the extra's type: the boolean literals first, then a
            // whole-number pattern, else a String. For example, "on=true" becomes boolean true,
            // "n=-5" becomes int -5, and "x=1.5" stays the String "1.5". Digits beyond int range
            // make parseInt throw NumberFormatException.
            if (value.equals("true") || value.equals("false")) intent.putExtra(key, Boolean.parseBoolean(value));
            else if (value.matches("-?\\d+")) intent.putExtra(key, Integer.parseInt(value));
            else intent.putExtra(key, value);
        }
        // The cast is unchecked because Class.forName returns Class<?>. Nothing checks here that
        // the named class is an Activity.
        @SuppressWarnings("unchecked")
        Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup().get();
        // Idling runs main-thread work that was queued during setup, so the printed tree and the
        // screenshot include it.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        print(root, "");
        // Each dimension is kept at least 1 because createBitmap rejects zero width or height. A
        // root that was never laid out (0x0) yields a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, so a target directory must
        // already exist there.
        try (OutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screenshot.png");
    }

    private static void print(View view, String indent) {
        // Returning here skips a view that is not VISIBLE along with all of its descendants.
        if (view.getVisibility() != View.VISIBLE) return;
        String id = "";
        try {
            // Only positive ids are looked up. View.NO_ID is -1, so a view without an id prints no
            // "#name".
            id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        } catch (android.content.res.Resources.NotFoundException generated) {
            // an id made by View.generateViewId() names no resource
        }
        // Text is appended in quotes only for a TextView whose text is non-empty.
        String text = view instanceof TextView && ((TextView) view).getText().length() > 0 ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            // Each level of nesting adds two spaces of indent.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
