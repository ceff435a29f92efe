package app.melrinia.core

import android.graphics.Typeface
import android.os.Process
import android.os.StrictMode
import android.util.Log
import com.android.launcher3.icons.cache.HandlerRunnable
import app.completion.FutureCompleter
import app.concurrent.PriorityThreadFactory
import app.concurrent.ScheduledTaskFuture
import app.dispatch.DispatchTarget
import app.dispatch.event.DispatchEvent
import app.fonts.FontRequestCallback
import app.futures.SettableFutureBase
import app.inject.ValueProvider
import app.strictmode.PolicyViolation
import java.util.concurrent.Callable

/**
 * The tag decides what mGivenView and params must be. A mismatch throws ClassCastException.
 */
class DispatchRunnable(private val tag: Int, private val mGivenView: Any?, private val params: Any?) : Runnable {
    override fun run() {
        when (tag) {
            0 -> {
                val deferred = mGivenView as DeferredProvider
                val provider = params as ValueProvider
                // A provider may be set only once, and a second call throws.
                if (deferred.delegate !== DeferredProvider.NOT_PROVIDED) {
                    throw IllegalStateException("provide() can be called only once.")
                }
                // The handler is taken and the delegate set under one lock, so the handler is
                // claimed exactly once.
                val pendingHandler = synchronized(deferred) {
                    val handler = deferred.pendingHandler
                    deferred.pendingHandler = null
                    deferred.delegate = provider
                    handler
                }
                // the pending handler must still be present when the provider arrives
                pendingHandler!!
            }
            1 -> {
                val lazySet = mGivenView as LazyValueSet
                val provider = params as ValueProvider
                // Under the lock, a provider is either queued until values exist or resolved at
                // once, so none is lost.
                synchronized(lazySet) {
                    if (lazySet.values == null) {
                        lazySet.pendingProviders.add(provider)
                    } else {
                        lazySet.values.add(provider.get())
                    }
                }
            }
            2 -> {
                val factory = mGivenView as PriorityThreadFactory
                // Priority and policy apply to the current thread before the wrapped runnable
                // runs.
                Process.setThreadPriority(factory.priority)
                val threadPolicy = factory.threadPolicy
                if (threadPolicy != null) {
                    StrictMode.setThreadPolicy(threadPolicy)
                }
                (params as Runnable).run()
            }
            3 -> {
                val callable = mGivenView as Callable<*>
                val completer = params as FutureCompleter
                try {
                    val result = callable.call()
                    val future = completer.future as ScheduledTaskFuture
                    // A null result is replaced by the sentinel, because null in the value slot
                    // means not yet set.
                    val value = result ?: SettableFutureBase.NULL_VALUE
                    // The value is stored only if nothing was set first. Otherwise this result is
                    // dropped.
                    if (SettableFutureBase.ATOMIC_HELPER.casValue(future, null, value)) {
                        SettableFutureBase.complete(future)
                    }
                } catch (e: Exception) {
                    completer.setException(e)
                }
            }
            4 -> {
                val violation = params as PolicyViolation
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in " + (mGivenView as String?), violation)
                // The violation is rethrown so it propagates on the running thread.
                throw violation
            }
            5 -> HandlerRunnable.a(mGivenView as HandlerRunnable, params)
            6 -> (mGivenView as DispatchTarget).listener.deliver(params as DispatchEvent)
            else -> (mGivenView as FontRequestCallback).onTypefaceReady(params as Typeface)
        }
    }
}
