/*
 * Hands a PayInfo from the service connection back to the suspended caller as its result.
 */
package ru.rustore.sdk.billingclient.m

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import ru.rustore.sdk.billingclient.payinfo.PayInfo

internal class PayInfoResumeCallback(
    private val continuation: CancellableContinuation<PayInfo>,
) : (PayInfo) -> Unit {

    override fun invoke(payInfo: PayInfo) {
        // Ignored after cancellation or an earlier resume.
        if (continuation.isActive) continuation.resume(payInfo)
    }
}
