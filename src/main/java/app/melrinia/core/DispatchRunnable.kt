/*
 * Runs one of three deferred actions chosen by tag. Tag 4 logs a fragment strict-mode Violation
 * and rethrows it, tag 6 hands an HourlyResult to the listener stub's controller, and any other
 * tag delivers a Typeface to a FontRequestCallback.
 */
package app.melrinia.core

import android.graphics.Typeface
import android.util.Log
import androidx.core.provider.FontsContractCompat.FontRequestCallback
import androidx.fragment.app.strictmode.Violation
import app.battery2.HourlyResult
import app.battery3.BatteryListenerStub

class DispatchRunnable(private val tag: Int, private val mGivenView: Any?, private val params: Any?) : Runnable {
    override fun run() {
        when (tag) {
            4 -> {
                val violation = params as Violation
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in " + (mGivenView as String?), violation)
                throw violation
            }
            6 -> (mGivenView as BatteryListenerStub).controller.handleHourlyResult(params as HourlyResult)
            else -> (mGivenView as FontRequestCallback).onTypefaceRetrieved(params as Typeface)
        }
    }
}
