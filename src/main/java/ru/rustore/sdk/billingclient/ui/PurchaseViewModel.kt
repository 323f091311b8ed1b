/*
 * Loads purchase availability for the application id in the saved state as soon as the view model
 * is built, and exposes the result as LiveData. Each load sets Idle, runs UserIdFetcher.fetch on
 * the IO dispatcher, and then sets PurchaseAvailability back in viewModelScope.
 */
package ru.rustore.sdk.billingclient.ui

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ru.rustore.sdk.user.profile.UserProfileProviderBuilder

import ru.rustore.sdk.billingclient.m.PayTokenSource
import ru.rustore.sdk.billingclient.userid.UserIdFetcher

internal class PurchaseViewModel(
    app: Application,
    savedStateHandle: SavedStateHandle,
) : AndroidViewModel(app) {

    private val userIdFetcher: UserIdFetcher

    private val mutableState = MutableLiveData<PurchaseState>(PurchaseState.Idle)
    val state: LiveData<PurchaseState> = mutableState

    init {
        // requireNotNull makes construction fail with IllegalArgumentException when the saved
        // state has no APPLICATION_ID_KEY.
        userIdFetcher = UserIdFetcher(
            PayTokenSource(),
            UserProfileProviderBuilder(app).build(),
            app,
            requireNotNull(savedStateHandle.get<String>("APPLICATION_ID_KEY")),
        )

        loadAvailability()
    }

    fun loadAvailability() {
        viewModelScope.launch {
            // The reset to Idle means a repeated load hides the previous result while the new
            // fetch runs.
            mutableState.value = PurchaseState.Idle

            val availability = withContext(Dispatchers.IO) {
                userIdFetcher.fetch()
            }

            mutableState.value = PurchaseState.PurchaseAvailability(availability)
        }
    }
}
