/*
 * Stand-in for the Paylib SDK and its payment service (neither is shipped with this project). It
 * keeps the application's product catalogue (stubs/paylib/catalogue.json) and its purchases in
 * memory, and asks the token provider for the user's pay token before every call, refusing the call
 * without a token the store accepts. A purchase is created INVOICE_CREATED; the payment sheet leaves
 * it unpaid unless a test's own call says otherwise (paymentSheetOutcome, markPaid).
 */
package com.obvator.paylib.paylibsdk.client

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.obvator.paylib.paylibdomain.impl.utils.logFailure
import com.obvator.paylib.payliblogging.api.logging.PaylibLoggingConfig
import com.obvator.paylib.payliblogging.impl.logging.PaylibLoggerFactoryImpl
import com.obvator.paylib.paylibpayment.api.domain.PaylibTokenProvider
import com.obvator.paylib.paylibpayment.api.domain.PaylibTokenProvider.RequestCause
import com.obvator.paylib.paylibpayment.api.domain.entity.PaylibContext
import java.io.InputStreamReader
import java.util.Date
import java.util.UUID
import ru.rustore.sdk.billingclient.analytics.ClientConfigProvider
import ru.rustore.sdk.billingclient.deeplink.DeeplinkProvider
import ru.rustore.sdk.billingclient.m.ConsoleAppIdHolder
import ru.rustore.sdk.billingclient.m.SdkIdentifierProvider
import ru.rustore.sdk.billingclient.model.product.Product
import ru.rustore.sdk.billingclient.model.product.ProductStatus
import ru.rustore.sdk.billingclient.model.purchase.Purchase
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState
import ru.rustore.sdk.billingclient.result.ThemeProviderHolder
import ru.rustore.sdk.billingclient.s.LoggerFactoryAdapter
import ru.vk.store.provider.StoreAccount

/** A refusal of the payment service, with its error code. */
public class PaylibException(message: String, public val code: Int) : RuntimeException(message)

/** How the user leaves the payment sheet. */
public enum class PaymentSheetOutcome { UNPAID, PAID, CANCELLED }

public class PaylibSdk internal constructor(
    private val tokenProvider: PaylibTokenProvider,
    loggerFactoryAdapter: LoggerFactoryAdapter?,
    sandbox: Boolean,
) {
    private val logger = PaylibLoggerFactoryImpl(loggerFactoryAdapter, object : PaylibLoggingConfig {
        override fun isSandbox() = sandbox
    }).get("PaylibSdk")

    private val catalogue: List<Product> = javaClass.getResourceAsStream("/paylib/catalogue.json")!!.use {
        Gson().fromJson(InputStreamReader(it, Charsets.UTF_8), Array<Product>::class.java).toList()
    }
    private val purchases = LinkedHashMap<String, Purchase>()

    /** Set by a test: how the next payment sheets end. */
    @Volatile
    public var paymentSheetOutcome: PaymentSheetOutcome = PaymentSheetOutcome.UNPAID

    /** Set by a test: the time new purchases get. */
    @Volatile
    public var clock: () -> Long = System::currentTimeMillis

    /** A test's call: the user paid this purchase. */
    public fun markPaid(purchaseId: String) {
        update(purchaseId, PurchaseState.PAID)
    }

    private suspend fun <T> call(operation: String, block: () -> T): T {
        logger.d { operation }
        return runCatching {
            authorize(operation)
            synchronized(purchases) { block() }
        }.logFailure(logger).getOrThrow()
    }

    /** The token the provider gives is checked with the store; a refused one is asked for again once. */
    private suspend fun authorize(operation: String) {
        val context = PaylibContext(operation)
        var token = tokenProvider.requestToken(RequestCause.INITIAL, context).token
        if (token != null && !StoreAccount.isValid(token)) {
            token = tokenProvider.requestToken(RequestCause.AUTHORIZATION_ERROR, context).token
        }
        if (!StoreAccount.isValid(token)) throw PaylibException("$operation: no valid pay token", 401)
    }

    private fun find(purchaseId: String): Purchase =
        purchases[purchaseId] ?: throw PaylibException("Purchase $purchaseId not found", 404)

    private fun update(purchaseId: String, state: PurchaseState): Purchase = synchronized(purchases) {
        find(purchaseId).copy(purchaseState = state).also { purchases[purchaseId] = it }
    }

    public inner class ProductsInteractor internal constructor() {
        public suspend fun getProducts(productIds: List<String>): List<Product> =
            call("getProducts $productIds") { catalogue.filter { it.productId in productIds } }
    }

    public inner class PurchasesInteractor internal constructor() {
        public suspend fun createPurchase(productId: String): Purchase = call("createPurchase $productId") {
            val product = catalogue.firstOrNull { it.productId == productId && it.productStatus == ProductStatus.ACTIVE }
                ?: throw PaylibException("Product $productId is not for sale", 40401)
            val id = UUID.randomUUID().toString()
            Purchase(id, product.productId, PurchaseState.INVOICE_CREATED, Date(clock())).also { purchases[id] = it }
        }

        public suspend fun getPurchaseInfo(purchaseId: String): Purchase = call("getPurchaseInfo $purchaseId") { find(purchaseId) }

        public suspend fun getPurchases(): List<Purchase> = call("getPurchases") { purchases.values.toList() }

        public suspend fun confirmPurchase(purchaseId: String): Unit = call("confirmPurchase $purchaseId") {
            val purchase = find(purchaseId)
            if (purchase.purchaseState != PurchaseState.PAID)
                throw PaylibException("Purchase $purchaseId is ${purchase.purchaseState}, not PAID", 40901)
            purchases[purchaseId] = purchase.copy(purchaseState = PurchaseState.CONFIRMED)
        }

        public suspend fun deletePurchase(purchaseId: String): Unit = call("deletePurchase $purchaseId") {
            val purchase = find(purchaseId)
            if (purchase.purchaseState == PurchaseState.PAID || purchase.purchaseState == PurchaseState.CONFIRMED)
                throw PaylibException("Purchase $purchaseId is ${purchase.purchaseState} and can not be deleted", 40902)
            purchases.remove(purchaseId)
        }
    }

    /** The payment sheet: it ends as paymentSheetOutcome says and reports the purchase's new state. */
    public inner class PaylibNativeRouter internal constructor() {
        public fun openPaymentSheet(purchaseId: String, onClosed: (PurchaseState) -> Unit) {
            logger.d { "payment sheet for $purchaseId: $paymentSheetOutcome" }
            onClosed(
                when (paymentSheetOutcome) {
                    PaymentSheetOutcome.PAID -> update(purchaseId, PurchaseState.PAID)
                    PaymentSheetOutcome.CANCELLED -> update(purchaseId, PurchaseState.CANCELLED)
                    PaymentSheetOutcome.UNPAID -> synchronized(purchases) { find(purchaseId) }
                }.purchaseState!!
            )
        }
    }

    public inner class PaylibNativeDeeplinkRouter internal constructor() {
        /** The user came back to the application from a payment app. */
        public fun finishPaylib(uri: String) {
            Log.i("Paylib", "finishPaylib $uri")
            logger.i { "finishPaylib $uri" }
        }
    }

    private val productsInteractor = ProductsInteractor()
    private val purchasesInteractor = PurchasesInteractor()
    private val nativeRouter = PaylibNativeRouter()
    private val deeplinkRouter = PaylibNativeDeeplinkRouter()

    public fun productsInteractor(): ProductsInteractor = productsInteractor
    public fun purchasesInteractor(): PurchasesInteractor = purchasesInteractor
    public fun paylibNativeRouter(): PaylibNativeRouter = nativeRouter
    public fun paylibNativeDeeplinkRouter(): PaylibNativeDeeplinkRouter = deeplinkRouter
}

public object PaylibSdkClient {
    /** The Paylib installed last, where a test reaches the payment service. */
    @JvmStatic
    public var installed: PaylibSdk? = null
        private set

    internal fun installDefault(
        context: Context,
        authParamsProvider: PaylibTokenProvider,
        identifierProvider: SdkIdentifierProvider,
        deeplinkProvider: DeeplinkProvider,
        themeProviderHolder: ThemeProviderHolder,
        consoleAppIdParam: ConsoleAppIdHolder,
        loggerFactoryAdapter: LoggerFactoryAdapter?,
        clientConfigProvider: ClientConfigProvider,
        sandbox: Boolean,
    ): PaylibSdk = PaylibSdk(authParamsProvider, loggerFactoryAdapter, sandbox).also { installed = it }
}
