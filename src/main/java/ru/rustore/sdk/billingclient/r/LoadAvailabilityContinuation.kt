/*
 * Carries a suspended requestToken call on RuStoreTokenRequester between resumptions. The fields
 * hold the call's saved values, the awaited result and a state label, and invokeSuspend stores the
 * new result, flags the resumption and calls requestToken again with this object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package ru.rustore.sdk.billingclient.r

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class LoadAvailabilityContinuation(
    val owner: RuStoreTokenRequester,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var requester: RuStoreTokenRequester? = null
    var applicationId: String? = null
    var forceRefresh: Boolean = false
    var result: Any? = null
    var stateLabel: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // High bit marks a resumption, so requestToken continues from the saved state
        this.stateLabel = this.stateLabel or Integer.MIN_VALUE
        return owner.requestToken(null, false, this)
    }
}
