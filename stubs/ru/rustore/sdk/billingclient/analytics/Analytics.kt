/*
 * Stand-in for RuStore billing client's analytics classes that are not shipped with this project:
 * the event, the reporter that runs the metrics observers, the client config provider.
 */
package ru.rustore.sdk.billingclient.analytics

import android.util.Log

internal open class AnalyticsEvent(val name: String, val params: Map<String, String>)

/** Posted when the payment service refused the pay token it was given. */
internal object PayInfoErrorUnauthorized : AnalyticsEvent("payInfoErrorUnauthorized", emptyMap())

/** Runs each observer attached to it; a failed report is logged, not thrown. */
internal class ResultObserver {

    fun start(observer: () -> Result<Unit>) {
        observer().onFailure { Log.w("RuStoreBilling", "metrics report failed", it) }
    }

    companion object {
        fun observe(startSource: ResultObserver, observerProvider: () -> Result<Unit>) = startSource.start(observerProvider)
    }
}

internal class ClientConfigProvider
