/*
 * Bulk native loading comes in two styles: callback overloads hand a listener adapter to the core
 * loader, and suspend overloads build a bulk load task themselves and suspend until its callback
 * resumes them. Each load first converts the AdRequest and options into a configuration. Overloads
 * without options use a default NativeAdOptions. The SdkEnvironment is shared process-wide and
 * created under a double-checked lock.
 */
package com.yandex.mobile.ads.nativeads

import android.content.Context
import com.yandex.mobile.ads.common.AdRequest
import kotlinx.coroutines.suspendCancellableCoroutine
import yads.AdFormat
import yads.AdLoadError
import yads.CancelAction
import yads.ContinuationCallback
import yads.CoreLoadResult
import yads.LoadMode
import yads.NativeBulkAdLoadListenerAdapter
import yads.NativeBulkItem
import yads.NativeBulkLoadRequest
import yads.NativeBulkResultConverter
import yads.NativeCoreLoader
import yads.NativeErrorConverter
import yads.NativeLoadParams
import yads.SdkEnvironment

/**
 * Loads the requested number of complex ads in a single request.
 */
class NativeBulkAdLoader(context: Context) {

    /**
     * Besides loading, this loader supplies the adServices, context and loadManager that the
     * suspend path reuses.
     */
    private val coreNativeAdLoader = NativeCoreLoader(
        context,
        (SdkEnvironment.instance ?: synchronized(SdkEnvironment.lock) {
            SdkEnvironment.instance ?: SdkEnvironment(context).also { SdkEnvironment.instance = it }
        }).adServices,
        AdFormat.NATIVE
    )
    private val nativeAdRequestConfigurationConverter = NativeAdRequestConfigurationConverter()
    private val adLoadResultConverter = NativeBulkResultConverter()

    /**
     * Cancel requests.
     */
    fun cancelLoading() {
        coreNativeAdLoader.cancel()
    }

    fun loadAds(
        adRequest: AdRequest,
        adsCount: Int,
        listener: NativeBulkAdLoadListener,
    ) {
        // Uses a default NativeAdOptions, so this call matches the four-argument overload with
        // default options.
        loadAds(adRequest, adsCount, NativeAdOptions(), listener)
    }

    suspend fun loadAds(
        adRequest: AdRequest,
        adsCount: Int,
    ): NativeBulkAdLoadResult {
        return loadAds(adRequest, adsCount, NativeAdOptions())
    }

    fun loadAds(
        adRequest: AdRequest,
        adsCount: Int,
        options: NativeAdOptions,
        listener: NativeBulkAdLoadListener,
    ) {
        val configuration = nativeAdRequestConfigurationConverter.convert(adRequest, options)
        val coreListener = NativeBulkAdLoadListenerAdapter(listener)
        // adsCount is passed on unchanged, with no range check here.
        coreNativeAdLoader.load(adRequest.adUnitId, configuration, adsCount, coreListener)
    }

    suspend fun loadAds(
        adRequest: AdRequest,
        adsCount: Int,
        options: NativeAdOptions,
    ): NativeBulkAdLoadResult {
        val configuration = nativeAdRequestConfigurationConverter.convert(adRequest, options)
        val adUnitId = adRequest.adUnitId
        // The params come from the core loader's own services and context, so both load styles use
        // the same environment.
        val loadParams = NativeLoadParams(coreNativeAdLoader.adServices, coreNativeAdLoader.context)
        val loadManager = coreNativeAdLoader.loadManager
        // The coroutine stays suspended until ContinuationCallback resumes it with a success or an
        // error.
        val coreResult = suspendCancellableCoroutine<CoreLoadResult<List<NativeBulkItem>, AdLoadError>> { continuation ->
            val loadTask = loadManager.createTask(
                NativeBulkLoadRequest(adUnitId, configuration, LoadMode.BULK, loadParams, adsCount)
            )
            // Route the result into the continuation and deliver anything already received
            val callbackHolder = loadTask.loader.callbackHolder
            callbackHolder.callback = ContinuationCallback(continuation)
            callbackHolder.deliverPending()
            // The callback is attached before start, so a result produced while the task starts is
            // not lost.
            loadTask.start()
            // If the coroutine is cancelled, CancelAction receives both the manager and this task.
            continuation.invokeOnCancellation(CancelAction(loadManager, loadTask))
        }
        // map keeps the order of the items, so the ads come back in the order the core loader
        // returned them.
        return when (coreResult) {
            is CoreLoadResult.Success -> NativeBulkAdLoadResult.Success(
                coreResult.value.map { NativeAdImpl(it) }
            )
            is CoreLoadResult.Error -> NativeBulkAdLoadResult.Failure(
                NativeErrorConverter.convert(coreResult.value)
            )
        }
    }
}
