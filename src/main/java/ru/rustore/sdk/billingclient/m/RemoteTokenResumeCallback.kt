/*
 * Resumes the suspended caller with the token string; does nothing once the continuation is
 * cancelled or already resumed.
 */
package ru.rustore.sdk.billingclient.m

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class RemoteTokenResumeCallback(
    private val continuation: CancellableContinuation<String>,
) : (String) -> Unit {

    override fun invoke(token: String) {
        if (continuation.isActive) continuation.resume(token)
    }
}
