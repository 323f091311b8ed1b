/*
 * Stand-in for RuStore billing client's deeplink classes (not shipped with this project): the
 * scheme the payment flow returns to the application with.
 */
package ru.rustore.sdk.billingclient.deeplink

import android.content.Context

internal object DeeplinkSchemeResolver {
    /** The scheme as the payment flow uses it: trimmed, lower case; a blank one is refused. */
    fun resolve(deeplinkScheme: String): String {
        require(deeplinkScheme.isNotBlank()) { "deeplinkScheme must not be blank" }
        return deeplinkScheme.trim().lowercase()
    }
}

internal class DeeplinkProvider(context: Context, val deeplinkScheme: String)
