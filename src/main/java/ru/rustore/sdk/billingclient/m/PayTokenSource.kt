/*
 * Gets a pay token in one of three ways. If the store app is installed, the token comes from its
 * pay-info service. If not, a super-app token is sent when a provider exists. Otherwise the call
 * fails with not-installed.
 */
package ru.rustore.sdk.billingclient.m

import android.content.Context
import ru.rustore.sdk.billingclient.di.ServiceContainer
import ru.rustore.sdk.core.exception.RuStoreNotInstalledException
import ru.rustore.sdk.core.util.RuStoreUtils

internal class PayTokenSource {

    suspend fun getPayToken(
        context: Context,
        forceRefresh: Boolean,
        applicationId: String,
    ): String? {
        // Read up front but used only when the store app is missing; a null provider leads to the
        // not-installed error.
        val tokenProvider = ServiceContainer.InstanceHolder.getInstance().tokenProvider
        val isRustoreInstalled = RuStoreUtils.isRuStoreInstalled(context)

        return if (isRustoreInstalled) {
            // Reading .value creates the requester on first use; the call suspends until PayInfo
            // arrives, and only its payToken is kept.
            ServiceContainer.InstanceHolder.getInstance().tokenRequesterLazy.value
                .requestPayInfo(applicationId, forceRefresh).payToken
        } else {
            if (tokenProvider != null) {
                val superAppTokenRequester = ServiceContainer.InstanceHolder.getInstance().superAppTokenRequesterLazy.value
                val packageName = context.packageName
                val token = tokenProvider.provide()

                superAppTokenRequester.requestToken(
                    superAppToken = token,
                    packageName = packageName,
                )
                // No token is returned on the super-app path
                null
            } else {
                throw RuStoreNotInstalledException()
            }
        }
    }
}
