/*
 * Stand-in for RuStore's store version provider module (not shipped with this project); the billing
 * client only builds it and hands it on.
 */
package ru.rustore.sdk.store.versionprovider

import android.content.Context

public class StoreVersionProvider internal constructor(context: Context)

public class StoreVersionProviderBuilder(private val context: Context) {
    public fun build(): StoreVersionProvider = StoreVersionProvider(context.applicationContext)
}
