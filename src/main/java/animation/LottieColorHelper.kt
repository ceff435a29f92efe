/*
 * Wraps one LottieAnimationView: addColorFilter attaches a fixed-colour filter to the layers the
 * key path matches, and start plays the animation.
 */
package animation

import android.graphics.ColorFilter
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.SimpleColorFilter
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieValueCallback

/** Recolours layers of a Lottie animation (empty-list placeholders) and plays it. */
class LottieColorHelper(private val view: LottieAnimationView) {

    fun addColorFilter(keys: Array<String>, property: ColorFilter, color: Int) {
        // Each string in keys is spread into the KeyPath as one path segment.
        view.addValueCallback(KeyPath(*keys), property, LottieValueCallback<ColorFilter>(SimpleColorFilter(color)))
    }

    fun start() {
        view.playAnimation()
    }
}
