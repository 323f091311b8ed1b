/*
 * Stand-in for RuStore billing client's logger factory adapter (not shipped with this project):
 * Paylib's loggers write to the application's external payment loggers.
 */
package ru.rustore.sdk.billingclient.s

import com.obvator.paylib.payliblogging.api.logging.ExternalPaylibLogger
import com.obvator.paylib.payliblogging.api.logging.ExternalPaylibLoggerFactory
import ru.rustore.sdk.billingclient.provider.logger.ExternalPaymentLoggerFactory

internal class LoggerFactoryAdapter(
    private val externalPaymentLoggerFactory: ExternalPaymentLoggerFactory,
) : ExternalPaylibLoggerFactory {
    override fun create(tag: String): ExternalPaylibLogger = PaylibLoggerAdapter(externalPaymentLoggerFactory.create(tag))
}
