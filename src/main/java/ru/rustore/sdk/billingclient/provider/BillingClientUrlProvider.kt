package ru.rustore.sdk.billingclient.provider

import ru.rustore.sdk.billingclient.di.ServiceContainer
import ru.rustore.sdk.billingclient.repository.PayInfoRepository

internal class BillingClientUrlProvider {

    /**
     * Built in the initializer, so constructing this needs ServiceContainer.InstanceHolder.getInstance() to be
     * ready.
     */
    private val payInfoRepository: PayInfoRepository = ServiceContainer.InstanceHolder.getInstance().getPayInfoRepository()

    fun provide(): String? {
        return null
    }

    private companion object {
        const val RELEASE_TYPE: String = "release"
    }

}
