/*
 * Logs a failed Result's throwable at error level and returns the same Result, so it can be
 * chained; a success logs nothing.
 */
package com.obvator.paylib.paylibdomain.impl.utils

import com.obvator.paylib.payliblogging.api.logging.PaylibLogger
import com.obvator.paylib.paylibutils.lib.formatThrowable

internal fun <T> Result<T>.logFailure(
    logger: PaylibLogger,
): Result<T> {
    val throwable = exceptionOrNull()
    if (throwable != null) {
        logger.e { "Throwable: ${formatThrowable(throwable)}" }
    }
    return this
}
