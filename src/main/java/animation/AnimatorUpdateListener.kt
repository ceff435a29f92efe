/*
 * Installed as an animator update listener, it re-tints one drawable on every frame and sets it
 * again as the activity's mLayoutSwitch background.
 */
package animation

import android.animation.ValueAnimator
import android.graphics.drawable.Drawable
import com.motorola.melrinia.smartbackground.activity.BackgroundSettingActivity

/** Highlights the smart-background switch row: tints [drawable] with the animated colour. */
class AnimatorUpdateListener(
    private val drawable: Drawable,
    private val activity: BackgroundSettingActivity
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // animatedValue is cast to Int, so an animator emitting any other type throws here.
        drawable.setTint(animation.animatedValue as Int)
        activity.mLayoutSwitch.background = drawable
    }
}
