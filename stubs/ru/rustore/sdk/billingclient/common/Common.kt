/*
 * Stand-in for RuStore billing client's common classes (not shipped with this project); the
 * billing client only builds them and hands them on.
 */
package ru.rustore.sdk.billingclient.common

internal class BillingApi
internal class Crypto
internal class DeviceProvider
internal class ErrorMapper
internal class JsonParser
