/*
 * Process-wide activity callbacks that lower H_2's started and resumed counts on stop and pause,
 * and register an F_2 on each activity before it is created.
 */
package androidx.lifecycle;

import android.app.Activity;
import android.os.Bundle;

public final class G_2 extends g_2 {
   final H_2 this$0;

   public G_2(H_2 tracker) {
      this.this$0 = tracker;
   }

   @Override
   public void onActivityCreated(final Activity activity, final Bundle bundle) {
   }

   @Override
   public void onActivityPaused(final Activity activity) {
      H_2 tracker = this.this$0;
      if (--tracker.d == 0) {
         // When the last resumed activity pauses, i runs 700 ms later; a resume in that window
         // cancels it through removeCallbacks in a().
         tracker.g.postDelayed(tracker.i, 700);
      }
   }

   @Override
   public void onActivityPreCreated(final Activity activity, final Bundle bundle) {
      activity.registerActivityLifecycleCallbacks(new F_2(this));
   }

   @Override
   public void onActivityStopped(final Activity activity) {
      H_2 tracker = this.this$0;
      // ON_STOP is sent only when no activity is started and e is set; setting f makes the next
      // first start emit ON_START again.
      if (--tracker.c == 0 && tracker.e) {
         tracker.h.e(n_2.ON_STOP);
         tracker.f = true;
      }

   }
}
