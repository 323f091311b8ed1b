/*
 * Stand-in for Paylib's JSON wrapper (not shipped with this project; its name is the one the
 * shipped class has): decodes with kotlinx.serialization's Json.
 */
package com.obvator.paylib.paylibpayment.impl.domain.network.json

import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

public class a(private val json: Json = Json { ignoreUnknownKeys = true }) {
    public fun <T> decodeFromString(serializer: KSerializer<T>, string: String): T = json.decodeFromString(serializer, string)
}
