package app.reminder2

import androidx.lifecycle.MutableLiveData
import z2.BackgroundSettingBean

// Initializer for a lazily created live data field.
class LiveDataFactory : () -> MutableLiveData<ArrayList<BackgroundSettingBean>> {
    /**
     * Each call builds a new MutableLiveData, so every lazy field gets its own instance.
     */
    override operator fun invoke(): MutableLiveData<ArrayList<BackgroundSettingBean>> = MutableLiveData()

    companion object {
        // A shared factory instance is enough because it holds no state.
        val instance = LiveDataFactory()
    }
}
