package ru.rustore.sdk.billingclient.u

import ru.rustore.sdk.billingclient.q.PurchaseAvailabilityResult

/**
 * Idle is both the initial state and the state shown during each reload.
 */
public sealed class PurchaseState2 {

    public object Idle : PurchaseState2()

    public data class PurchaseAvailability(val availability: PurchaseAvailabilityResult) : PurchaseState2()
}
