package app.base;

import androidx.annotation.NonNull;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Installed on the app bar behavior in BaseActivity.onCreate: the app bar is never dragged.
 */
public final class NonDraggableBehavior extends AppBarLayout.Behavior.DragCallback {
    @Override
    public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
        return false;
    }
}
