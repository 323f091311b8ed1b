/*
 * Stand-in for RuStore billing client's sandbox info (not shipped with this project).
 */
package ru.rustore.sdk.billingclient.payinfo

public data class SandboxInfo(val sandboxEnabled: Boolean)
