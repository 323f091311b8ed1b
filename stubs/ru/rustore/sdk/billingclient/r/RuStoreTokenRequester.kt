/*
 * Stand-in for RuStore billing client's pay info requester (not shipped with this project). Its
 * requestToken is the hand-written state machine that the project's LoadAvailabilityContinuation
 * re-enters: state 0 starts the pay info request, state 1 returns what it resumed with.
 */
package ru.rustore.sdk.billingclient.r

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import ru.rustore.sdk.billingclient.payinfo.PayInfo
import ru.rustore.sdk.billingclient.repository.PayInfoRepository
import ru.rustore.sdk.billingclient.repository.PaymentRepository
import ru.rustore.sdk.billingclient.repository.ProductApi

internal class RuStoreTokenRequester(
    productApi: ProductApi,
    private val payInfoRepository: PayInfoRepository,
) {
    suspend fun requestPayInfo(applicationId: String, forceRefresh: Boolean): PayInfo =
        suspendCoroutineUninterceptedOrReturn { continuation ->
            @Suppress("UNCHECKED_CAST")
            requestToken(applicationId, forceRefresh, continuation as Continuation<Any?>)
        }

    fun requestToken(applicationId: String?, forceRefresh: Boolean, continuation: Continuation<Any?>): Any? {
        val state = if (continuation is LoadAvailabilityContinuation && continuation.stateLabel and Int.MIN_VALUE != 0) {
            continuation.apply { stateLabel -= Int.MIN_VALUE }
        } else {
            LoadAvailabilityContinuation(this, continuation)
        }
        return when (state.stateLabel) {
            0 -> {
                state.requester = this
                state.applicationId = applicationId
                state.forceRefresh = forceRefresh
                state.stateLabel = 1
                val request: suspend () -> PayInfo = { payInfoRepository.getPayInfo(applicationId!!, forceRefresh) }
                @Suppress("UNCHECKED_CAST")
                request.startCoroutineUninterceptedOrReturn(state as Continuation<PayInfo>)
            }
            1 -> {
                @Suppress("UNCHECKED_CAST")
                (state.result as Result<Any?>).getOrThrow()
            }
            else -> error("requestToken: unknown state ${state.stateLabel}")
        }
    }
}

internal class BillingDependencies(val paymentRepository: PaymentRepository)
