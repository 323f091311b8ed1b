/*
 * Binds to the store app's remote pay-token service, passes its single token or error to the
 * waiting coroutine, then unbinds. It follows the same steps as the pay-info binder but has no
 * pending-request state.
 */
package ru.rustore.sdk.billingclient.m

import android.content.Context
import android.content.Intent
import ru.rustore.sdk.billingclient.connection.RemotePayTokenServiceConnection
import ru.rustore.sdk.core.exception.RuStoreNotInstalledException
import ru.rustore.sdk.core.exception.RuStoreOutdatedException
import ru.rustore.sdk.core.util.RuStoreUtils
import ru.rustore.sdk.core.util.findRuStoreServiceComponentName
import ru.rustore.sdk.core.util.unbindServiceSafely

internal object RemotePayTokenBinder {

    fun bindRemotePayTokenService(
        context: Context,
        applicationId: String,
        forceRefresh: Boolean,
        successCallback: RemoteTokenResumeCallback,
        errorCallback: RemoteTokenFailureResumeCallback,
    ) {
        // Throws synchronously, before any bind, and comes before the outdated check.
        if (!RuStoreUtils.isRuStoreInstalled(context)) {
            throw RuStoreNotInstalledException()
        }

        val serviceIntent = Intent("ru.vk.store.provider.RemotePayTokenProvider")
        val resolveInfo = context.packageManager.queryIntentServices(serviceIntent, 0)

        // A null component means no store service answers the action, which is reported as
        // outdated; otherwise the intent is pinned to that component.
        resolveInfo.findRuStoreServiceComponentName()
            ?.let { componentName -> serviceIntent.component = componentName }
            ?: throw RuStoreOutdatedException()

        // Declared before assignment so each callback can unbind its own connection; the callbacks
        // fire only after bindService, when the variable is set.
        lateinit var connection: RemotePayTokenServiceConnection
        connection = RemotePayTokenServiceConnection(
            forceRefresh = forceRefresh,
            applicationId = applicationId,
            successCallback = {
                successCallback.invoke(it)
                context.unbindServiceSafely(connection)
            },
            errorCallback = {
                errorCallback.invoke(it)
                context.unbindServiceSafely(connection)
            }
        )

        context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)
    }
}
