/*
 * Stand-in for Paylib's payment API (not shipped with this project): where the payment service
 * gets the pay token of the user before each call.
 */
package com.obvator.paylib.paylibpayment.api.domain

import com.obvator.paylib.paylibpayment.api.domain.entity.PaylibContext
import com.obvator.paylib.paylibpayment.api.domain.entity.PaylibToken

public interface PaylibTokenProvider {
    public enum class RequestCause {
        /** The first request for a call. */
        INITIAL,

        /** The service refused the token it was given. */
        AUTHORIZATION_ERROR,
    }

    public suspend fun requestToken(cause: RequestCause, context: PaylibContext): PaylibToken
}
