/*
 * Stand-in for RuStore core's feature availability result (the module is not shipped with this
 * project).
 */
package ru.rustore.sdk.core.feature.model

import ru.rustore.sdk.core.exception.RuStoreException

public sealed class FeatureAvailabilityResult {
    public object Available : FeatureAvailabilityResult()

    public data class Unavailable(val cause: RuStoreException) : FeatureAvailabilityResult()
}
