/*
 * Runs a purchase-availability check and reports its outcome. While the view model's state is Idle
 * a progress bar is shown. When the state becomes PurchaseAvailability, an Available result is
 * handed back to the caller as RESULT_OK and the activity finishes. An Unavailable result instead
 * opens an error dialog, and both of the dialog's handlers get this activity and that same result.
 */
package ru.rustore.sdk.billingclient.presentation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.get
import ru.rustore.sdk.billingclient.R
import ru.rustore.sdk.billingclient.q.PurchaseAvailabilityResult
import ru.rustore.sdk.billingclient.result.AvailabilityResultHandler
import ru.rustore.sdk.billingclient.result.ErrorDialogResultHandler
import ru.rustore.sdk.billingclient.dialog.ErrorDialogAction
import ru.rustore.sdk.billingclient.dialog.ErrorDialogState
import ru.rustore.sdk.billingclient.ui.PurchaseState
import ru.rustore.sdk.billingclient.ui.PurchaseViewModel
import ru.rustore.sdk.coreui.showDialog

public class RuStoreBillingClientActivity : AppCompatActivity(R.layout.activity_ru_store_billing_client) {

    public companion object {

        /**
         * Extra key under which the Available result is put into the result Intent, so callers
         * read it back with this same constant.
         */
        public const val PURCHASE_AVAILABILITY_RESULT_KEY: String = "PURCHASE_AVAILABILITY_RESULT_KEY"

    }

    /**
     * Created lazily on first access, which happens in onCreate after the activity is attached. It
     * is scoped to this activity through ViewModelProvider, so the same instance comes back after
     * a configuration change.
     */
    private val viewModel: PurchaseViewModel by lazy { ViewModelProvider(this).get() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The observer is tied to this activity's lifecycle. Any state other than Idle hides the
        // progress bar, and only a PurchaseAvailability state with a non-null availability leads
        // to a result or a dialog.
        viewModel.state.observe(this) { state ->
            findViewById<View>(R.id.progressBar)?.isVisible = state is PurchaseState.Idle

            (state as? PurchaseState.PurchaseAvailability)?.availability?.let { availability ->
                if (availability is PurchaseAvailabilityResult.Available) {
                    // The extra can hold the Available instance because PurchaseAvailabilityResult
                    // is Parcelable.
                    setResult(
                        Activity.RESULT_OK,
                        Intent().putExtra(PURCHASE_AVAILABILITY_RESULT_KEY, availability)
                    )
                    // setResult must come before finish, so the caller gets RESULT_OK and this
                    // Intent rather than the default result.
                    finish()
                } else if (availability is PurchaseAvailabilityResult.Unavailable) {
                    // The dialog's action is derived from the failure cause. Both handlers take
                    // the Unavailable result, so whatever they return or do can depend on that
                    // cause.
                    showDialog(
                        state = ErrorDialogState(
                            action = ErrorDialogAction.from(exception = availability.cause)
                        ),
                        dialogResultHandler = ErrorDialogResultHandler(activity = this, availability),
                        fragmentResultListeners = AvailabilityResultHandler(activity = this, availability)
                    )
                }
            }
        }
    }

}
