package app.base;

import com.google.android.material.appbar.h_2;

/**
 * Installed on the app bar behavior in BaseActivity.onCreate; adds no members.
 */
public final class NonDraggableBehavior extends h_2 {
}
