/*
 * Per-activity post-callbacks that feed H_2: after a resume it calls a(), and after a start it
 * raises the started count, emitting ON_START only on the first start following a stop.
 */
package androidx.lifecycle;

import android.app.Activity;

public final class F_2 extends g_2 {
   final G_2 this$1;

   public F_2(G_2 outer) {
      this.this$1 = outer;
   }

   @Override
   public void onActivityPostResumed(final Activity activity) {
      this.this$1.this$0.a();
   }

   @Override
   public void onActivityPostStarted(final Activity activity) {
      H_2 tracker = this.this$1.this$0;
      if (++tracker.c == 1 && tracker.f) {
         tracker.h.e(n_2.ON_START);
         tracker.f = false;
      }

   }
}
