/*
 * Stand-in for RuStore billing client's identifier holders (not shipped with this project).
 */
package ru.rustore.sdk.billingclient.m

internal class ConsoleAppIdHolder(val consoleApplicationId: String)

internal class SdkIdentifierProvider
