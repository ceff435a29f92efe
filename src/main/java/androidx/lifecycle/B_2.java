/*
 * Pairs an owner C with an observer D_2 and tracks in d whether this wrapper is active. c()
 * applies each real change of that flag to the owner's shared counter c and calls back into the
 * owner when the wrapper becomes active. Subclasses must supply f(); e() returns false and d()
 * does nothing unless overridden.
 */
package androidx.lifecycle;

public abstract class B_2 {
   public boolean d;
   public final C f;
   public int e;
   public final D_2 c;

   public B_2(final C owner, final D_2 observer) {
      this.f = owner;
      this.e = -1;
      this.c = observer;
   }

   public final void c(final boolean active) {
      // Repeated calls with the current value return at once, so the owner's counter moves by
      // exactly one per real transition.
      if (active == this.d) {
         return;
      }

      this.d = active;
      int delta = active ? 1 : -1;
      final C owner = this.f;
      int previous = owner.c;
      owner.c = delta + previous;
      // owner.d guards re-entry: only the outermost caller runs the loop, and it clears the flag
      // on both exits, including when a Throwable propagates.
      if (!owner.d) {
         owner.d = true;
         // Re-reads the active count until it stops changing.
         while (true) {
            try {
               int current = owner.c;
               if (previous == current) {
                  owner.d = false;
                  break;
               }

               previous = current;
            } catch (Throwable t) {
               owner.d = false;
               throw t;
            }

         }
      }

      // Only a transition to active notifies the owner; deactivation just lowers the count.
      if (this.d) {
         owner.c(this);
      }
   }

   public boolean e(final v_2 lifecycleOwner) {
      return false;
   }

   public abstract boolean f();

   public void d() {
   }
}
