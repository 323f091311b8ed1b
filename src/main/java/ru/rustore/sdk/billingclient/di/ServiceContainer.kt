/*
 * Builds and caches the billing SDK's object graph in one process-wide container, creating each
 * service on first access through Kotlin lazy delegates. Callers get the container from
 * InstanceHolder.getInstance, call initialize with a context, an optional token provider and
 * extras, and then read the public lazies or getters. Each lazy pulls in its own dependencies, so
 * touching an entry such as tokenRequesterLazy builds the whole chain beneath it. Some instances
 * are shared between consumers. Entries that need a Context read it through a weak reference, so
 * initialize must run before any of them is first touched.
 */
package ru.rustore.sdk.billingclient.di

import android.content.Context
import com.google.gson.GsonBuilder
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import ru.rustore.sdk.analytics.AnalyticsEventProvider
import ru.rustore.sdk.billingclient.SuperAppTokenProvider
import ru.rustore.sdk.billingclient.analytics.BillingAnalyticsProvider
import ru.rustore.sdk.billingclient.analytics.ResultObserver
import ru.rustore.sdk.billingclient.datasource.AppInfoProvider
import ru.rustore.sdk.billingclient.datasource.ApiService
import ru.rustore.sdk.billingclient.datasource.AppVersionNameSource
import ru.rustore.sdk.billingclient.datasource.AuthProvider
import ru.rustore.sdk.billingclient.i.BillingClientInfo
import ru.rustore.sdk.billingclient.datasource.DeviceInfo
import ru.rustore.sdk.billingclient.datasource.InfoProvider
import ru.rustore.sdk.billingclient.datasource.PaymentMapper
import ru.rustore.sdk.billingclient.datasource.PaymentStateCheckerWithRetries
import ru.rustore.sdk.billingclient.datasource.SdkVersionProvider
import ru.rustore.sdk.billingclient.i.SessionStore
import ru.rustore.sdk.billingclient.datasource.SignatureProvider
import ru.rustore.sdk.billingclient.datasource.VersionProvider
import ru.rustore.sdk.billingclient.common.BillingApi
import ru.rustore.sdk.billingclient.common.Crypto
import ru.rustore.sdk.billingclient.common.DeviceProvider
import ru.rustore.sdk.billingclient.common.ErrorMapper
import ru.rustore.sdk.billingclient.common.JsonParser
import ru.rustore.sdk.billingclient.network.ApiClient
import ru.rustore.sdk.billingclient.m.PayInfoServiceBinder
import ru.rustore.sdk.billingclient.m.RemotePayTokenBinder
import ru.rustore.sdk.billingclient.repository.AppVersionNameRepository
import ru.rustore.sdk.billingclient.repository.AuthApi
import ru.rustore.sdk.billingclient.repository.BillingAnalyticsRepository
import ru.rustore.sdk.billingclient.repository.PayInfoRepository
import ru.rustore.sdk.billingclient.repository.PaymentRepository
import ru.rustore.sdk.billingclient.repository.ProductApi
import ru.rustore.sdk.billingclient.repository.ProductService
import ru.rustore.sdk.billingclient.repository.SdkInfoRepository
import ru.rustore.sdk.billingclient.repository.SignatureRepository
import ru.rustore.sdk.billingclient.r.BillingDependencies
import ru.rustore.sdk.billingclient.r.RuStoreTokenRequester
import ru.rustore.sdk.billingclient.domain.TokenRepository
import ru.rustore.sdk.billingclient.userid.SuperAppTokenRequester
import ru.rustore.sdk.metrics.MetricsClient
import ru.rustore.sdk.store.versionprovider.StoreVersionProviderBuilder

/**
 * Constructing the container creates only the Lazy wrappers, so nothing touches the context until
 * a value is requested. Kotlin's default lazy is synchronized, so each value is built once even if
 * threads race. An initializer that throws is tried again on the next access.
 */
internal class ServiceContainer {

    companion object {
        /**
         * The single shared container. Every caller going through InstanceHolder.getInstance sees
         * the same graph and the same initialize state.
         */
        private val instanceLazy: Lazy<ServiceContainer> = lazy { ServiceContainer() }
    }


    private val gsonLazy = lazy {
        GsonBuilder().create()
    }

    /**
     * All three timeouts are 10 seconds, so a stalled connect, read or write fails after that time
     * instead of blocking the caller indefinitely.
     */
    private val okHttpLazy = lazy {
        OkHttpClient.Builder()
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .connectTimeout(10, TimeUnit.SECONDS)
            .build()
    }

    /**
     * ApiClient, and ApiService through it, reuse this one OkHttpClient and Gson instance rather
     * than building their own.
     */
    private val apiClientLazy = lazy {
        ApiClient(okHttpLazy.value, gsonLazy.value)
    }


    private val apiServiceLazy = lazy {
        ApiService(apiClientLazy.value)
    }

    private val infoProviderLazy = lazy {
        InfoProvider()
    }

    private val deviceInfoLazy = lazy {
        // Throws IllegalArgumentException if initialize has not run or the weakly held context has
        // been collected; the same check guards every context-based entry below. Once built, the
        // value keeps the context it received, and a later initialize call does not replace it.
        DeviceInfo(
            requireNotNull(contextRef?.get())
        )
    }

    private val deviceProviderLazy = lazy {
        DeviceProvider()
    }

    private val cryptoLazy = lazy {
        Crypto()
    }

    private val signatureLazy = lazy {
        SignatureProvider()
    }

    /**
     * superAppTokenRequesterLazy and billingDependenciesLazy both get this same PaymentRepository,
     * and its SignatureProvider is the one also handed to SignatureRepository.
     */
    private val paymentRepoLazy = lazy {
        PaymentRepository(
            restClient = apiServiceLazy.value,
            infoProvider = infoProviderLazy.value,
            signatureProvider = signatureLazy.value,
            deviceProvider = deviceProviderLazy.value,
            cryptoData = cryptoLazy.value,
        )
    }

    private val signatureRepoLazy = lazy {
        SignatureRepository(signatureLazy.value)
    }

    private val authApiLazy = lazy {
        AuthApi(deviceInfoLazy.value)
    }

    private val tokenRepoLazy = lazy {
        TokenRepository(signatureRepoLazy.value)
    }

    private val remotePayTokenBinderLazy = lazy {
        // Stores the RemotePayTokenBinder reference as is without calling a constructor, so the
        // lazy only defers the access.
        RemotePayTokenBinder
    }

    private val payInfoServiceBinderLazy = lazy {
        PayInfoServiceBinder
    }

    /**
     * Touching this public entry builds the payment, auth and token repositories beneath it.
     * Through AuthApi it also needs the context.
     */
    val superAppTokenRequesterLazy = lazy {
        SuperAppTokenRequester(
            paymentRepository = paymentRepoLazy.value,
            authApi = authApiLazy.value,
            tokenRepo = tokenRepoLazy.value,
        )
    }

    val billingDependenciesLazy = lazy {
        BillingDependencies(paymentRepoLazy.value)
    }


    private val authProviderLazy = lazy {
        AuthProvider(
            context = requireNotNull(contextRef?.get()),
            remotePayTokenBinder = remotePayTokenBinderLazy.value,
        )
    }

    private val paymentStateCheckerLazy = lazy {
        PaymentStateCheckerWithRetries(
            context = requireNotNull(contextRef?.get()),
            payInfoServiceBinder = payInfoServiceBinderLazy.value,
        )
    }

    private val storeVersionProviderLazy = lazy {
        StoreVersionProviderBuilder(requireNotNull(contextRef?.get()))
            .build()
    }

    private val versionProviderLazy = lazy {
        VersionProvider(
            storeProvider = storeVersionProviderLazy.value,
        )
    }

    private val serializerLazy = lazy {
        JsonParser()
    }

    /**
     * One PaymentMapper is handed to both PayInfoRepository and ProductService.
     */
    private val mapperLazy = lazy {
        PaymentMapper()
    }

    private val sessionStoreLazy = lazy {
        SessionStore()
    }

    private val errorMapperLazy = lazy {
        ErrorMapper()
    }


    private val productApiLazy = lazy {
        ProductApi(
            versionProvider = versionProviderLazy.value,
            serializer = serializerLazy.value,
        )
    }

    /**
     * Pulls in AuthProvider and PaymentStateCheckerWithRetries, both of which require the context,
     * so a first access before initialize throws.
     */
    private val payInfoRepositoryLazy = lazy {
        PayInfoRepository(
            authProvider = authProviderLazy.value,
            paymentStateCheckerWithRetries = paymentStateCheckerLazy.value,
            paymentMapper = mapperLazy.value,
            sessionStore = sessionStoreLazy.value,
            errorMapper = errorMapperLazy.value,
        )
    }

    private val productServiceLazy = lazy {
        ProductService(
            paymentMapper = mapperLazy.value
        )
    }

    /**
     * Uses the same PayInfoRepository instance that getPayInfoRepository returns, not a separate
     * copy.
     */
    val tokenRequesterLazy = lazy {
        RuStoreTokenRequester(
            productApi = productApiLazy.value,
            payInfoRepository = getPayInfoRepository(),
        )
    }

    /**
     * Needs the context directly, and again through the metrics client and the app version
     * repository. AnalyticsEventProvider is passed as a reference, not created here.
     */
    val analyticsLazy = lazy {
        BillingAnalyticsProvider(
            billingAnalyticsRepository = billingAnalyticsRepositoryLazy.value,
            appVersionNameRepository = appVersionNameRepositoryLazy.value,
            payInfoRepository = getPayInfoRepository(),
            sdkInfoRepository = sdkInfoRepositoryLazy.value,
            analyticsEventProvider = AnalyticsEventProvider,
            context = requireNotNull(contextRef?.get()),
        )
    }

    fun getMetricsReporter(): ResultObserver = metricsReporterLazy.value


    /**
     * Declaring this after getMetricsReporter causes no problem, because the getter reads the Lazy
     * only when called, after construction has set every property.
     */
    private val metricsReporterLazy = lazy {
        ResultObserver()
    }

    private val billingAnalyticsRepositoryLazy = lazy {
        BillingAnalyticsRepository(
            analyticsApi = billingApiLazy.value,
            metricsClient = metricsClientLazy.value
        )
    }

    private val billingApiLazy = lazy {
        BillingApi()
    }

    private val metricsClientLazy = lazy {
        MetricsClient.getInstance(requireNotNull(contextRef?.get()))
    }

    private val sdkInfoRepositoryLazy = lazy {
        // AppInfoProvider, BillingClientInfo and SdkVersionProvider are created fresh here and not
        // shared. Extras is captured at creation, so if this runs before initialize it sees null
        // and keeps it.
        SdkInfoRepository(
            appInfoProvider = AppInfoProvider(),
            billingClientInfo = BillingClientInfo(extras),
            sdkInfoProvider = SdkVersionProvider(),
        )
    }

    private val appVersionNameRepositoryLazy = lazy {
        AppVersionNameRepository(AppVersionNameSource(requireNotNull(contextRef?.get())))
    }


    /**
     * Only stores references and creates no services. Calling it again changes the context, extras
     * and token provider only for entries not yet built; values already created keep what they
     * captured.
     */
    fun initialize(
        context: Context,
        tokenProvider: SuperAppTokenProvider?,
        extras: Map<String, Any>?,
    ) {
        // The reference is weak so the long-lived container does not keep the caller's context
        // from being garbage collected. If that context is collected, context-based entries not
        // yet built will throw.
        contextRef = WeakReference(context)
        this.extras = extras
        this.tokenProvider = tokenProvider
    }


    /**
     * These fields are initialized after the lazies in declaration order. That works because the
     * lambdas read them only on first access, after construction finishes.
     */
    private var contextRef: WeakReference<Context>? = null
    private var extras: Map<String, Any>? = null
    var tokenProvider: SuperAppTokenProvider? = null


    /**
     * The private constructor means the holder is never instantiated; it exists only to expose
     * getInstance.
     */
    class InstanceHolder private constructor() {
        companion object {
            fun getInstance(): ServiceContainer = instanceLazy.value
        }
    }

    fun getProductService(): ProductService = productServiceLazy.value

    /**
     * Because the lazies above also call this getter, whichever of them is accessed first decides
     * when the repository and its context-based dependencies get built.
     */
    fun getPayInfoRepository(): PayInfoRepository = payInfoRepositoryLazy.value
}
