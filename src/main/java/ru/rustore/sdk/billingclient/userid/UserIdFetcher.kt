/*
 * Checks whether the user can buy, on the IO dispatcher. It first fetches a freshly refreshed pay
 * token, then requires RuStore to be installed, then loads the user profile. Anything thrown along
 * the way, including the profile request's failure, becomes an Unavailable result carrying that
 * throwable. Success becomes an Available result holding the profile's userId.
 */
package ru.rustore.sdk.billingclient.userid

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.rustore.sdk.billingclient.di.ServiceContainer
import ru.rustore.sdk.billingclient.q.PurchaseAvailabilityResult
import ru.rustore.sdk.billingclient.m.PayTokenSource
import ru.rustore.sdk.core.util.RuStoreUtils
import ru.rustore.sdk.core.util.toSuspendResult

internal class UserIdFetcher(
    private val payTokenSource: PayTokenSource,
    private val userProfileClient: UserProfileClient,
    private val context: Context,
    private val applicationId: String
) {

    suspend fun fetch(): PurchaseAvailabilityResult = withContext(Dispatchers.IO) {
        runCatching {
            val payToken = payTokenSource.getPayToken(
                context = context,
                forceRefresh = true,
                applicationId = applicationId
            )
            // A null or blank token makes check throw IllegalStateException, which ends as
            // Unavailable without the profile ever being requested.
            check(!payToken.isNullOrBlank())

            if (!RuStoreUtils.isRuStoreInstalled(context = context)) {
                // A missing RuStore always ends in a failure here
                ServiceContainer.InstanceHolder.getInstance().billingDependenciesLazy.value.paymentRepository.getInstallRustoreUrl()
                throw IllegalArgumentException("Required value was null.")
            }

            // getOrThrow rethrows a failed result, so runCatching records it and getOrElse turns
            // it into Unavailable.
            userProfileClient.getUserProfile(accessToken = applicationId).toSuspendResult().getOrThrow()
        }.mapCatching { profile ->
            PurchaseAvailabilityResult.Available(
                userId = profile.userId
            )
        }.getOrElse { throwable ->
            PurchaseAvailabilityResult.Unavailable(
                cause = throwable
            )
        }
    }

}
