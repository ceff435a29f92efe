/*
 * Implements the helper operations that UsageMapper and Waiter reach through UsageMapper.helper,
 * using five AtomicReferenceFieldUpdater instances. Each waiter's thread and next links are set
 * with lazySet. Each future's waiters, listeners and value fields are swapped with compareAndSet.
 * SynchronizedHelper provides the same operations with locks instead.
 */
package util.future;

import accelerate.MelriNiaUtils;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class AtomicFieldUpdaterHelper extends MelriNiaUtils {
   public final AtomicReferenceFieldUpdater threadUpdater;
   public final AtomicReferenceFieldUpdater nextUpdater;
   public final AtomicReferenceFieldUpdater waitersUpdater;
   public final AtomicReferenceFieldUpdater listenersUpdater;
   public final AtomicReferenceFieldUpdater valueUpdater;

   public AtomicFieldUpdaterHelper(AtomicReferenceFieldUpdater threadUpdater, AtomicReferenceFieldUpdater nextUpdater, AtomicReferenceFieldUpdater waitersUpdater, AtomicReferenceFieldUpdater listenersUpdater, AtomicReferenceFieldUpdater valueUpdater) {
      this.threadUpdater = threadUpdater;
      this.nextUpdater = nextUpdater;
      this.waitersUpdater = waitersUpdater;
      this.listenersUpdater = listenersUpdater;
      this.valueUpdater = valueUpdater;
   }

   @Override
   public final void onThreadChanged(Waiter waiter, Thread thread) {
      // lazySet performs an ordered store without a full memory fence, which costs less than a
      // volatile write.
      this.threadUpdater.lazySet(waiter, thread);
   }

   @Override
   public final void onItemsChanged(Waiter waiter, Waiter next) {
      this.nextUpdater.lazySet(waiter, next);
   }

   @Override
   public final boolean getChangePayload(UsageMapper future, Waiter expect, Waiter update) {
      // This returns true only when the waiters field still held expect by reference, and in that
      // case it atomically replaces it with update. Otherwise nothing changes.
      return this.waitersUpdater.compareAndSet(future, expect, update);
   }

   @Override
   public final boolean areItemsTheSame(UsageMapper future, AccelerateCallback expect, AccelerateCallback update) {
      return this.listenersUpdater.compareAndSet(future, expect, update);
   }

   @Override
   public final boolean areContentsSame(UsageMapper future, Object expect, Object update) {
      return this.valueUpdater.compareAndSet(future, expect, update);
   }
}
