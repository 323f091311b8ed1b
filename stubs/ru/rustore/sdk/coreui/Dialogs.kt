/*
 * Stand-in for RuStore's core UI module (not shipped with this project): its error dialog. The
 * action button calls dialogResultHandler; closing the dialog otherwise calls
 * fragmentResultListeners.
 */
package ru.rustore.sdk.coreui

import android.app.Activity
import androidx.appcompat.app.AlertDialog

public interface DialogState {
    public val messageRes: Int
    public val actionRes: Int
}

public fun <S : DialogState> Activity.showDialog(
    state: S,
    dialogResultHandler: (S) -> Unit,
    fragmentResultListeners: (S) -> Unit,
) {
    AlertDialog.Builder(this)
        .setMessage(state.messageRes)
        .setPositiveButton(state.actionRes) { _, _ -> dialogResultHandler(state) }
        .setNegativeButton(android.R.string.cancel) { _, _ -> fragmentResultListeners(state) }
        .setOnCancelListener { fragmentResultListeners(state) }
        .show()
}
