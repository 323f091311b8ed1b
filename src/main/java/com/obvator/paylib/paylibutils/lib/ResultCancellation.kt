package com.obvator.paylib.paylibutils.lib

import java.util.concurrent.CancellationException

/**
 * Можно применить после вызова [runCatching], чтобы корутина не "проглотила" [CancellationException]
 *
 * Было:
 * ```
 *  val result = runCatching { throw CancellationException() }
 *      .fold(
 *          onSuccess = { "success" },
 *          onFailure = { throwable -> "fail" }
 *      )
 * ```
 *
 * Стало:
 * ```
 *  val result = runCatching { throw CancellationException() }
 *      .requireNotCancelled()
 *      .fold(
 *          onSuccess = { "success" },
 *          onFailure = { throwable -> "fail" }
 *      )
 * ```
 */
internal fun <T> Result<T>.requireNotCancelled(): Result<T> {
    // Rethrows cancellation so coroutine cancellation still propagates instead of becoming an
    // ordinary failure. Any other error stays inside the returned Result.
    exceptionOrNull()?.also { error ->
        if (error is CancellationException) throw error
    }
    return this
}
