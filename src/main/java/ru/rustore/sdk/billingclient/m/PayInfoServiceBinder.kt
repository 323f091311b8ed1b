/*
 * Binds to the store app's pay-info service, passes its single reply to the coroutine callbacks,
 * then unbinds. The checks run synchronously and throw before any bind, while the result arrives
 * later through the connection.
 */
package ru.rustore.sdk.billingclient.m

import android.content.Context
import android.content.Intent
import ru.rustore.sdk.billingclient.connection.PayInfoServiceConnection
import ru.rustore.sdk.billingclient.request.PendingRequestState
import ru.rustore.sdk.core.exception.RuStoreNotInstalledException
import ru.rustore.sdk.core.exception.RuStoreOutdatedException
import ru.rustore.sdk.core.util.RuStoreUtils
import ru.rustore.sdk.core.util.findRuStoreServiceComponentName
import ru.rustore.sdk.core.util.unbindServiceSafely

internal object PayInfoServiceBinder {

    fun bindPayInfoService(
        context: Context,
        applicationId: String,
        forceRefresh: Boolean,
        successCallback: PayInfoResumeCallback,
        errorCallback: PayInfoFailureResumeCallback,
    ) {
        // Checked first, so a missing store app reports not-installed rather than outdated.
        if (!RuStoreUtils.isRuStoreInstalled(context)) {
            throw RuStoreNotInstalledException()
        }

        val serviceIntent = Intent("ru.vk.store.provider.PayInfoProvider")
        val resolveInfo = context.packageManager.queryIntentServices(serviceIntent, 0)

        // If no store component handles the action, the installed store is treated as outdated;
        // otherwise the intent is made explicit for that component.
        resolveInfo.findRuStoreServiceComponentName()
            ?.let { componentName -> serviceIntent.component = componentName }
            ?: throw RuStoreOutdatedException()

        // Each bind gets its own request state, tied to this one connection.
        val state = PendingRequestState()
        // lateinit lets each callback unbind the connection it belongs to; the callbacks only run
        // after bindService, when the variable is already assigned.
        lateinit var connection: PayInfoServiceConnection

        connection = PayInfoServiceConnection(
            forceRefresh = forceRefresh,
            applicationId = applicationId,
            pendingRequestState = state,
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
