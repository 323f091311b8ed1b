/*
 * Stand-in for Paylib's payment API entities (not shipped with this project).
 */
package com.obvator.paylib.paylibpayment.api.domain.entity

/** The operation a token is asked for. */
public data class PaylibContext(val operation: String)

public data class PaylibToken(val token: String?)
