/*
 * Represents the outcome of a showcase ad load as exactly one of two cases: a loaded ad or a load
 * error.
 */
package com.yandex.ads.ctv.showcase

import com.yandex.ads.ctv.banner.CoreCtvAdLoadError

public sealed class CoreCtvShowcaseAdLoadResult {

    public class Success(
        public val value: CoreCtvShowcaseAd
    ) : CoreCtvShowcaseAdLoadResult()

    public class Failure(
        public val error: CoreCtvAdLoadError
    ) : CoreCtvShowcaseAdLoadResult()
}
