package app.reminder2

import androidx.lifecycle.C

// Initializer for a lazily created live data field.
class LiveDataFactory : () -> C {
    /**
     * Each call builds a new C, so every lazy field gets its own instance.
     */
    override operator fun invoke(): C = C()

    companion object {
        // A shared factory instance is enough because it holds no state.
        val instance = LiveDataFactory()
    }
}
