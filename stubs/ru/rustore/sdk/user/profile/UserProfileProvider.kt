/*
 * Stand-in for RuStore's user profile module (not shipped with this project): the profile of the
 * user signed in to the store app (the store app stand-in, ru.vk.store.provider.StoreAccount).
 */
package ru.rustore.sdk.user.profile

import android.content.Context
import ru.rustore.sdk.core.exception.RuStoreNotInstalledException
import ru.rustore.sdk.core.exception.RuStoreUserUnauthorizedException
import ru.rustore.sdk.core.tasks.Task
import ru.rustore.sdk.core.tasks.TaskResultProvider
import ru.rustore.sdk.core.util.RuStoreUtils
import ru.vk.store.provider.StoreAccount

public class UserProfile(public val userId: Long)

public class UserProfileProvider internal constructor(private val context: Context) {
    /** accessToken names the application that asks. */
    public fun getUserProfile(accessToken: String): Task<UserProfile> {
        val provider = TaskResultProvider<UserProfile>()
        when {
            !RuStoreUtils.isRuStoreInstalled(context) -> provider.setTaskResult(RuStoreNotInstalledException())
            !StoreAccount.signedIn -> provider.setTaskResult(RuStoreUserUnauthorizedException())
            else -> provider.setTaskResult(UserProfile(StoreAccount.userId))
        }
        return Task(provider) {}
    }
}

public class UserProfileProviderBuilder(private val context: Context) {
    public fun build(): UserProfileProvider = UserProfileProvider(context.applicationContext)
}
