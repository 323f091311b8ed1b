/*
 * Turns a pay-info service error into an exception thrown at the suspended caller.
 */
package ru.rustore.sdk.billingclient.m

import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import ru.rustore.sdk.billingclient.payinfo.PayInfo

internal class PayInfoFailureResumeCallback(
    private val continuation: CancellableContinuation<PayInfo>,
) : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        // Skipped once cancelled or already resumed, so a late error is dropped.
        if (continuation.isActive) continuation.resumeWithException(error)
    }
}
