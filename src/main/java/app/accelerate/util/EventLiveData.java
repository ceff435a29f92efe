package app.accelerate.util;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * valueSet records that a value has been set and not yet delivered; the first observer to take it
 * clears it, so each value reaches one observer once.
 */
public final class EventLiveData extends MutableLiveData {
    public final AtomicBoolean valueSet;

    public EventLiveData() {
        this.valueSet = new AtomicBoolean(false);
    }

    @Override // androidx.lifecycle.MutableLiveData
    public final void observe(LifecycleOwner owner, Observer observer) {
        super.observe(owner, value -> {
            if (valueSet.compareAndSet(true, false)) {
                observer.onChanged(value);
            }
        });
    }

    @Override // androidx.lifecycle.MutableLiveData
    public final void setValue(Object obj) {
        // Set before the value is handed on, so observers woken by it already see the flag as
        // true.
        this.valueSet.set(true);
        super.setValue(obj);
    }
}
