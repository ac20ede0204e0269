/*
 * Forwards each of its three suspend calls unchanged to a CmpWrapper, which by default comes from
 * CmpWrapperProvider.getWrapper(). Switching dispatchers, cleanup and creating the presenter all
 * happen inside that wrapper.
 */
package com.quarilin.ads.base.consentmanagement

import android.content.Context
import com.quarilin.ads.consentmanagement.base.CmpDebugParameters
import com.quarilin.ads.consentmanagement.base.CmpPresentationResult

class ConsentManager(
    private val cmpWrapper: CmpWrapper = CmpWrapperProvider.getWrapper(),
) {
    /**
     * Returns NOT_REQUIRED when no Activity can be found; otherwise returns the presenter's
     * result.
     */
    suspend fun presentConsentFormIfRequired(context: Context): CmpPresentationResult =
        cmpWrapper.requestCmpConsentIfRequired(context)

    suspend fun resetConsentStatus(context: Context) =
        cmpWrapper.reset(context)

    suspend fun setDebugParameters(parameters: CmpDebugParameters) =
        cmpWrapper.setDebugParameters(parameters)
}
