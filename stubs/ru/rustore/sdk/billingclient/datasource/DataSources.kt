/*
 * Stand-in for RuStore billing client's data sources (not shipped with this project). The pay info
 * and the remote pay token come from the store app's services; the others are only built and
 * handed on.
 */
package ru.rustore.sdk.billingclient.datasource

import android.content.Context
import kotlinx.coroutines.suspendCancellableCoroutine
import ru.rustore.sdk.billingclient.m.PayInfoFailureResumeCallback
import ru.rustore.sdk.billingclient.m.PayInfoResumeCallback
import ru.rustore.sdk.billingclient.m.PayInfoServiceBinder
import ru.rustore.sdk.billingclient.m.RemotePayTokenBinder
import ru.rustore.sdk.billingclient.m.RemoteTokenFailureResumeCallback
import ru.rustore.sdk.billingclient.m.RemoteTokenResumeCallback
import ru.rustore.sdk.billingclient.network.ApiClient
import ru.rustore.sdk.billingclient.payinfo.PayInfo
import ru.rustore.sdk.store.versionprovider.StoreVersionProvider

/** The store app's pay info for the application. */
internal class PaymentStateCheckerWithRetries(
    private val context: Context,
    private val payInfoServiceBinder: PayInfoServiceBinder,
) {
    suspend fun getPayInfo(applicationId: String, forceRefresh: Boolean): PayInfo = suspendCancellableCoroutine {
        payInfoServiceBinder.bindPayInfoService(context, applicationId, forceRefresh, PayInfoResumeCallback(it), PayInfoFailureResumeCallback(it))
    }
}

/** The store app's remote pay token for the application. */
internal class AuthProvider(
    private val context: Context,
    private val remotePayTokenBinder: RemotePayTokenBinder,
) {
    suspend fun getPayToken(applicationId: String, forceRefresh: Boolean): String = suspendCancellableCoroutine {
        remotePayTokenBinder.bindRemotePayTokenService(context, applicationId, forceRefresh, RemoteTokenResumeCallback(it), RemoteTokenFailureResumeCallback(it))
    }
}

/** The application's version name. */
internal class AppVersionNameSource(private val context: Context) {
    fun get(): String? = context.packageManager.getPackageInfo(context.packageName, 0).versionName
}

internal class ApiService(apiClient: ApiClient)
internal class InfoProvider
internal class DeviceInfo(context: Context)
internal class SignatureProvider
internal class PaymentMapper
internal class AppInfoProvider
internal class SdkVersionProvider
internal class VersionProvider(storeProvider: StoreVersionProvider)
