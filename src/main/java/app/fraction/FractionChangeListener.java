/*
 * Redraws the owner's drawable only when its progress moves into or out of exactly 1.0, so a value
 * like 0.99 counts as not full. fullFraction holds the last state, which lets changes within the
 * same state skip invalidation.
 */
package app.fraction;

import app.callback.ChangeCallback;

public final class FractionChangeListener implements ChangeCallback {
    public final ViewModelInitializers owner;

    public FractionChangeListener(ViewModelInitializers owner) {
        this.owner = owner;
    }

    @Override // app.callback.ChangeCallback
    public final void onChanged() {
        boolean full = false;
        ViewModelInitializers owner = this.owner;
        if (owner.progress.getProgress() == 1.0f) {
            full = true;
        }
        if (full != owner.fullFraction) {
            owner.fullFraction = full;
            owner.drawable.invalidateSelf();
        }
    }
}
