/*
 * Fixed-capacity stack of reusable objects. release and recycle push onto the end of pool, acquire
 * pops the most recently pushed item, and size counts the filled slots. The no-argument
 * constructor makes 256 slots, and the other requires a positive capacity. mode only picks between
 * two acquire branches that behave alike.
 */
package pool;

import app.adapter.BackgroundAdapter;

public class ObjectPool {
    public final Object[] pool;
    public int size;
    public final int mode;

    public ObjectPool() {
        this.mode = 1;
        this.pool = new Object[256];
    }

    public ObjectPool(int maxPoolSize) {
        this.mode = 0;
        if (maxPoolSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        this.pool = new Object[maxPoolSize];
    }

    public Object acquire() {
        Object result;
        switch (this.mode) {
            case 0:
                if (this.size > 0) {
                    int last = this.size - 1;
                    Object[] items = this.pool;
                    Object item = items[last];
                    // Clearing the slot means the pool no longer references an object it has
                    // handed out.
                    items[last] = null;
                    this.size--;
                    result = item;
                } else {
                    result = null;
                }
                return result;
            default:
                if (this.size > 0) {
                    int last = this.size - 1;
                    Object[] items = this.pool;
                    Object item = items[last];
                    items[last] = null;
                    this.size--;
                    return item;
                }
                return null;
        }
    }

    /**
     * Unlike release, this does no duplicate check and drops the object without notice when the
     * pool is full.
     */
    public void recycle(BackgroundAdapter groupBackground) {
        if (this.size < this.pool.length) {
            this.pool[this.size] = groupBackground;
            this.size++;
        }
    }

    /**
     * Scans the filled slots by identity before pushing, so releasing the same object twice
     * throws. When full it returns false, for example with a 4-slot pool holding 4 items.
     */
    public boolean release(Object obj) {
        for (int i = 0; i < this.size; i++) {
            if (this.pool[i] == obj) {
                throw new IllegalStateException("Already in the pool!");
            }
        }
        if (this.size < this.pool.length) {
            this.pool[this.size] = obj;
            this.size++;
            return true;
        }
        return false;
    }
}
