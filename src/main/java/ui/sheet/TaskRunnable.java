/*
 * Provides one Runnable that defers one of six actions, chosen by mode. Mode 0 settles a bottom
 * sheet through D with the last argument false. Mode 1 delivers a result value through an activity
 * result registry. Mode 2 reports an IntentSender failure. Mode 3 sets a typeface and style on a
 * TextView. Mode 4 launches an intent. Any other mode posts a notification through the service's
 * g. The two general constructors place their object arguments in opposite fields, so callers must
 * pick the one whose layout matches the mode.
 */
package ui.sheet;

import android.app.Notification;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.activity.d_2;
import androidx.activity.result.b_2;
import androidx.activity.result.e;
import androidx.activity.result.g_2;
import androidx.work.impl.foreground.SystemForegroundService;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import holder.AppHolder;

import launcher.IntentLauncher;

public final class TaskRunnable implements Runnable {
    public final int mode;
    public final Object source;
    public final Object payload;
    public final int index;

    /**
     * Stores input as source and output as payload.
     */
    public TaskRunnable(Object input, int position, Object output, int selectorValue) {
        this.mode = selectorValue;
        this.source = input;
        this.index = position;
        this.payload = output;
    }

    /**
     * Stores input as payload and output as source, the reverse of the other constructor.
     */
    public TaskRunnable(Object input, Object output, int position, int selectorValue) {
        this.mode = selectorValue;
        this.payload = input;
        this.source = output;
        this.index = position;
    }

    public TaskRunnable(BottomSheetBehavior bottomSheetBehavior, View view, int position) {
        this.mode = 0;
        this.source = bottomSheetBehavior;
        this.payload = view;
        this.index = position;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ((BottomSheetBehavior) this.source).D((View) this.payload, this.index, false);
                return;
            case 1:
                // Looks up the key registered in b for this index; with no key, nothing happens.
                Object value = ((AppHolder) this.payload).value;
                g_2 registry = (d_2) this.source;
                String key = (String) registry.b.get(this.index);
                if (key != null) {
                    e entry = (e) registry.f.get(key);
                    if (entry != null) {
                        b_2 resultCallback = entry.a;
                        if (resultCallback != null) {
                            // With a callback present, the value is delivered only when the key is
                            // removed from e. The method returns either way.
                            if (registry.e.remove(key)) {
                                resultCallback.c(value);
                            }
                            return;
                        }
                    }
                    // Without a callback, the key is removed from h and the value is stored in g
                    // under that key.
                    registry.h.remove(key);
                    registry.g.put(key, value);
                }
                return;
            case 2:
                // The SendIntentException travels as an extra in an intent with the
                // INTENT_SENDER_REQUEST action, and a is called with the index, 0 and that intent.
                Intent intent = new Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", (IntentSender.SendIntentException) this.payload);
                ((d_2) this.source).a(this.index, 0, intent);
                return;
            case 3:
                ((TextView) this.payload).setTypeface((Typeface) this.source, this.index);
                return;
            case 4:
                ((IntentLauncher) this.payload).launch((Intent) this.source, this.index);
                return;
            default:
                // The index is passed as the first argument of g.notify together with this
                // notification.
                Notification notification = (Notification) this.payload;
                ((SystemForegroundService) this.source).g.notify(this.index, notification);
                return;
        }
    }
}
