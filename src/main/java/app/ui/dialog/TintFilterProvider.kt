package app.ui.dialog

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter

/**
 * A nonzero kind requires rule.color to be non-null, or reading lighterShadow throws.
 */
class TintFilterProvider(
    val rule: AccelerateCallback,
    val colorAccessor: Int) {
    // Kind 0 yields no filter; every other kind tints with the rule's color
    val lighterShadow: Any?
        get() = when (colorAccessor) {
            0 -> null
            else -> PorterDuffColorFilter(rule.color!!, PorterDuff.Mode.SRC_ATOP)
        }
}
