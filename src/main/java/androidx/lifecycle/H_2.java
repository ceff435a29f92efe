/*
 * Singleton lifecycle owner that counts started (c) and resumed (d) activities and reports
 * ON_START, ON_RESUME and ON_STOP through its registry h.
 */
package androidx.lifecycle;

import android.os.Handler;

public final class H_2 implements v_2 {
   public static final H_2 j = new H_2();
   public Handler g;
   public int c = 0;
   public int d = 0;
   public boolean e = true;
   public boolean f = true;
   public final x_2 h = new x_2(this);
   public final F1.j_2 i = new F1.j_2(15, this);

   public final void a() {
      int count = this.d + 1;
      this.d = count;
      // Only the 0-to-1 step matters: with e still set ON_RESUME is emitted once, otherwise a
      // pending delayed i from the last pause is cancelled.
      if (count == 1) {
         if (this.e) {
            this.h.e(n_2.ON_RESUME);
            this.e = false;
         } else {
            this.g.removeCallbacks(this.i);
         }

      }
   }

   @Override
   public final p_2 getLifecycle() {
      return this.h;
   }
}
