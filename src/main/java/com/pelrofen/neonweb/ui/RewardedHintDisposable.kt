/*
 * Releases the rewarded hint ad manager when its disposable effect leaves composition.
 */
package com.pelrofen.neonweb.ui

import androidx.compose.runtime.DisposableEffectResult

internal class RewardedHintDisposable(
    private val rewardedHintAds: RewardedHintAdManager
) : DisposableEffectResult {
    override fun dispose() {
        rewardedHintAds.release()
    }
}
