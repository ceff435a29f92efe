/*
 * Concrete B_2 wrapper whose only change is an f() override that always returns true.
 */
package androidx.lifecycle;

public final class A_2 extends B_2 {
   public A_2(C owner, D_2 observer) {
      super(owner, observer);
   }

   @Override
   public final boolean f() {
      return true;
   }
}
