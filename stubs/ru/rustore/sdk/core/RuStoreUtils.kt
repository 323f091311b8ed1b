/*
 * Stand-in for RuStore core's utils (the module is not shipped with this project): whether the
 * store app is installed, its service among resolved ones, the store's pages, and small helpers.
 */
package ru.rustore.sdk.core.util

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import ru.rustore.sdk.core.tasks.OnCompleteListener
import ru.rustore.sdk.core.tasks.Task
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

public object RuStoreUtils {
    internal const val RUSTORE_PACKAGE: String = "ru.vk.store"

    public fun isRuStoreInstalled(context: Context): Boolean = try {
        context.packageManager.getPackageInfo(RUSTORE_PACKAGE, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /** The web page that tells how to install RuStore. */
    public fun openRuStoreDownloadInstruction(activity: Activity) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.rustore.ru/download")))
    }

    /** The store app itself, where it can update. */
    public fun openRuStore(activity: Activity) {
        activity.packageManager.getLaunchIntentForPackage(RUSTORE_PACKAGE)?.let(activity::startActivity)
            ?: openRuStoreDownloadInstruction(activity)
    }

    /** The store app's sign-in screen. */
    public fun openRuStoreAuthorization(activity: Activity) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("rustore://auth")).setPackage(RUSTORE_PACKAGE))
    }
}

/** The store app's service among the services an intent resolved to. */
public fun List<ResolveInfo>.findRuStoreServiceComponentName(): ComponentName? =
    firstOrNull { it.serviceInfo?.packageName == RuStoreUtils.RUSTORE_PACKAGE }
        ?.serviceInfo?.let { ComponentName(it.packageName, it.name) }

public fun Context.unbindServiceSafely(connection: ServiceConnection) {
    try {
        unbindService(connection)
    } catch (e: IllegalArgumentException) {
        // not bound any more
    }
}

/** Waits for the task without blocking a thread; its failure comes back inside the Result. */
public suspend fun <T> Task<T>.toSuspendResult(): Result<T> = suspendCancellableCoroutine { continuation ->
    addOnCompleteListener(object : OnCompleteListener<T> {
        override fun onFailure(throwable: Throwable) = continuation.resume(Result.failure(throwable))

        override fun onSuccess(result: T) = continuation.resume(Result.success(result))
    })
}
