/*
 * Runnable that dispatches one lifecycle event to a registry at most once; after the first run, e
 * makes later runs do nothing.
 */
package androidx.lifecycle;

public final class Q_2 implements Runnable {
   public boolean e = false;
   public final x_2 c;
   public final n_2 d;

   public Q_2(final x_2 registry, final n_2 event) {
      this.c = registry;
      this.d = event;
   }

   @Override
   public final void run() {
      if (!this.e) {
         this.c.e(this.d);
         this.e = true;
      }

   }
}
