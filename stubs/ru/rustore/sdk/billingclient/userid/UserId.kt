/*
 * Stand-in for RuStore billing client's user id classes (not shipped with this project): the user
 * profile client, and the exchange of a super app's token.
 */
package ru.rustore.sdk.billingclient.userid

import ru.rustore.sdk.billingclient.domain.TokenRepository
import ru.rustore.sdk.billingclient.domain.model.SuperAppToken
import ru.rustore.sdk.billingclient.repository.AuthApi
import ru.rustore.sdk.billingclient.repository.PaymentRepository

internal typealias UserProfileClient = ru.rustore.sdk.user.profile.UserProfileProvider

internal class SuperAppTokenRequester(
    paymentRepository: PaymentRepository,
    authApi: AuthApi,
    private val tokenRepo: TokenRepository,
) {
    /** Keeps the super app's token for the application, for the calls that follow. */
    fun requestToken(superAppToken: SuperAppToken, packageName: String) {
        tokenRepo.save(packageName, superAppToken)
    }
}
