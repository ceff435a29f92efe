/*
 * A node in a linked stack of waiting threads. The no-argument constructor records the current
 * thread through UsageMapper.helper.
 */
package util.future;

public final class Waiter {
   public static final Waiter EMPTY = new Waiter(0);
   public volatile Thread thread;
   public volatile Waiter next;

   public Waiter() {
      UsageMapper.helper.onThreadChanged(this, Thread.currentThread());
   }

   public Waiter(int unused) {
   }
}
