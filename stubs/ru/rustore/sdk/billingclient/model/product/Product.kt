/*
 * Stand-in for RuStore billing client's product model (not shipped with this project).
 */
package ru.rustore.sdk.billingclient.model.product

public enum class ProductType { NON_CONSUMABLE, CONSUMABLE, SUBSCRIPTION }

public enum class ProductStatus { ACTIVE, INACTIVE }

public data class Product(
    val productId: String,
    val productType: ProductType,
    val productStatus: ProductStatus,
    val priceLabel: String?,
    val price: Int?,
    val currency: String?,
    val title: String?,
    val description: String?,
)
