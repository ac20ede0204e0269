/*
 * Loads instream ads in two ways, through a listener callback or as a suspending call returning a
 * result, and both go through one loading controller. The controller is built from the
 * process-wide SdkEnvironment, which the first loader creates. cancelLoading stops every task the
 * controller currently tracks.
 */
package com.yandex.mobile.ads.instream

import android.content.Context
import kotlinx.coroutines.withContext
import yads.AdLifecycleStage
import yads.AdLoadRequest
import yads.AdLoadingControllerFactory
import yads.AdType
import yads.CoreLoadResult
import yads.DispatcherProvider
import yads.InstreamAdImpl
import yads.InstreamAdLoadListenerAdapter
import yads.InstreamAdLoadResultConverter
import yads.SdkEnvironment

class InstreamAdLoader(context: Context) {

    /**
     * Falls back to the passed context when applicationContext is null.
     */
    private val applicationContext = context.applicationContext ?: context
    private val adLoadingController = AdLoadingControllerFactory(
        (SdkEnvironment.instance ?: synchronized(SdkEnvironment.lock) {
            // The second null check inside the lock keeps two threads from each creating and
            // publishing their own environment.
            SdkEnvironment.instance ?: SdkEnvironment(context).also { SdkEnvironment.instance = it }
        }).adServices
    ).createController()
    private val adLoadResultConverter = InstreamAdLoadResultConverter(applicationContext)

    fun cancelLoading() {
        for (loadingTask in adLoadingController.loadingTasks) {
            val responseHandler = loadingTask.responseHandler
            // The listener is detached first, so a response arriving during teardown is not
            // delivered to the caller.
            responseHandler.listener = null
            responseHandler.requestQueue.cancelAll(null)
            loadingTask.adLoader.cancel()
            loadingTask.lifecycleNotifier.onCancel(AdLifecycleStage.LOAD, loadingTask)
        }
        // Clearing after the loop leaves no tracked tasks, so a repeat call does nothing until a
        // new load starts.
        adLoadingController.loadingTasks.clear()
    }

    fun loadAd(
        configuration: InstreamAdRequest,
        listener: InstreamAdLoadListener,
    ) {
        val adLoadRequest = AdLoadRequest(configuration, AdType.INSTREAM_AD)
        adLoadingController.start(
            adLoadRequest,
            InstreamAdLoadListenerAdapter(applicationContext, listener)
        )
    }

    suspend fun loadAd(configuration: InstreamAdRequest): InstreamAdLoadResult {
        val adLoadRequest = AdLoadRequest(configuration, AdType.INSTREAM_AD)
        // The core load runs on the main dispatcher, and the caller resumes in its own context;
        // the core result is mapped to Success with an InstreamAdImpl or to Failure with an
        // InstreamAdRequestError.
        return when (val coreResult = withContext(DispatcherProvider.main()) { adLoadingController.loadSuspending(adLoadRequest) }) {
            is CoreLoadResult.Success -> InstreamAdLoadResult.Success(
                InstreamAdImpl(adLoadResultConverter.context, coreResult.value)
            )
            is CoreLoadResult.Error -> InstreamAdLoadResult.Failure(
                InstreamAdRequestError(coreResult.value)
            )
        }
    }
}
