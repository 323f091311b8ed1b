/*
 * Helpers that keep thread interruption visible: Result wrapping that rethrows
 * InterruptedException, and a yield that throws when interrupted.
 */
package ru.rustore.sdk.executor

internal inline fun <R> runCatchingInterrupted(block: () -> R): Result<R> {
    return try {
        Result.success(block())
    } catch (exception: InterruptedException) {
        throw exception
    } catch (exception: Throwable) {
        Result.failure(exception)
    }
}

internal fun yield() {
    if (Thread.currentThread().isInterrupted) {
        throw InterruptedException()
    }
    Thread.yield()
}
