/*
 * Stand-in for RuStore billing client's use cases (not shipped with this project): each call runs
 * as a task on the SDK's executor and goes to the Paylib payment service.
 */
package ru.rustore.sdk.billingclient.usecase

import android.content.Context
import com.obvator.paylib.paylibsdk.client.PaylibException
import com.obvator.paylib.paylibsdk.client.PaylibSdk
import kotlinx.coroutines.runBlocking
import ru.rustore.sdk.billingclient.model.product.Product
import ru.rustore.sdk.billingclient.model.purchase.PaymentResult
import ru.rustore.sdk.billingclient.model.purchase.Purchase
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState
import ru.rustore.sdk.core.tasks.Task
import ru.rustore.sdk.executor.Executor
import ru.rustore.sdk.executor.executeCallbackTask
import ru.rustore.sdk.executor.executeTask

internal val billingExecutor = Executor()

public class ProductsUseCase internal constructor(
    private val productsInteractor: PaylibSdk.ProductsInteractor,
) {
    public fun getProducts(productIds: List<String>): Task<List<Product>> =
        billingExecutor.executeTask { runBlocking { productsInteractor.getProducts(productIds) } }
}

public class PurchasesUseCase internal constructor(
    private val purchasesInteractor: PaylibSdk.PurchasesInteractor,
    private val paylibNativeRouter: PaylibSdk.PaylibNativeRouter,
    applicationId: String,
    context: Context,
) {
    /**
     * Creates the purchase and opens the payment sheet; the result is the purchase's state when
     * the sheet closes. A product the service does not sell fails without a purchase.
     */
    public fun purchaseProduct(productId: String): Task<PaymentResult> = billingExecutor.executeCallbackTask { result ->
        val purchase = try {
            runBlocking { purchasesInteractor.createPurchase(productId) }
        } catch (e: PaylibException) {
            result.setTaskResult(PaymentResult.Failure(null, productId, e.code))
            return@executeCallbackTask
        }
        val purchaseId = purchase.purchaseId!!
        paylibNativeRouter.openPaymentSheet(purchaseId) { state ->
            result.setTaskResult(
                when (state) {
                    PurchaseState.PAID -> PaymentResult.Success(purchaseId, productId)
                    PurchaseState.CANCELLED -> PaymentResult.Cancelled(purchaseId)
                    else -> PaymentResult.Failure(purchaseId, productId, null)
                }
            )
        }
    }

    public fun getPurchaseInfo(purchaseId: String): Task<Purchase> =
        billingExecutor.executeTask { runBlocking { purchasesInteractor.getPurchaseInfo(purchaseId) } }

    public fun getPurchases(): Task<List<Purchase>> =
        billingExecutor.executeTask { runBlocking { purchasesInteractor.getPurchases() } }

    public fun confirmPurchase(purchaseId: String): Task<Unit> =
        billingExecutor.executeTask { runBlocking { purchasesInteractor.confirmPurchase(purchaseId) } }

    public fun deletePurchase(purchaseId: String): Task<Unit> =
        billingExecutor.executeTask { runBlocking { purchasesInteractor.deletePurchase(purchaseId) } }
}
