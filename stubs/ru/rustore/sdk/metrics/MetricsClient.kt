/*
 * Stand-in for RuStore's metrics module (not shipped with this project): one client per process
 * that keeps every event it is sent, in order, where a test or the start can read them.
 */
package ru.rustore.sdk.metrics

import android.content.Context

public class MetricsClient private constructor() {
    private val sent = mutableListOf<Pair<String, Map<String, String>>>()

    public fun track(name: String, params: Map<String, String>) {
        synchronized(sent) { sent.add(name to params) }
    }

    /** The events sent so far, oldest first. */
    public fun events(): List<Pair<String, Map<String, String>>> = synchronized(sent) { sent.toList() }

    public companion object {
        private val instance = MetricsClient()

        @JvmStatic
        public fun getInstance(context: Context): MetricsClient = instance
    }
}
