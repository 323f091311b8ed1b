/*
 * Supplies tokens to the payment library by fetching them through PayTokenSource with this app's
 * Android context and application id.
 */
package ru.rustore.sdk.billingclient.m

import android.content.Context
import com.obvator.paylib.paylibpayment.api.domain.PaylibTokenProvider
import com.obvator.paylib.paylibpayment.api.domain.entity.PaylibContext
import com.obvator.paylib.paylibpayment.api.domain.entity.PaylibToken
import ru.rustore.sdk.billingclient.analytics.PayInfoErrorUnauthorized
import ru.rustore.sdk.billingclient.di.ServiceContainer

internal class RuStorePaylibTokenProvider(
    private val payTokenProvider: PayTokenSource,
    private val androidContext: Context,
    private val applicationId: String,
) : PaylibTokenProvider {

    override suspend fun requestToken(
        cause: PaylibTokenProvider.RequestCause,
        context: PaylibContext,
    ): PaylibToken {
        // Only an authorization error forces a refresh; any other cause requests with forceRefresh
        // false.
        val forceRefresh = (cause == PaylibTokenProvider.RequestCause.AUTHORIZATION_ERROR)

        // The unauthorized event is posted before the token request, so it is recorded even if
        // that request throws.
        if (forceRefresh) {
            val analyticsProvider = ServiceContainer.InstanceHolder.getInstance().analyticsLazy.value
            analyticsProvider.postAnalyticsEvent(PayInfoErrorUnauthorized)
        }

        val token = payTokenProvider.getPayToken(
            context = androidContext,
            forceRefresh = forceRefresh,
            applicationId = applicationId,
        )

        // On the super-app path the source returns null, and that null is wrapped as it is.
        return PaylibToken(token = token)
    }
}
