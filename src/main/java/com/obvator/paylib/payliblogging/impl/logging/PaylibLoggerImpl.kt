/*
 * Forwards each log level to the matching method of an optional external logger, passing the
 * message lambda on without invoking it, and prefixing it in sandbox mode.
 */
package com.obvator.paylib.payliblogging.impl.logging

import com.obvator.paylib.payliblogging.api.logging.ExternalPaylibLogger
import com.obvator.paylib.payliblogging.api.logging.PaylibLogger
import com.obvator.paylib.payliblogging.api.logging.PaylibLoggingConfig
import kotlin.reflect.KFunction3

internal class PaylibLoggerImpl(
    private val config: PaylibLoggingConfig?,
    private val externalLogger: ExternalPaylibLogger?
) : PaylibLogger {

    /**
     * The level is picked by a function reference whose first argument is the receiver; with no
     * external logger nothing runs and the message is never built.
     */
    private fun log(
        func: KFunction3<ExternalPaylibLogger, Throwable?, () -> String?, Unit>,
        throwable: Throwable?,
        message: () -> String?
    ) {
        externalLogger?.let { logger ->
            // In sandbox mode the message is wrapped before being passed to the external logger
            val logMessage: () -> String? = if (isSandbox()) { { "[sandbox] ${message()}" } } else { message }
            // The wrapper still defers message(), so "paid" becomes "[sandbox] paid" only if the
            // external logger invokes it.
            func(logger, throwable, logMessage)
        }
    }

    /**
     * A missing config counts as not sandbox.
     */
    private fun isSandbox() = config?.isSandbox() ?: false


    override fun d(throwable: Throwable?, message: () -> String?) = log(ExternalPaylibLogger::d, throwable, message)

    override fun e(throwable: Throwable?, message: () -> String?) = log(ExternalPaylibLogger::e, throwable, message)

    override fun i(throwable: Throwable?, message: () -> String?) = log(ExternalPaylibLogger::i, throwable, message)

    override fun v(throwable: Throwable?, message: () -> String?) = log(ExternalPaylibLogger::v, throwable, message)

    override fun w(throwable: Throwable?, message: () -> String?) = log(ExternalPaylibLogger::w, throwable, message)


}
