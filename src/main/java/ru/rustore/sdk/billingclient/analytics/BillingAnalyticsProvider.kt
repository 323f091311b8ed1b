/*
 * Builds two cached parameter maps, one describing this SDK and one describing the host app, and
 * sends analytics events with the app map added. Both maps are lazy, so each is built on its first
 * access from the repository state at that moment and is never rebuilt afterwards.
 * postAnalyticsEvent adds appInfo to the event's own params, and on a shared key the appInfo value
 * wins because map plus keeps the right-hand entry.
 */
package ru.rustore.sdk.billingclient.analytics

import android.content.Context
import ru.rustore.sdk.analytics.AnalyticsEventProvider
import ru.rustore.sdk.billingclient.repository.AppVersionNameRepository
import ru.rustore.sdk.billingclient.repository.BillingAnalyticsRepository
import ru.rustore.sdk.billingclient.repository.PayInfoRepository
import ru.rustore.sdk.billingclient.repository.SdkInfoRepository
import ru.rustore.sdk.core.config.RuStoreInternalConfig

internal class BillingAnalyticsProvider(
    val billingAnalyticsRepository: BillingAnalyticsRepository,
    private val appVersionNameRepository: AppVersionNameRepository,
    private val payInfoRepository: PayInfoRepository,
    private val sdkInfoRepository: SdkInfoRepository,
    private val analyticsEventProvider: AnalyticsEventProvider,
    private val context: Context,
) {
    /**
     * The sdkType value comes from the internal config created for the billing client's SDK name,
     * so it follows whatever that name maps to.
     */
    val sdkInfo by lazy {
        mapOf(
            "sdkName" to "ru.rustore.sdk:billingclient",
            "sdkType" to RuStoreInternalConfig.create(
                sdkInfoRepository.billingClientInfo.sdkName
            ).sdkType.value,
            "sdkVersion" to "3.2.0",
        )
    }

    val appInfo by lazy {
        LinkedHashMap<String, String>().apply {
            // The appVersion key is left out entirely when the repository has no version name,
            // rather than being stored as an empty value.
            appVersionNameRepository.appVersionName?.let { appVersion ->
                put(
                    "appVersion",
                    appVersion
                )
            }
            // The value is the string "true" or "false", and it is "false" when pay info or its
            // sandbox info is missing on first access.
            put("sandbox", (payInfoRepository.payInfo?.sandboxInfo?.sandboxEnabled ?: false).toString())
            put("package_name", context.packageName)
        }
    }

    /** Sends the event with the application's info added to its params. */
    fun postAnalyticsEvent(event: AnalyticsEvent): Result<Unit> =
        billingAnalyticsRepository.send(AnalyticsEvent(event.name, event.params + appInfo))
}
