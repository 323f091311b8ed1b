/*
 * Stand-in for RuStore billing client's repositories (not shipped with this project).
 */
package ru.rustore.sdk.billingclient.repository

import ru.rustore.sdk.billingclient.analytics.AnalyticsEvent
import ru.rustore.sdk.billingclient.common.BillingApi
import ru.rustore.sdk.billingclient.common.Crypto
import ru.rustore.sdk.billingclient.common.DeviceProvider
import ru.rustore.sdk.billingclient.common.ErrorMapper
import ru.rustore.sdk.billingclient.common.JsonParser
import ru.rustore.sdk.billingclient.datasource.ApiService
import ru.rustore.sdk.billingclient.datasource.AppInfoProvider
import ru.rustore.sdk.billingclient.datasource.AppVersionNameSource
import ru.rustore.sdk.billingclient.datasource.AuthProvider
import ru.rustore.sdk.billingclient.datasource.DeviceInfo
import ru.rustore.sdk.billingclient.datasource.InfoProvider
import ru.rustore.sdk.billingclient.datasource.PaymentMapper
import ru.rustore.sdk.billingclient.datasource.PaymentStateCheckerWithRetries
import ru.rustore.sdk.billingclient.datasource.SdkVersionProvider
import ru.rustore.sdk.billingclient.datasource.SignatureProvider
import ru.rustore.sdk.billingclient.datasource.VersionProvider
import ru.rustore.sdk.billingclient.i.BillingClientInfo
import ru.rustore.sdk.billingclient.i.SessionStore
import ru.rustore.sdk.billingclient.payinfo.PayInfo
import ru.rustore.sdk.billingclient.payinfo.SandboxInfo
import ru.rustore.sdk.core.exception.RuStoreOutdatedException
import ru.rustore.sdk.metrics.MetricsClient

/**
 * The user's pay info, from the store app's pay info service; a store without that service gives
 * its remote pay token instead. The last pay info is kept.
 */
internal class PayInfoRepository(
    private val authProvider: AuthProvider,
    private val paymentStateCheckerWithRetries: PaymentStateCheckerWithRetries,
    paymentMapper: PaymentMapper,
    sessionStore: SessionStore,
    errorMapper: ErrorMapper,
) {
    @Volatile
    var payInfo: PayInfo? = null
        private set

    suspend fun getPayInfo(applicationId: String, forceRefresh: Boolean): PayInfo {
        val info = try {
            paymentStateCheckerWithRetries.getPayInfo(applicationId, forceRefresh)
        } catch (e: RuStoreOutdatedException) {
            PayInfo(authProvider.getPayToken(applicationId, forceRefresh), SandboxInfo(false), "")
        }
        payInfo = info
        return info
    }
}

internal class PaymentRepository(
    restClient: ApiService,
    infoProvider: InfoProvider,
    signatureProvider: SignatureProvider,
    deviceProvider: DeviceProvider,
    cryptoData: Crypto,
) {
    /** Where the user can get RuStore. */
    fun getInstallRustoreUrl(): String = "https://www.rustore.ru/download"
}

/** Sends analytics events to the metrics client. */
internal class BillingAnalyticsRepository(analyticsApi: BillingApi, private val metricsClient: MetricsClient) {
    fun send(event: AnalyticsEvent): Result<Unit> = runCatching { metricsClient.track(event.name, event.params) }
}

internal class AppVersionNameRepository(private val source: AppVersionNameSource) {
    val appVersionName: String? by lazy { source.get() }
}

internal class SdkInfoRepository(
    appInfoProvider: AppInfoProvider,
    val billingClientInfo: BillingClientInfo,
    sdkInfoProvider: SdkVersionProvider,
)

internal class SignatureRepository(signatureProvider: SignatureProvider)
internal class AuthApi(deviceInfo: DeviceInfo)
internal class ProductApi(versionProvider: VersionProvider, serializer: JsonParser)
internal class ProductService(paymentMapper: PaymentMapper)
