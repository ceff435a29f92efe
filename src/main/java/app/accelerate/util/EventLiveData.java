package app.accelerate.util;

import androidx.lifecycle.C;
import androidx.lifecycle.D_2;
import androidx.lifecycle.v_2;

import app.apps.AccelerateCallback;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * valueSet records that a value has been posted at least once. It is never reset here.
 */
public final class EventLiveData extends C {
    public final AtomicBoolean valueSet;

    public EventLiveData() {
        this.valueSet = new AtomicBoolean(false);
    }

    @Override // androidx.lifecycle.C
    public final void e(v_2 owner, D_2 observer) {
        super.e(owner, new AccelerateCallback(this, observer, 4, false));
    }

    @Override // androidx.lifecycle.C
    public final void h(Object obj) {
        // Set before the value is handed on, so observers woken by it already see the flag as
        // true.
        this.valueSet.set(true);
        super.h(obj);
    }
}
