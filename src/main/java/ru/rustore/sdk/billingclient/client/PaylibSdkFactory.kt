/*
 * Assembles the collaborators the payment library needs from the billing client's settings and
 * installs a default PaylibSdk with them. Each call creates fresh instances of the token,
 * identifier, deeplink, theme, console-id, logger and config providers and passes them all to
 * PaylibSdkClient.installDefault. The application context is used for every collaborator and for
 * the install call, while the original context supplies only the package name.
 */
package ru.rustore.sdk.billingclient.client

import android.content.Context
import com.obvator.paylib.paylibsdk.client.PaylibSdk
import com.obvator.paylib.paylibsdk.client.PaylibSdkClient
import ru.rustore.sdk.billingclient.analytics.ClientConfigProvider
import ru.rustore.sdk.billingclient.deeplink.DeeplinkProvider
import ru.rustore.sdk.billingclient.s.LoggerFactoryAdapter
import ru.rustore.sdk.billingclient.m.ConsoleAppIdHolder
import ru.rustore.sdk.billingclient.m.PayTokenSource
import ru.rustore.sdk.billingclient.m.RuStorePaylibTokenProvider
import ru.rustore.sdk.billingclient.m.SdkIdentifierProvider
import ru.rustore.sdk.billingclient.provider.BillingClientThemeProvider
import ru.rustore.sdk.billingclient.provider.logger.ExternalPaymentLoggerFactory
import ru.rustore.sdk.billingclient.result.ThemeProviderHolder

internal object PaylibSdkFactory {

    fun createPaylibSdk(
        context: Context,
        consoleApplicationId: String,
        deeplink: String,
        themeProvider: BillingClientThemeProvider?,
        externalPaymentLoggerFactory: ExternalPaymentLoggerFactory?,
        sandbox: Boolean,
    ): PaylibSdk {
        // This provider is handed to the library as its auth params provider, and it is tied to
        // the host app through its package name.
        val tokenProvider = RuStorePaylibTokenProvider(
            payTokenProvider = PayTokenSource(),
            androidContext = context.applicationContext,
            applicationId = context.packageName,
        )
        val identifierProvider = SdkIdentifierProvider()
        // deeplinkScheme receives the already resolved deeplink string from the caller, not the
        // raw scheme the client was configured with.
        val deeplinkProvider = DeeplinkProvider(
            context = context.applicationContext,
            deeplinkScheme = deeplink,
        )

        val themeProviderHolder = ThemeProviderHolder(
            billingClientThemeProvider = themeProvider
        )

        val consoleAppIdParam = ConsoleAppIdHolder(consoleApplicationId)
        // When no external logger factory is supplied, the adapter is null and installDefault
        // receives null for it.
        val loggerFactoryAdapter = externalPaymentLoggerFactory?.let {
            LoggerFactoryAdapter(externalPaymentLoggerFactory = it)
        }
        val clientConfigProvider = ClientConfigProvider()
        return PaylibSdkClient.installDefault(
            context = context.applicationContext,
            authParamsProvider = tokenProvider,
            identifierProvider = identifierProvider,
            deeplinkProvider = deeplinkProvider,
            themeProviderHolder = themeProviderHolder,
            consoleAppIdParam = consoleAppIdParam,
            loggerFactoryAdapter = loggerFactoryAdapter,
            clientConfigProvider = clientConfigProvider,
            sandbox = sandbox,
        )
    }
}
