/*
 * Stand-in for RuStore billing client's theme provider holder (not shipped with this project).
 */
package ru.rustore.sdk.billingclient.result

import ru.rustore.sdk.billingclient.provider.BillingClientThemeProvider

internal class ThemeProviderHolder(val billingClientThemeProvider: BillingClientThemeProvider?)
