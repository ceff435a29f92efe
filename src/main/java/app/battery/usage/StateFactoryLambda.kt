package app.battery.usage

import androidx.lifecycle.MutableLiveData
import app.accelerate.util.EventLiveData

/**
 * Creates the LiveData instance selected by [callerTag].
 */
class StateFactoryLambda(
    private val callerTag: Int
    ) : (() -> Any) {

        override fun invoke(): Any {
            // Tag 0 gives an empty MutableLiveData and tag 1 one starting at ZipState.IDLE. Any
            // other tag gives an EventLiveData. Every call builds a new instance.
            val state: Any = when (callerTag.toInt()) {
                0 -> MutableLiveData<Any?>()
                1 -> MutableLiveData(ZipState.IDLE)
                else -> EventLiveData()
            }

            val type = state

            return type
        }

        companion object {
            @JvmField
            val EMPTY_LIVE_DATA = StateFactoryLambda(0)

            @JvmField
            val IDLE_STATE = StateFactoryLambda(1)

            @JvmField
            val EVENT_LIVE_DATA = StateFactoryLambda(2)
        }
    }
