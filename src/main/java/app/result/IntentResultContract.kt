/*
 * Turns an untyped input into an Intent and parses the returned Intent and result code; the
 * synchronous result defaults to null.
 */
package app.result

import android.content.Intent
import androidx.activity.f_2
import holder.AppHolder

abstract class IntentResultContract {

    abstract fun createIntent(
        context: f_2,
        input: Any?
    ): Intent

    open fun getSynchronousResult(
        context: f_2,
        input: Any?
    ): AppHolder? = null

    abstract fun parseResult(
        intent: Intent?,
        resultCode: Int
    ): Any?
}
