/*
 * Immutable pairing of a token string with a numeric app id.
 */
package ru.rustore.sdk.billingclient.domain.model

internal data class SuperAppToken(
    val tokenValue: String,
    val appId: Long,
)
