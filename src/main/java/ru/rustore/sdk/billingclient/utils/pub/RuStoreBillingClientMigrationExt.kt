/*
 * Keeps the old RuStoreBillingClient companion calls working by forwarding each one to
 * RuStoreBillingClientFactory. init passes its arguments to the factory's init, while onNewIntent,
 * products and purchases go through the factory's singleton. Every declaration is deprecated, and
 * its ReplaceWith lets the IDE rewrite the call into a RuStoreBillingClientFactory.create
 * expression, with the factory imported.
 */
package ru.rustore.sdk.billingclient.utils.pub

import android.app.Application
import android.content.Intent

import ru.rustore.sdk.billingclient.RuStoreBillingClient
import ru.rustore.sdk.billingclient.RuStoreBillingClientFactory
import ru.rustore.sdk.billingclient.provider.logger.ExternalPaymentLoggerFactory
import ru.rustore.sdk.billingclient.usecase.ProductsUseCase
import ru.rustore.sdk.billingclient.usecase.PurchasesUseCase

@Deprecated(
    message   = DEPRECATED_MESSAGE,
    replaceWith = ReplaceWith(
        "RuStoreBillingClientFactory.create(app, consoleApplicationId, deeplinkScheme, externalPaymentLoggerFactory, debugLogs)",
        IMPORT_FACTORY
    )
)
/**
 * JvmOverloads gives Java callers overloads without the trailing logger factory and debugLogs,
 * which then default to null and false.
 */
@JvmOverloads
public fun RuStoreBillingClient.Companion.init(
    application: Application,
    consoleApplicationId: String,
    deeplinkScheme: String,
    externalPaymentLoggerFactory: ExternalPaymentLoggerFactory? = null,
    debugLogs: Boolean = false
) {
    RuStoreBillingClientFactory.init(
        application = application,
        consoleApplicationId = consoleApplicationId,
        deeplinkScheme = deeplinkScheme,
        externalPaymentLoggerFactory = externalPaymentLoggerFactory,
        debugLogs = debugLogs
    )
}

@Deprecated(
    message   = DEPRECATED_MESSAGE,
    replaceWith = ReplaceWith("$REPLACE_WITH_FACTORY_CREATE.onNewIntent(intent)", IMPORT_FACTORY)
)
public fun RuStoreBillingClient.Companion.onNewIntent(intent: Intent?) {
    RuStoreBillingClientFactory.singleton.onNewIntent(intent)
}

/**
 * The IDE shows this Russian text, which tells users to create the client with create() instead of
 * using a singleton.
 */
private const val DEPRECATED_MESSAGE = "Создавайте RuStoreBillingClient через create(), без необходимости использовать singleton."
private const val IMPORT_FACTORY = "ru.rustore.sdk.billingclient.RuStoreBillingClientFactory"
/**
 * This prefix is shared by the onNewIntent, products and purchases replacements, and each of them
 * appends its own member to this create call.
 */
private const val REPLACE_WITH_FACTORY_CREATE  = "RuStoreBillingClientFactory.create(context, \"consoleApplicationId\", \"deeplinkScheme\", { tag -> PaymentLogger(tag) }, true)"

@Deprecated(
    message     = DEPRECATED_MESSAGE,
    replaceWith = ReplaceWith("$REPLACE_WITH_FACTORY_CREATE.products", IMPORT_FACTORY)
)
/**
 * The getter reads the singleton on every access instead of caching it.
 */
public val RuStoreBillingClient.Companion.products: ProductsUseCase
    get() = RuStoreBillingClientFactory.singleton.products

@Deprecated(
    message     = DEPRECATED_MESSAGE,
    replaceWith = ReplaceWith(
        expression = "$REPLACE_WITH_FACTORY_CREATE.purchases",
        imports    = arrayOf(IMPORT_FACTORY)
    )
)
public val RuStoreBillingClient.Companion.purchases: PurchasesUseCase
    get() = RuStoreBillingClientFactory.singleton.purchases
