/*
 * Reports whether the app named by a string resource is installed, by asking for its package info
 * and treating a missing package as unsupported.
 */
package com.obvator.paylib.paylibdomain.impl.tinkoff.interactors

import android.content.Context
import android.content.pm.PackageManager
import com.obvator.paylib.paylibdomain.api.tinkoff.interactors.TinkoffAvailabilityInteractor
import com.obvator.paylib.paylibdomain.impl.utils.getPackageInfo
import javax.inject.Inject
import ru.rustore.sdk.billingclient.R

internal class TinkoffAvailabilityInteractorImpl @Inject constructor(
    appContext: Context,
) : TinkoffAvailabilityInteractor {
    private val context = appContext

    private fun isPackageInstalled(packageName: String): Boolean {
        return try {
            // Only NameNotFoundException is caught and turned into false; any other exception
            // thrown here reaches the caller.
            context.getPackageInfo(packageName)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    override fun isTinkoffSupported(): Boolean {
        val packageName = context.getString(R.string.paylib_domain_tinkoff_application_package_name)
        return isPackageInstalled(packageName)
    }
}
