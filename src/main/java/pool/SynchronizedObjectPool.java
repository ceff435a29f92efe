/*
 * Lets threads share an ObjectPool without interleaving pushes and pops, so size and the slot
 * array stay consistent. Only the capacity constructor exists, so acquire always takes the mode 0
 * branch.
 */
package pool;

import app.adapter.BackgroundAdapter;

/**
 * acquire, release and recycle run under a private lock.
 */
public final class SynchronizedObjectPool extends ObjectPool {
    public final Object lock;

    public SynchronizedObjectPool(int maxPoolSize) {
        super(maxPoolSize);
        // The lock is set after super returns, and the parent constructor calls none of the
        // overridden methods, so none of them runs before the lock exists.
        this.lock = new Object();
    }

    @Override // pool.ObjectPool
    public final Object acquire() {
        Object acquire;
        synchronized (this.lock) {
            acquire = super.acquire();
        }
        return acquire;
    }

    @Override // pool.ObjectPool
    public final boolean release(Object obj) {
        boolean release;
        synchronized (this.lock) {
            release = super.release(obj);
        }
        return release;
    }

    @Override // pool.ObjectPool
    public final void recycle(BackgroundAdapter groupBackground) {
        synchronized (this.lock) {
            super.recycle(groupBackground);
        }
    }
}
