/*
 * Stand-in for RuStore billing client's logger API (not shipped with this project): the logger an
 * application hands in to get the payment logs.
 */
package ru.rustore.sdk.billingclient.provider.logger

public interface ExternalPaymentLogger {
    public fun d(e: Throwable?, message: () -> String?)
    public fun e(e: Throwable?, message: () -> String?)
    public fun i(e: Throwable?, message: () -> String?)
    public fun v(e: Throwable?, message: () -> String?)
    public fun w(e: Throwable?, message: () -> String?)
}

public fun interface ExternalPaymentLoggerFactory {
    public fun create(tag: String): ExternalPaymentLogger
}
