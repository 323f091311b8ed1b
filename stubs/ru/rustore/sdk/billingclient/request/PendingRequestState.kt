/*
 * Stand-in for RuStore billing client's request state (not shipped with this project): a request
 * to the store app is answered once.
 */
package ru.rustore.sdk.billingclient.request

import java.util.concurrent.atomic.AtomicBoolean

internal class PendingRequestState {
    private val answered = AtomicBoolean(false)

    /** True for the first answer only. */
    fun answer(): Boolean = answered.compareAndSet(false, true)
}
