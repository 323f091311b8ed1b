/*
 * Stand-in for Paylib's domain API (not shipped with this project).
 */
package com.obvator.paylib.paylibdomain.api.tinkoff.interactors

public interface TinkoffAvailabilityInteractor {
    public fun isTinkoffSupported(): Boolean
}
