/*
 * Stand-in for RuStore's analytics module (not shipped with this project): the provider the billing
 * client hands its analytics to; the billing client posts its events through the metrics client.
 */
package ru.rustore.sdk.analytics

public object AnalyticsEventProvider
