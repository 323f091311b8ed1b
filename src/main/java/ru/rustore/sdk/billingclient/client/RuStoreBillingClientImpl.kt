/*
 * Implements the billing client by wiring shared services to a payment library instance. The
 * constructor first initializes the shared service container, then registers a reporter that sends
 * SDK info, resolves the deeplink scheme, builds the PaylibSdk and wraps its interactors in
 * product and purchase use cases. This order matters because the metrics reporter and the
 * analytics it reads come from the container only after initialization, and the resolved deeplink
 * is needed by both createPaylibSdk and onNewIntent. After construction, onNewIntent hands
 * matching deeplinks back to the library to finish a payment flow.
 */
package ru.rustore.sdk.billingclient.client

import android.content.Context
import android.content.Intent
import com.obvator.paylib.paylibsdk.client.PaylibSdk
import ru.rustore.sdk.billingclient.RuStoreBillingClient
import ru.rustore.sdk.billingclient.SuperAppTokenProvider
import ru.rustore.sdk.billingclient.analytics.ResultObserver
import ru.rustore.sdk.billingclient.deeplink.DeeplinkSchemeResolver
import ru.rustore.sdk.billingclient.di.ServiceContainer
import ru.rustore.sdk.billingclient.provider.BillingClientThemeProvider
import ru.rustore.sdk.billingclient.provider.logger.ExternalPaymentLoggerFactory
import ru.rustore.sdk.billingclient.usecase.ProductsUseCase
import ru.rustore.sdk.billingclient.usecase.PurchasesUseCase

internal class RuStoreBillingClientImpl(
    context: Context,
    consoleApplicationId: String,
    deeplinkScheme: String,
    themeProvider: BillingClientThemeProvider?,
    superAppTokenProvider: SuperAppTokenProvider?,
    externalPaymentLoggerFactory: ExternalPaymentLoggerFactory?,
    sandbox: Boolean,
    clientConfig: Map<String, Any>?,
) : RuStoreBillingClient {

    private val deeplink: String
    private val paylibSdk: PaylibSdk

    private val productsUseCase: ProductsUseCase
    private val purchasesUseCase: PurchasesUseCase

    init {
        val billingComponent = ServiceContainer.InstanceHolder.getInstance()
        billingComponent.initialize(
            context = context,
            tokenProvider = superAppTokenProvider,
            extras = clientConfig,
        )

        // The reporter passed as observerProvider sends the "sdkInfo" analytics event built from
        // the container initialized just above.
        ResultObserver.observe(
            startSource = billingComponent.getMetricsReporter(),
            observerProvider = SdkInfoMetricsReporter(billingComponent)
        )

        // The resolved value, not the raw deeplinkScheme argument, is what gets stored, passed to
        // the library and matched in onNewIntent.
        deeplink = DeeplinkSchemeResolver.resolve(deeplinkScheme)
        paylibSdk = PaylibSdkFactory.createPaylibSdk(
            context = context.applicationContext,
            consoleApplicationId = consoleApplicationId,
            deeplink = deeplink,
            themeProvider = themeProvider,
            externalPaymentLoggerFactory = externalPaymentLoggerFactory,
            sandbox = sandbox,
        )

        productsUseCase = ProductsUseCase(
            productsInteractor = paylibSdk.productsInteractor()
        )
        purchasesUseCase = PurchasesUseCase(
            purchasesInteractor = paylibSdk.purchasesInteractor(),
            paylibNativeRouter = paylibSdk.paylibNativeRouter(),
            applicationId = context.packageName,
            context = context.applicationContext,
        )
    }

    override val products: ProductsUseCase
        get() = productsUseCase

    override val purchases: PurchasesUseCase
        get() = purchasesUseCase

    override fun onNewIntent(intent: Intent?) {
        // A null intent or an intent without a data URI is ignored silently.
        val uri = intent?.data?.toString() ?: return
        if (uri.contains(deeplink)) {
            paylibSdk.paylibNativeDeeplinkRouter().finishPaylib(uri)
        }
    }
}
