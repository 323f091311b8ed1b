/*
 * Adapts an ExternalPaymentLogger to the ExternalPaylibLogger interface, so that the payment
 * library's log calls reach the SDK's logger. Each of the five levels passes its throwable and
 * message lambda through unchanged, and the wrapped logger decides whether and when to build the
 * message.
 */
package ru.rustore.sdk.billingclient.s

import com.obvator.paylib.payliblogging.api.logging.ExternalPaylibLogger

import ru.rustore.sdk.billingclient.provider.logger.ExternalPaymentLogger

public class PaylibLoggerAdapter(private val paymentLogger: ExternalPaymentLogger) : ExternalPaylibLogger {

    public override fun d(e: Throwable?, message: () -> String?) {
        paymentLogger.d(e, message)
    }

    public override fun e(e: Throwable?, message: () -> String?) {
        paymentLogger.e(e, message)
    }

    public override fun i(e: Throwable?, message: () -> String?) {
        paymentLogger.i(e, message)
    }

    public override fun v(e: Throwable?, message: () -> String?) {
        paymentLogger.v(e, message)
    }

    public override fun w(e: Throwable?, message: () -> String?) {
        paymentLogger.w(e, message)
    }
}
