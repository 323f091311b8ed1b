/*
 * Stand-in for RuStore billing client's purchase model (not shipped with this project).
 */
package ru.rustore.sdk.billingclient.model.purchase

import java.util.Date

public enum class PurchaseState { CREATED, INVOICE_CREATED, CONFIRMED, PAID, CANCELLED, CONSUMED, CLOSED }

/**
 * RuStore's public Purchase also carries amount, currency and more fields; this stub has only
 * these four.
 */
public data class Purchase(
    val purchaseId: String?,
    val productId: String,
    val purchaseState: PurchaseState?,
    val purchaseTime: Date?,
)

public sealed class PaymentResult {
    public data class Success(val purchaseId: String, val productId: String) : PaymentResult()

    public data class Failure(val purchaseId: String?, val productId: String?, val errorCode: Int?) : PaymentResult()

    public data class Cancelled(val purchaseId: String) : PaymentResult()
}
