/*
 * Closes the billing activity whenever it is invoked with a dialog state, returning the stored
 * availability result to the caller as RESULT_OK under a fixed extra key.
 */
package ru.rustore.sdk.billingclient.result

import android.app.Activity
import android.content.Intent
import ru.rustore.sdk.billingclient.q.PurchaseAvailabilityResult
import ru.rustore.sdk.billingclient.dialog.ErrorDialogState
import ru.rustore.sdk.billingclient.presentation.RuStoreBillingClientActivity

internal class AvailabilityResultHandler(
    private val activity: RuStoreBillingClientActivity,
    private val result: PurchaseAvailabilityResult
) : (ErrorDialogState) -> Unit {

    /**
     * The dialog state is never read, so every invocation ends the same way.
     */
    override fun invoke(errorDialogState: ErrorDialogState) {
        activity.setResult(
            Activity.RESULT_OK,
            Intent().putExtra("PURCHASE_AVAILABILITY_RESULT_KEY", result)
        )

        activity.finish()
    }
}
