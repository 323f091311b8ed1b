/*
 * A purchase screen state: idle, or holding the result of an availability check.
 */
package ru.rustore.sdk.billingclient.ui

import ru.rustore.sdk.billingclient.q.PurchaseAvailabilityResult

public sealed class PurchaseState {

    public object Idle : PurchaseState()

    public data class PurchaseAvailability(val availability: PurchaseAvailabilityResult) : PurchaseState()
}
