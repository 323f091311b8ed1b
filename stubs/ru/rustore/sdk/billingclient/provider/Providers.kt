/*
 * Stand-in for RuStore billing client's provider interfaces (not shipped with this project).
 */
package ru.rustore.sdk.billingclient.provider

/** Chooses the theme of the payment screens; this build has none of them. */
public interface BillingClientThemeProvider
