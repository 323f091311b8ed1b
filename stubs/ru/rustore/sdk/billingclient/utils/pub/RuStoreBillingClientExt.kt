/*
 * Stand-in for RuStore billing client's availability check (not shipped with this project):
 * purchases are available when the user's pay token can be had, through the store app or a super
 * app; otherwise the cause says why not.
 */
package ru.rustore.sdk.billingclient.utils.pub

import android.content.Context
import kotlinx.coroutines.runBlocking
import ru.rustore.sdk.billingclient.RuStoreBillingClient
import ru.rustore.sdk.billingclient.m.PayTokenSource
import ru.rustore.sdk.billingclient.usecase.billingExecutor
import ru.rustore.sdk.core.exception.RuStoreException
import ru.rustore.sdk.core.feature.model.FeatureAvailabilityResult
import ru.rustore.sdk.core.tasks.Task
import ru.rustore.sdk.executor.executeTask

public fun RuStoreBillingClient.Companion.checkPurchasesAvailability(context: Context): Task<FeatureAvailabilityResult> =
    billingExecutor.executeTask {
        runCatching {
            runBlocking { PayTokenSource().getPayToken(context, false, context.packageName) }
        }.fold(
            onSuccess = { FeatureAvailabilityResult.Available },
            onFailure = { FeatureAvailabilityResult.Unavailable(it as? RuStoreException ?: RuStoreException(it.toString())) },
        )
    }
