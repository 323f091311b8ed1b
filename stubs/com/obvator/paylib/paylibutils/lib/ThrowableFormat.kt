/*
 * Stand-in for a Paylib utility (not shipped with this project): a throwable as its stack trace.
 */
package com.obvator.paylib.paylibutils.lib

internal fun formatThrowable(throwable: Throwable): String = throwable.stackTraceToString()
