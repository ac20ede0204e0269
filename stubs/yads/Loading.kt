// Stand-in for the ad SDK's internal loading machinery shared by the ad loaders (not the real SDK).
// There is no ad network: a request for a non-blank ad unit id gets an ad, a blank one an error.
package yads

import android.content.Context
import android.os.Handler
import android.os.Looper
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** One per process; every loader takes its services from it. */
class SdkEnvironment(@Suppress("UNUSED_PARAMETER") context: Context) {
    val adServices = AdServices()

    companion object {
        @Volatile
        var instance: SdkEnvironment? = null
        val lock = Any()
    }
}

class AdServices {
    fun requestQueue(): RequestQueue = RequestQueue()
}

/** Runs requests later on the main thread, where responses arrive, and drops them when cancelled. */
class RequestQueue {
    private val handler = Handler(Looper.getMainLooper())

    fun add(request: Runnable) {
        handler.post(request)
    }

    /** A null tag cancels every request of this queue. */
    fun cancelAll(tag: Any?) {
        handler.removeCallbacksAndMessages(tag)
    }
}

object DispatcherProvider {
    fun main(): CoroutineDispatcher = Dispatchers.Main
}

class AdLoadError(val code: Int, val description: String) {
    companion object {
        const val INVALID_AD_UNIT_ID = 2

        fun forAdUnit(adUnitId: String): AdLoadError? =
            if (adUnitId.isBlank()) AdLoadError(INVALID_AD_UNIT_ID, "Ad unit id is blank") else null
    }
}

sealed class CoreLoadResult<out T, out E> {
    class Success<out T>(val value: T) : CoreLoadResult<T, Nothing>()

    class Error<out E>(val value: E) : CoreLoadResult<Nothing, E>()
}

interface CoreLoadListener<in T> {
    fun onLoaded(value: T)

    fun onFailed(error: AdLoadError)
}

/** Resumes a suspended load with its result; a cancelled continuation ignores it. */
class ContinuationCallback<T>(
    private val continuation: CancellableContinuation<CoreLoadResult<T, AdLoadError>>,
) : CoreLoadListener<T> {
    override fun onLoaded(value: T) {
        continuation.resume(CoreLoadResult.Success(value))
    }

    override fun onFailed(error: AdLoadError) {
        continuation.resume(CoreLoadResult.Error(error))
    }
}
