/*
 * Stand-in for RuStore billing client's connections to the store app's services (not shipped with
 * this project). Once connected, each sends its one request and hands the answer to its callbacks;
 * a service that goes away before answering is an error.
 */
package ru.rustore.sdk.billingclient.connection

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Parcel
import ru.rustore.sdk.billingclient.paytoken.PayTokenProviderCallbackStub
import ru.rustore.sdk.billingclient.payinfo.PayInfo
import ru.rustore.sdk.billingclient.payinfo.SandboxInfo
import ru.rustore.sdk.billingclient.request.PendingRequestState
import ru.rustore.sdk.core.exception.RuStoreException
import ru.rustore.sdk.core.exception.RuStoreUserUnauthorizedException

internal class PayInfoServiceConnection(
    private val forceRefresh: Boolean,
    private val applicationId: String,
    private val pendingRequestState: PendingRequestState,
    private val successCallback: (PayInfo) -> Unit,
    private val errorCallback: (Throwable) -> Unit,
) : ServiceConnection {

    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        val answer = try {
            data.writeInterfaceToken(DESCRIPTOR)
            data.writeString(applicationId)
            data.writeInt(if (forceRefresh) 1 else 0)
            service.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0)
            reply.readException()
            when (val code = reply.readInt()) {
                0 -> Result.success(PayInfo(reply.readString()!!, SandboxInfo(reply.readInt() != 0), reply.readString()!!))
                1001 -> Result.failure(RuStoreUserUnauthorizedException())
                else -> Result.failure(RuStoreException("${reply.readString()} ($code)"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        } finally {
            data.recycle()
            reply.recycle()
        }
        if (pendingRequestState.answer()) answer.fold(successCallback, errorCallback)
    }

    override fun onServiceDisconnected(name: ComponentName) {
        if (pendingRequestState.answer()) errorCallback(RuStoreException("RuStore pay info service disconnected"))
    }

    private companion object {
        const val DESCRIPTOR = "ru.vk.store.provider.payinfo.PayInfoProvider"
    }
}

internal class RemotePayTokenServiceConnection(
    private val forceRefresh: Boolean,
    private val applicationId: String,
    private val successCallback: (String) -> Unit,
    private val errorCallback: (Throwable) -> Unit,
) : ServiceConnection {
    private val pendingRequestState = PendingRequestState()

    /** The store app answers through this binder. */
    class PayTokenProviderCallbackImpl(val owner: RemotePayTokenServiceConnection) : PayTokenProviderCallbackStub()

    fun onPayToken(payToken: String) {
        if (pendingRequestState.answer()) successCallback(payToken)
    }

    fun onError(error: Throwable) {
        if (pendingRequestState.answer()) errorCallback(error)
    }

    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(DESCRIPTOR)
            data.writeString(applicationId)
            data.writeInt(if (forceRefresh) 1 else 0)
            data.writeStrongBinder(PayTokenProviderCallbackImpl(this))
            service.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0)
            reply.readException()
        } catch (e: Exception) {
            onError(e)
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override fun onServiceDisconnected(name: ComponentName) {
        onError(RuStoreException("RuStore pay token service disconnected"))
    }

    private companion object {
        const val DESCRIPTOR = "ru.vk.store.provider.paytoken.RemotePayTokenProvider"
    }
}
