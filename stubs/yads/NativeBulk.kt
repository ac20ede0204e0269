// Stand-in for the ad SDK's internal native bulk loading (not the real SDK).
package yads

import android.content.Context
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.nativeads.NativeAdImpl
import com.yandex.mobile.ads.nativeads.NativeAdRequestConfiguration
import com.yandex.mobile.ads.nativeads.NativeBulkAdLoadListener

enum class AdFormat { NATIVE }

enum class LoadMode { BULK }

class NativeLoadParams(val adServices: AdServices, val context: Context)

class NativeBulkLoadRequest(
    val adUnitId: String,
    val configuration: NativeAdRequestConfiguration,
    val loadMode: LoadMode,
    val params: NativeLoadParams,
    val adsCount: Int,
)

class NativeBulkItem(val adUnitId: String, val position: Int)

class NativeCoreLoader(val context: Context, val adServices: AdServices, val format: AdFormat) {
    val loadManager = NativeLoadManager()

    fun load(
        adUnitId: String,
        configuration: NativeAdRequestConfiguration,
        adsCount: Int,
        listener: CoreLoadListener<List<NativeBulkItem>>,
    ) {
        val task = loadManager.createTask(
            NativeBulkLoadRequest(adUnitId, configuration, LoadMode.BULK, NativeLoadParams(adServices, context), adsCount),
        )
        task.loader.callbackHolder.callback = listener
        task.start()
    }

    fun cancel() {
        loadManager.cancelAll()
    }
}

class NativeLoadManager {
    private val tasks = mutableListOf<NativeLoadTask>()

    fun createTask(request: NativeBulkLoadRequest): NativeLoadTask =
        NativeLoadTask(request) { tasks -= it }.also { tasks += it }

    fun cancel(task: NativeLoadTask) {
        task.cancel()
        tasks -= task
    }

    fun cancelAll() {
        tasks.forEach { it.cancel() }
        tasks.clear()
    }
}

class NativeLoadTask(private val request: NativeBulkLoadRequest, private val onDone: (NativeLoadTask) -> Unit) {
    val loader = NativeBulkLoader()
    private val requestQueue = request.params.adServices.requestQueue()

    fun start() {
        requestQueue.add {
            onDone(this)
            loader.load(request)
        }
    }

    fun cancel() {
        requestQueue.cancelAll(null)
    }
}

class NativeBulkLoader {
    val callbackHolder = CallbackHolder<List<NativeBulkItem>>()

    /**
     * This stub builds exactly adsCount items on the device, or fails a blank ad unit id, unlike
     * the real SDK, which requests the ads from its server.
     */
    fun load(request: NativeBulkLoadRequest) {
        val error = AdLoadError.forAdUnit(request.adUnitId)
        if (error != null) {
            callbackHolder.onFailed(error)
        } else {
            callbackHolder.onLoaded(List(request.adsCount) { NativeBulkItem(request.adUnitId, it) })
        }
    }
}

/** Keeps a result that arrives before a callback is attached until deliverPending() hands it on. */
class CallbackHolder<T> : CoreLoadListener<T> {
    var callback: CoreLoadListener<T>? = null
    private var pending: CoreLoadResult<T, AdLoadError>? = null

    fun deliverPending() {
        val result = pending ?: return
        val target = callback ?: return
        pending = null
        when (result) {
            is CoreLoadResult.Success -> target.onLoaded(result.value)
            is CoreLoadResult.Error -> target.onFailed(result.value)
        }
    }

    override fun onLoaded(value: T) {
        pending = CoreLoadResult.Success(value)
        deliverPending()
    }

    override fun onFailed(error: AdLoadError) {
        pending = CoreLoadResult.Error(error)
        deliverPending()
    }
}

/** Cancels the task when the suspended load is cancelled. */
class CancelAction(
    private val loadManager: NativeLoadManager,
    private val loadTask: NativeLoadTask,
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        loadManager.cancel(loadTask)
    }
}

class NativeBulkResultConverter

object NativeErrorConverter {
    fun convert(error: AdLoadError): AdRequestError = AdRequestError(error.code, error.description)
}

class NativeBulkAdLoadListenerAdapter(private val listener: NativeBulkAdLoadListener) : CoreLoadListener<List<NativeBulkItem>> {
    override fun onLoaded(value: List<NativeBulkItem>) {
        listener.onAdsLoaded(value.map { NativeAdImpl(it) })
    }

    override fun onFailed(error: AdLoadError) {
        listener.onAdsFailedToLoad(NativeErrorConverter.convert(error))
    }
}
