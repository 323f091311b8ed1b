/*
 * Acts as a function object that sends an "sdkInfo" analytics event carrying the SDK name, type
 * and version map, and returns the send result. It calls the repository directly rather than
 * postAnalyticsEvent, so the app info map is not added.
 */
package ru.rustore.sdk.billingclient.client

import ru.rustore.sdk.billingclient.analytics.AnalyticsEvent
import ru.rustore.sdk.billingclient.di.ServiceContainer

internal class SdkInfoMetricsReporter(
    private val billingComponent: ServiceContainer,
) : () -> Result<Unit> {

    override fun invoke(): Result<Unit> {
        // Reading value creates the analytics provider on the first call if it does not already
        // exist.
        val billingAnalyticsProvider = billingComponent.analyticsLazy.value
        return AnalyticsEvent(
            name = "sdkInfo",
            params = billingAnalyticsProvider.sdkInfo,
        )
            .run {
                billingAnalyticsProvider.billingAnalyticsRepository.send(this)
            }
    }
}
