/*
 * Checks that EventLiveData hands a value to observers once. An observer on an always-resumed
 * owner receives the value that was set, and a second observe call afterwards must not bring it
 * again, so the list ends with one entry.
 */
package app.accelerate.util;

import static org.junit.Assert.assertEquals;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A value set on the event live data reaches an observer once, not again on re-observation. */
@RunWith(RobolectricTestRunner.class)
public class EventLiveDataTest {
    @Test
    public void deliversEachValueOnce() {
        // The owner is already RESUMED, so each observer is active as soon as it is added, and
        // setValue delivers to it at once on the test thread.
        LifecycleOwner owner = new LifecycleOwner() {
            final LifecycleRegistry registry = new LifecycleRegistry(this);
            { registry.setCurrentState(Lifecycle.State.RESUMED); }
            @Override public Lifecycle getLifecycle() { return registry; }
        };
        List<Object> seen = new ArrayList<>();
        EventLiveData event = new EventLiveData();
        event.observe(owner, seen::add);
        event.setValue("export done");
        // Plain LiveData would replay the last value to this new observer and leave two entries.
        event.observe(owner, seen::add);
        assertEquals(1, seen.size());
    }
}
