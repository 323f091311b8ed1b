/*
 * Stand-in for the RuStore store app (package ru.vk.store, not part of this project): the signed-in
 * account and the two bound services the billing SDK asks for pay info and pay tokens. It is there
 * only where a run or a test installs the package and its services in Robolectric.
 */
package ru.vk.store.provider

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import java.util.UUID
import kotlin.random.Random

/** The store app's account: signed in unless a test signs it out. */
object StoreAccount {
    @Volatile
    @JvmStatic
    var signedIn: Boolean = true

    @JvmStatic
    val userId: Long = Random.nextLong(1, Long.MAX_VALUE)

    private var token: String? = null
    private var expired = false

    /** The account's pay token; a new one when asked to refresh or when there is none yet. */
    @Synchronized
    fun payToken(forceRefresh: Boolean): String {
        if (forceRefresh || token == null) {
            token = UUID.randomUUID().toString()
            expired = false
        }
        return token!!
    }

    /** Whether the billing service accepts this token. */
    @JvmStatic
    @Synchronized
    fun isValid(token: String?): Boolean = token != null && token == this.token && !expired

    /** The current token stops being accepted until it is refreshed. */
    @JvmStatic
    @Synchronized
    fun expireToken() {
        expired = true
    }

    const val ERROR_UNAUTHORIZED: Int = 1001
    const val NOT_SIGNED_IN: String = "User is not signed in to RuStore"
    const val BACKEND_URL: String = "https://backend.rustore.example/"
}

/** One request of the billing SDK: its interface, the application id and whether to refresh the token. */
abstract class StoreService(private val descriptor: String) : Service() {
    protected abstract fun answer(forceRefresh: Boolean, data: Parcel, reply: Parcel?)

    override fun onBind(intent: Intent): IBinder = object : Binder() {
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            if (code != FIRST_CALL_TRANSACTION) return super.onTransact(code, data, reply, flags)
            data.enforceInterface(descriptor)
            data.readString()
            val forceRefresh = data.readInt() != 0
            reply?.writeNoException()
            answer(forceRefresh, data, reply)
            return true
        }
    }
}

/** getPayInfo(applicationId, forceRefresh), answered in the reply: 0, token, sandbox, url; or error code, message. */
class PayInfoProvider : StoreService("ru.vk.store.provider.payinfo.PayInfoProvider") {
    override fun answer(forceRefresh: Boolean, data: Parcel, reply: Parcel?) {
        if (StoreAccount.signedIn) {
            reply!!.writeInt(0)
            reply.writeString(StoreAccount.payToken(forceRefresh))
            reply.writeInt(0)
            reply.writeString(StoreAccount.BACKEND_URL)
        } else {
            reply!!.writeInt(StoreAccount.ERROR_UNAUTHORIZED)
            reply.writeString(StoreAccount.NOT_SIGNED_IN)
        }
    }
}

/** getPayToken(applicationId, forceRefresh, callback), answered through the callback's onPayToken or onError. */
class RemotePayTokenProvider : StoreService("ru.vk.store.provider.paytoken.RemotePayTokenProvider") {
    override fun answer(forceRefresh: Boolean, data: Parcel, reply: Parcel?) {
        val callback = data.readStrongBinder()
        val call = Parcel.obtain()
        val answer = Parcel.obtain()
        try {
            call.writeInterfaceToken("ru.vk.store.provider.paytoken.PayTokenProviderCallback")
            if (StoreAccount.signedIn) {
                call.writeString(StoreAccount.payToken(forceRefresh))
                callback.transact(IBinder.FIRST_CALL_TRANSACTION, call, answer, 0)
            } else {
                call.writeInt(StoreAccount.ERROR_UNAUTHORIZED)
                call.writeString(StoreAccount.NOT_SIGNED_IN)
                callback.transact(IBinder.FIRST_CALL_TRANSACTION + 1, call, answer, 0)
            }
        } finally {
            call.recycle()
            answer.recycle()
        }
    }
}
