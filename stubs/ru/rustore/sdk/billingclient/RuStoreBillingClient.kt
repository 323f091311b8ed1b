/*
 * Stand-in for the public API of RuStore's billing client (the parts that are not shipped with this
 * project): the client, its factory and the super-app token provider. The factory builds the
 * project's RuStoreBillingClientImpl.
 */
package ru.rustore.sdk.billingclient

import android.app.Application
import android.content.Context
import android.content.Intent
import ru.rustore.sdk.billingclient.client.RuStoreBillingClientImpl
import ru.rustore.sdk.billingclient.domain.model.SuperAppToken
import ru.rustore.sdk.billingclient.provider.BillingClientThemeProvider
import ru.rustore.sdk.billingclient.provider.logger.ExternalPaymentLoggerFactory
import ru.rustore.sdk.billingclient.usecase.ProductsUseCase
import ru.rustore.sdk.billingclient.usecase.PurchasesUseCase

public interface RuStoreBillingClient {
    public val products: ProductsUseCase
    public val purchases: PurchasesUseCase

    /** Hands a deeplink back to the payment flow. */
    public fun onNewIntent(intent: Intent?)

    public companion object
}

/** Gives the token of a super app that hosts the application, where RuStore is not installed. */
internal fun interface SuperAppTokenProvider {
    fun provide(): SuperAppToken
}

public object RuStoreBillingClientFactory {
    private var initialized: RuStoreBillingClient? = null

    /** The client made by the deprecated init. */
    public val singleton: RuStoreBillingClient
        get() = checkNotNull(initialized) { "RuStoreBillingClient.init has not been called" }

    /**
     * debugLogs is dropped in this stub and turns on no logs, unlike RuStore's client, where it
     * enables the SDK's debug logging.
     */
    @JvmOverloads
    public fun create(
        context: Context,
        consoleApplicationId: String,
        deeplinkScheme: String,
        externalPaymentLoggerFactory: ExternalPaymentLoggerFactory? = null,
        debugLogs: Boolean = false,
        themeProvider: BillingClientThemeProvider? = null,
        sandbox: Boolean = false,
        clientConfig: Map<String, Any>? = null,
    ): RuStoreBillingClient = RuStoreBillingClientImpl(
        context = context,
        consoleApplicationId = consoleApplicationId,
        deeplinkScheme = deeplinkScheme,
        themeProvider = themeProvider,
        superAppTokenProvider = null,
        externalPaymentLoggerFactory = externalPaymentLoggerFactory,
        sandbox = sandbox,
        clientConfig = clientConfig,
    )

    public fun init(
        application: Application,
        consoleApplicationId: String,
        deeplinkScheme: String,
        externalPaymentLoggerFactory: ExternalPaymentLoggerFactory?,
        debugLogs: Boolean,
    ) {
        initialized = create(application, consoleApplicationId, deeplinkScheme, externalPaymentLoggerFactory, debugLogs)
    }
}
