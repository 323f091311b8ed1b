/*
 * Turns a remote-token error into an exception at the suspended caller, unless the continuation
 * was already cancelled or resumed.
 */
package ru.rustore.sdk.billingclient.m

import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

internal class RemoteTokenFailureResumeCallback(
    private val continuation: CancellableContinuation<String>,
) : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        if (continuation.isActive) continuation.resumeWithException(error)
    }
}
