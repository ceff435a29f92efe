package app.melrinia.core

import app.battery2.HourlyResult
import app.battery3.BatteryListenerStub

/**
 * The tag decides what mGivenView and params must be. A mismatch throws ClassCastException.
 */
class DispatchRunnable(private val tag: Int, private val mGivenView: Any?, private val params: Any?) : Runnable {
    override fun run() {
        when (tag) {
            6 -> (mGivenView as BatteryListenerStub).controller.handleHourlyResult(params as HourlyResult)
        }
    }
}
