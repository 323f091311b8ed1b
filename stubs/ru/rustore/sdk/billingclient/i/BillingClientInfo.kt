/*
 * Stand-in for RuStore billing client's client info and session store (not shipped with this
 * project). The client info is what the application's client config says of the SDK wrapper.
 */
package ru.rustore.sdk.billingclient.i

internal class BillingClientInfo(extras: Map<String, Any>?) {
    val sdkName: String? = extras?.get("sdkName") as? String
}

internal class SessionStore
