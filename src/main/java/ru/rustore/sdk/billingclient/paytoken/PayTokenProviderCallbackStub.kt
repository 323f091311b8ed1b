/*
 * Receives Binder calls from another process that deliver either a pay token or an error, and
 * forwards each one to the owner of PayTokenProviderCallbackImpl. onTransact checks the interface
 * descriptor on user transactions and reads the arguments in the order the sender wrote them. It
 * turns error codes into SDK exceptions and writes a no-exception reply. The init block attaches
 * this object under the descriptor so that local lookups resolve to it.
 */
package ru.rustore.sdk.billingclient.paytoken

import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import ru.rustore.sdk.billingclient.connection.RemotePayTokenServiceConnection.PayTokenProviderCallbackImpl
import ru.rustore.sdk.core.exception.RuStoreApplicationBannedException
import ru.rustore.sdk.core.exception.RuStoreException
import ru.rustore.sdk.core.exception.RuStoreUserBannedException
import ru.rustore.sdk.core.exception.RuStoreUserUnauthorizedException

abstract class PayTokenProviderCallbackStub : Binder(), IInterface {
    override fun asBinder(): IBinder {
        return this
    }

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        // Every user-defined transaction must carry this interface's descriptor
        if (code in IBinder.FIRST_CALL_TRANSACTION..IBinder.LAST_CALL_TRANSACTION) {
            // enforceInterface throws if the caller wrote a different descriptor, so a mismatched
            // interface is rejected before any argument is read.
            data.enforceInterface(DESCRIPTOR)
        }
        when (code) {
            // The framework's descriptor query is answered without enforcement because it carries
            // no interface token.
            IBinder.INTERFACE_TRANSACTION -> {
                reply!!.writeString(DESCRIPTOR)
                return true
            }

            TRANSACTION_onPayToken -> {
                val payToken = data.readString()!!
                (this as PayTokenProviderCallbackImpl).owner.onPayToken(payToken)
                reply!!.writeNoException()
                return true
            }

            TRANSACTION_onError -> {
                // The sender must write the int code before the message string, because the parcel
                // is read strictly in sequence.
                val code = data.readInt()
                val message = data.readString()!!
                (this as PayTokenProviderCallbackImpl).owner.onError(
                    when (code) {
                        1001 -> RuStoreUserUnauthorizedException()
                        1004 -> RuStoreUserBannedException()
                        1005 -> RuStoreApplicationBannedException()
                        else -> RuStoreException(message)
                    }
                )
                reply!!.writeNoException()
                return true
            }

            else -> return super.onTransact(code, data, reply, flags)
        }
    }

    companion object {
        private const val DESCRIPTOR = "ru.vk.store.provider.paytoken.PayTokenProviderCallback"
        /**
         * These numbers must match the transaction codes the remote caller uses for each method.
         */
        private const val TRANSACTION_onPayToken = IBinder.FIRST_CALL_TRANSACTION
        private const val TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 1
    }

    init {
        attachInterface(this, DESCRIPTOR)
    }
}
