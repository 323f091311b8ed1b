/*
 * Runs the step a dialog action asks for through RuStoreUtils (opening the download instructions,
 * the store, or its authorization screen). It then returns the stored availability result as
 * RESULT_OK and finishes the activity.
 */
package ru.rustore.sdk.billingclient.result

import android.app.Activity
import android.content.Intent
import ru.rustore.sdk.billingclient.q.PurchaseAvailabilityResult
import ru.rustore.sdk.billingclient.dialog.ErrorDialogAction
import ru.rustore.sdk.billingclient.dialog.ErrorDialogState
import ru.rustore.sdk.billingclient.presentation.RuStoreBillingClientActivity
import ru.rustore.sdk.core.util.RuStoreUtils

internal class ErrorDialogResultHandler(
    private val activity: RuStoreBillingClientActivity,
    private val result: PurchaseAvailabilityResult
) : (ErrorDialogState) -> Unit {

    override fun invoke(errorDialogState: ErrorDialogState) {
        when (errorDialogState.action) {
            ErrorDialogAction.DownloadRuStore -> RuStoreUtils.openRuStoreDownloadInstruction(activity)
            ErrorDialogAction.UpdateRuStore -> RuStoreUtils.openRuStore(activity)
            ErrorDialogAction.AuthRuStore -> RuStoreUtils.openRuStoreAuthorization(activity)
        }

        // The result is set before finish so that it is the one delivered when the activity
        // closes; the caller receives it even after RuStore is opened.
        activity.setResult(
            Activity.RESULT_OK,
            Intent().putExtra("PURCHASE_AVAILABILITY_RESULT_KEY", result)
        )

        activity.finish()
    }
}
