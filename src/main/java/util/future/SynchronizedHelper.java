/*
 * Lock-based counterpart to AtomicFieldUpdaterHelper. A waiter's thread and next links get plain
 * writes. Compare-and-set on a future's waiters, listeners and value fields is emulated by locking
 * the future itself.
 */
package util.future;

import accelerate.MelriNiaUtils;

public final class SynchronizedHelper extends MelriNiaUtils {
   @Override
   public final void onThreadChanged(Waiter waiter, Thread thread) {
      waiter.thread = thread;
   }

   @Override
   public final void onItemsChanged(Waiter waiter, Waiter next) {
      waiter.next = next;
   }

   @Override
   public final boolean getChangePayload(UsageMapper future, Waiter expect, Waiter update) {
      // Comparison is by reference identity. Holding the future's monitor makes the check and the
      // write one step for every thread that goes through this helper.
      synchronized(future) {
         if (future.waiters == expect) {
            future.waiters = update;
            return true;
         } else {
            return false;
         }
      }
   }

   @Override
   public final boolean areItemsTheSame(UsageMapper future, AccelerateCallback expect, AccelerateCallback update) {
      synchronized(future) {
         if (future.listeners == expect) {
            future.listeners = update;
            return true;
         } else {
            return false;
         }
      }
   }

   @Override
   public final boolean areContentsSame(UsageMapper future, Object expect, Object update) {
      synchronized(future) {
         if (future.value == expect) {
            future.value = update;
            return true;
         } else {
            return false;
         }
      }
   }
}
