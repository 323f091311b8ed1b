/*
 * Stand-in for a Paylib domain utility (not shipped with this project).
 */
package com.obvator.paylib.paylibdomain.impl.utils

import android.content.Context
import android.content.pm.PackageInfo

internal fun Context.getPackageInfo(packageName: String): PackageInfo = packageManager.getPackageInfo(packageName, 0)
