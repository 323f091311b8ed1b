/*
 * Stand-in for RuStore billing client's token repository (not shipped with this project): the super
 * app's token of each application.
 */
package ru.rustore.sdk.billingclient.domain

import ru.rustore.sdk.billingclient.domain.model.SuperAppToken
import ru.rustore.sdk.billingclient.repository.SignatureRepository

internal class TokenRepository(signatureRepository: SignatureRepository) {
    private val tokens = HashMap<String, SuperAppToken>()

    fun save(packageName: String, token: SuperAppToken) {
        synchronized(tokens) { tokens[packageName] = token }
    }
}
