/*
 * Stand-in for RuStore billing client's error dialog state (not shipped with this project): what
 * the user can do about unavailable purchases.
 */
package ru.rustore.sdk.billingclient.dialog

import ru.rustore.sdk.billingclient.R
import ru.rustore.sdk.core.exception.RuStoreNotInstalledException
import ru.rustore.sdk.core.exception.RuStoreUserUnauthorizedException
import ru.rustore.sdk.coreui.DialogState

internal enum class ErrorDialogAction(val messageRes: Int, val actionRes: Int) {
    DownloadRuStore(R.string.billing_error_not_installed, R.string.billing_action_download),
    UpdateRuStore(R.string.billing_error_outdated, R.string.billing_action_update),
    AuthRuStore(R.string.billing_error_unauthorized, R.string.billing_action_sign_in);

    companion object {
        /** Not installed: download it; signed out: sign in; anything else: update the store. */
        fun from(exception: Throwable): ErrorDialogAction = when (exception) {
            is RuStoreNotInstalledException -> DownloadRuStore
            is RuStoreUserUnauthorizedException -> AuthRuStore
            else -> UpdateRuStore
        }
    }
}

internal data class ErrorDialogState(val action: ErrorDialogAction) : DialogState {
    override val messageRes: Int get() = action.messageRes
    override val actionRes: Int get() = action.actionRes
}
