/*
 * Polls the status of an executed invoice and turns the result into navigation to the success or
 * error screen, retrying while the server reports that its long polling request timed out.
 * checkPaymentState wraps the caller's callbacks in a RetryingStateChecker and starts it at retry
 * 0. checkState then calls itself through retryIfNeeded for each retry. After a successful
 * payment, product, subscription and application flows also wait on the purchase state, while the
 * invoice flow goes straight to success. The last received payload is kept in statusPayload, which
 * retry decisions, error screens and the success screen all read.
 */
package com.obvator.paylib.paylibnative.ui.common

import com.obvator.paylib.paylibdomain.api.entity.AsyncState
import com.obvator.paylib.paylibdomain.api.entity.FinishReason
import com.obvator.paylib.paylibdomain.api.entity.PaymentStatus
import com.obvator.paylib.paylibdomain.api.entity.PaymentStatusPayload
import com.obvator.paylib.paylibdomain.api.invoice.InvoicePaymentInteractor
import com.obvator.paylib.payliblogging.api.logging.PaylibLoggerFactory
import com.obvator.paylib.paylibnative.ui.analytics.Analytics
import com.obvator.paylib.paylibnative.ui.analytics.PaymentAnalyticsEvents
import com.obvator.paylib.paylibnative.ui.common.error.ErrorStates
import com.obvator.paylib.paylibnative.ui.common.view.ScreenMode
import com.obvator.paylib.paylibnative.ui.config.PaymentConfig
import com.obvator.paylib.paylibnative.ui.core.purchase.entity.PurchaseStatePayload
import com.obvator.paylib.paylibnative.ui.core.purchase.models.PurchaseInfoModel
import com.obvator.paylib.paylibnative.ui.launcher.domain.PaylibState
import com.obvator.paylib.paylibnative.ui.launcher.domain.PaylibStateManager
import com.obvator.paylib.paylibnative.ui.routing.InternalPaylibRouter
import com.obvator.paylib.paylibnative.ui.routing.RouterAction
import com.obvator.paylib.paylibnative.ui.routing.RouterDestination
import com.obvator.paylib.paylibnative.ui.screens.paymenterror.PaymentErrorParams
import com.obvator.paylib.paylibnative.ui.screens.paymentsuccess.PaymentSuccessParams
import com.obvator.paylib.paylibnative.ui.utils.UnitExhaustive
import com.obvator.paylib.paylibnative.ui.utils.ext.toErrorDetails
import com.obvator.paylib.paylibpayment.api.network.entity.purchases.PurchaseState

import java.util.concurrent.CancellationException

import javax.inject.Inject

internal class PaymentStateCheckerWithRetries @Inject constructor(
    private val analytics: Analytics,
    private val config: PaymentConfig,
    private val purchaseInfoModel: PurchaseInfoModel,
    private val invoicePaymentInteractor: InvoicePaymentInteractor,
    private val paylibStateManager: PaylibStateManager,
    private val router: InternalPaylibRouter,
    loggerFactory: PaylibLoggerFactory,
) {

    private val logger = loggerFactory.get("PaymentStateCheckerWithRetries")

    /**
     * Suspends until the whole chain finishes, including any purchase state collection after a
     * successful payment. The callbacks may run several times, for example onRetry once per retry.
     * If showStateError is null, purchase state errors go to the generic error screen.
     */
    @Suppress("LongParameterList")
    suspend fun checkPaymentState(
        onSuccessfulPayment: () -> Unit = {},
        onPurchaseStateLoading: () -> Unit = {},
        onRetry: (PaymentStatusPayload?) -> Unit = {},
        showPaymentStatusError: (ErrorStates.PaymentStatusError) -> Unit,
        showPurchaseError: (ErrorStates.PurchaseError) -> Unit,
        showStateError: ((ErrorStates.PurchaseStateError) -> Unit)?,
    ) {
        val retryingChecker = RetryingStateChecker(
            onSuccessfulPayment = onSuccessfulPayment,
            onPurchaseStateLoading = onPurchaseStateLoading,
            onRetry = onRetry,
            showPaymentStatusError = showPaymentStatusError,
            showPurchaseError = showPurchaseError,
            showStateError = showStateError,
        )

        // Counting starts at 0 so that the first request uses the initial long polling timeout
        // rather than the retry one.
        retryingChecker.checkState(retriesCounter = 0)
    }

    /**
     * Set to true only while a status request is in flight, so outside code can see whether a
     * check is under way.
     */
    var checking: Boolean = false
    /**
     * Shared by every RetryingStateChecker of this instance. A failed request does not clear it,
     * so fallbacks and the success screen read the last payload that was received.
     */
    private var statusPayload: PaymentStatusPayload? = null

    /**
     * Holds the caller's callbacks for one checkPaymentState call, while the polling state lives
     * in the outer instance.
     */
    inner class RetryingStateChecker(
        private val onSuccessfulPayment: () -> Unit,
        private val onPurchaseStateLoading: () -> Unit,
        private val onRetry: (PaymentStatusPayload?) -> Unit,
        private val showPaymentStatusError: (ErrorStates.PaymentStatusError) -> Unit,
        private val showPurchaseError: (ErrorStates.PurchaseError) -> Unit,
        private val showStateError: ((ErrorStates.PurchaseStateError) -> Unit)?,
    ) {

        suspend fun checkState(retriesCounter: Int) {
            val longPollingParams = config.longPollingParams()
            logger.d {
                "checkPaymentState retriesCounter($retriesCounter) longPollingParams($longPollingParams)"
            }
            // The first request uses its own long polling timeout, retries use another one
            val longPollingTimeOutSec = when (retriesCounter) {
                // If the config has no long polling params, the timeout is null for every attempt
                // and the retry limit counts as 0.
                0 -> longPollingParams?.initialWaitSec()
                else -> longPollingParams?.retryWaitSec()
            }

            val statusPayloadRes = awaitPaymentStatus(longPollingTimeOutSec)

            if (statusPayloadRes.isSuccess) {
                // The received payload replaces the stored one before any branch runs, so retry
                // checks and error screens see this response.
                statusPayload = statusPayloadRes.getOrNull()
                statusPayload?.let { payload ->
                    handlePaymentStatus(payload.paymentStatus)

                    // Statuses other than SUCCESS, CANCELLED, TIMEOUT and ERROR end the check
                    // without any callback or navigation.
                    when (payload.paymentStatus) {
                        PaymentStatus.SUCCESS -> {
                            // Using the when as the receiver of let makes it an expression, so the
                            // compiler requires every PaylibState branch to be covered.
                            when (val state = paylibStateManager.currentState()) {
                                is PaylibState.SubscriptionFlow -> {
                                    collectPurchaseState()
                                }

                                is PaylibState.ProductFlow -> {
                                    collectPurchaseState()
                                }

                                is PaylibState.InvoiceFlow -> {
                                    onSuccessfulPayment()
                                    navigateToSuccess()
                                }

                                is PaylibState.Idle,
                                is PaylibState.Started,
                                -> {
                                    // Success while no flow has been identified is retried like a
                                    // failure, but when retries run out it shows a status error
                                    // with shouldSendEvents false.
                                    val retriesLimit = longPollingParams?.retriesLimit()

                                    retryIfNeeded(retriesCounter, retriesLimit, ::stateCheckFallback)
                                }

                                is PaylibState.ApplicationFlow -> {
                                    collectPurchaseState()
                                }
                            }.let { UnitExhaustive.ensure(Unit) }
                        }

                        PaymentStatus.CANCELLED, PaymentStatus.TIMEOUT, PaymentStatus.ERROR -> {
                            val retriesLimit = longPollingParams?.retriesLimit()

                            retryIfNeeded(retriesCounter, retriesLimit, ::errorFallback)
                        }

                        else -> Unit
                    }
                }
            }

            // A failure whose cause is a CancellationException ends the check silently, with no
            // retry and no error screen.
            statusPayloadRes.exceptionOrNull()?.let { e ->
                when (e.cause) {
                    is CancellationException -> {}
                    else -> {
                        val retriesLimit = longPollingParams?.retriesLimit()

                        // The retry decision reads statusPayload from an earlier response, because
                        // a failed request does not set it. With no earlier payload, no retry
                        // happens and the error screen opens at once.
                        retryIfNeeded(retriesCounter, retriesLimit) { exceptionFallback(e) }
                    }
                }
            }
        }

        private fun exceptionFallback(error: Throwable) {
            showError(error)
        }

        /**
         * Used when CANCELLED, TIMEOUT or ERROR statuses run out of retries, and passes
         * shouldSendEvents as true.
         */
        private fun errorFallback() {
            showPaymentStatusError(ErrorStates.PaymentStatusError(statusPayload, shouldSendEvents = true))
        }

        private fun stateCheckFallback() {
            showPaymentStatusError(ErrorStates.PaymentStatusError(statusPayload, shouldSendEvents = false))
        }

        // Retries only while the limit allows it and the last long polling request timed out
        private suspend fun retryIfNeeded(retriesCounter: Int, retriesLimit: Int?, retryEndLambda: () -> Unit) {
            // With a limit of 2 and every response marked as timed out, counters 0 and 1 retry and
            // counter 2 stops, so at most three requests are sent. A null limit gives 0, so no
            // retry happens.
            val shouldRetry = retriesCounter < (retriesLimit ?: 0) &&
                statusPayload?.isRequestWithLongPoolingTimedOut == true

            when {
                shouldRetry -> {
                    onRetry(statusPayload)
                    // Recursion depth grows by one per retry and is bounded by the retries limit.
                    checkState(retriesCounter + 1)
                }

                else -> {
                    retryEndLambda()
                }
            }
        }

        private suspend fun awaitPaymentStatus(timeout: Long?): Result<PaymentStatusPayload> {
            // The flag is cleared only when the interactor call returns.
            checking = true
            val paymentStatusRes = invoicePaymentInteractor.getPaymentStatusForExecutedInvoice(timeout)
            checking = false
            return paymentStatusRes
        }

        /**
         * Suspends for as long as the purchase state flow keeps emitting, handling every emission
         * in turn, so a loading state may be followed by content or an error.
         */
        private suspend fun collectPurchaseState() {
            purchaseInfoModel.observePurchaseState().collect { state ->
                handlePurchaseState(state)
            }
        }

        private fun handlePurchaseState(state: AsyncState<PurchaseStatePayload>) {
            when (state) {
                is AsyncState.Loading -> {
                    onPurchaseStateLoading()
                }

                is AsyncState.Content -> {
                    handlePurchaseStatePayload(state.content)
                }

                is AsyncState.Error -> {
                    // The invoke result is Unit when a handler exists, so the elvis branch runs
                    // only when showStateError is null.
                    showStateError?.invoke(
                        ErrorStates.PurchaseStateError(state.error, true),
                    ) ?: showError(state.error)
                }

                is AsyncState.None -> Unit
            }
        }

        /**
         * Sends analytics only when the current flow has finished with an SbolPay reason. Any
         * other reason, or no reason at all, sends nothing.
         */
        private fun handlePaymentStatus(paymentStatus: PaymentStatus) {
            when (val reason = finishReason()) {
                is FinishReason.SbolPayCompleted,
                is FinishReason.SbolPayCompletedWithState,
                ->
                    logPaymentStatus(paymentStatus)

                is FinishReason.SbpPayCompletedWithState,
                is FinishReason.TinkoffPayCompletedWithState,
                null,
                ->
                    Unit
            }.let { UnitExhaustive.ensure(Unit) }
        }

        /**
         * The when is used as an expression, so a new PurchaseState value fails compilation until
         * it is handled here.
         */
        private fun handlePurchaseStatePayload(payload: PurchaseStatePayload) {
            when (payload.purchaseState()) {
                // Purchases that are not yet confirmed, or that have ended without payment, are
                // shown as purchase errors.
                PurchaseState.CREATED,
                PurchaseState.INVOICE_CREATED,
                PurchaseState.CLOSED,
                PurchaseState.TERMINATED,
                PurchaseState.CANCELLED,
                ->
                    showPurchaseError(ErrorStates.PurchaseError(payload, true))

                // Confirmed, paid or consumed purchases call the success callback first and then
                // open the success screen.
                PurchaseState.CONFIRMED,
                PurchaseState.PAID,
                PurchaseState.CONSUMED,
                ->
                    onSuccessfulPayment().also { navigateToSuccess() }
            }.let { UnitExhaustive.ensure(Unit) }
        }

        /**
         * Opens the error screen with details taken from the throwable. Its back action leads to
         * DEEPLINK_RESULT in default screen mode.
         */
        private fun showError(error: Throwable) {
            router.openPaymentError(
                PaymentErrorParams(
                    additionalInfo = error.toErrorDetails(),
                    backRouterAction = RouterAction(RouterDestination.DEEPLINK_RESULT, ScreenMode.Default),
                    trigger = ResultTrigger.UNHANDLED_FORM_ERROR,
                ),
            )
        }

        /**
         * If no payload has been stored, isSubscription defaults to false and cardNumber is null.
         */
        private fun navigateToSuccess() {
            router.openPaymentSuccess(
                PaymentSuccessParams(
                    isButtonCloseEnabled = true,
                    trigger = ResultTrigger.SUCCESSFUL_PAYMENT,
                    isSubscription = statusPayload?.isSubscription ?: false,
                    cardNumber = statusPayload?.cardNumber,
                ),
            )
        }

        /**
         * SUCCESS, CANCELLED and the pair TIMEOUT/ERROR each map to their own analytics event, and
         * any other status sends nothing.
         */
        private fun logPaymentStatus(paymentStatus: PaymentStatus) {
            when (paymentStatus) {
                PaymentStatus.SUCCESS -> PaymentAnalyticsEvents.onPaymentSuccess(analytics)
                PaymentStatus.CANCELLED -> PaymentAnalyticsEvents.onPaymentCancelled(analytics)
                PaymentStatus.TIMEOUT, PaymentStatus.ERROR -> PaymentAnalyticsEvents.onPaymentError(analytics)
                else -> Unit
            }.let { }
        }

        /**
         * Only the Finished state of each flow carries a finish reason. Every other state,
         * including Idle and Started, yields null.
         */
        private fun finishReason(): FinishReason? {
            return when (val state = paylibStateManager.currentState()) {
                is PaylibState.ProductFlow.Started -> null
                is PaylibState.ProductFlow.Finished -> state.finishReason()
                is PaylibState.ProductFlow.Paying,
                is PaylibState.ProductFlow.Loading,
                is PaylibState.Idle,
                is PaylibState.Started,
                is PaylibState.InvoiceFlow.Started,
                -> null

                is PaylibState.InvoiceFlow.Finished -> state.finishReason()
                is PaylibState.InvoiceFlow.Paying -> null
                is PaylibState.SubscriptionFlow.Started -> null
                is PaylibState.SubscriptionFlow.Finished -> state.finishReason()
                is PaylibState.SubscriptionFlow.Loading -> null
                is PaylibState.SubscriptionFlow.Paying -> null
                is PaylibState.ApplicationFlow.Paying -> null
                is PaylibState.ApplicationFlow.Loading -> null
                is PaylibState.ApplicationFlow.Started -> null
                is PaylibState.ApplicationFlow.Finished -> state.finishReason()
            }
        }
    }
}
