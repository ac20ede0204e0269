// Stand-in for the ad SDK's internal instream loading (not the real SDK).
package yads

import android.content.Context
import android.util.Log
import com.yandex.mobile.ads.instream.InstreamAd
import com.yandex.mobile.ads.instream.InstreamAdLoadListener
import com.yandex.mobile.ads.instream.InstreamAdRequest
import com.yandex.mobile.ads.instream.InstreamAdRequestError
import kotlinx.coroutines.suspendCancellableCoroutine

enum class AdType { INSTREAM_AD }

enum class AdLifecycleStage { LOAD }

class AdLoadRequest(val configuration: InstreamAdRequest, val adType: AdType)

/** What a successful load gives. */
class AdResponse(val adUnitId: String, val adType: AdType)

class AdLoadingControllerFactory(private val adServices: AdServices) {
    fun createController(): AdLoadingController = AdLoadingController(adServices)
}

class AdLoadingController(private val adServices: AdServices) {
    val loadingTasks = mutableListOf<LoadingTask>()

    fun start(request: AdLoadRequest, listener: CoreLoadListener<AdResponse>) {
        val task = LoadingTask(ResponseHandler(listener, adServices.requestQueue()), AdLoader(), AdLifecycleNotifier())
        loadingTasks += task
        task.adLoader.load(request, task.responseHandler) { loadingTasks -= task }
    }

    suspend fun loadSuspending(request: AdLoadRequest): CoreLoadResult<AdResponse, AdLoadError> =
        suspendCancellableCoroutine { continuation -> start(request, ContinuationCallback(continuation)) }
}

class LoadingTask(
    val responseHandler: ResponseHandler,
    val adLoader: AdLoader,
    val lifecycleNotifier: AdLifecycleNotifier,
)

/** Passes the response to the listener, if one is still attached. */
class ResponseHandler(var listener: CoreLoadListener<AdResponse>?, val requestQueue: RequestQueue) {
    fun onResponse(response: AdResponse) {
        listener?.onLoaded(response)
    }

    fun onError(error: AdLoadError) {
        listener?.onFailed(error)
    }
}

class AdLoader {
    private var cancelled = false

    /**
     * This stub sends no network request: the posted task fails a blank ad unit id with an
     * invalid-ad-unit error and answers any other id with a response, unlike the real SDK, which
     * fetches the ad from its server.
     */
    fun load(request: AdLoadRequest, responseHandler: ResponseHandler, onDone: () -> Unit) {
        responseHandler.requestQueue.add {
            if (cancelled) return@add
            onDone()
            val adUnitId = request.configuration.adUnitId
            val error = AdLoadError.forAdUnit(adUnitId)
            if (error != null) responseHandler.onError(error) else responseHandler.onResponse(AdResponse(adUnitId, request.adType))
        }
    }

    fun cancel() {
        cancelled = true
    }
}

class AdLifecycleNotifier {
    fun onCancel(stage: AdLifecycleStage, task: LoadingTask) {
        Log.d("AdLifecycle", "$stage cancelled for $task")
    }
}

class InstreamAdImpl(private val context: Context, private val response: AdResponse) : InstreamAd

class InstreamAdLoadResultConverter(val context: Context)

class InstreamAdLoadListenerAdapter(
    private val context: Context,
    private val listener: InstreamAdLoadListener,
) : CoreLoadListener<AdResponse> {
    override fun onLoaded(value: AdResponse) {
        listener.onAdLoaded(InstreamAdImpl(context, value))
    }

    override fun onFailed(error: AdLoadError) {
        listener.onAdFailedToLoad(InstreamAdRequestError(error))
    }
}
