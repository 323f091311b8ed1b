/*
 * Stand-in for RuStore core's tasks (the module is not shipped with this project): a Task gets its
 * result once through its TaskResultProvider and hands it to the listeners added before or after,
 * on the thread that completes it; await blocks until then.
 */
package ru.rustore.sdk.core.tasks

import java.util.concurrent.CountDownLatch

public interface OnCompleteListener<R> {
    public fun onFailure(throwable: Throwable)

    public fun onSuccess(result: R)
}

public fun interface OnSuccessListener<R> {
    public fun onSuccess(result: R)
}

public fun interface OnFailureListener {
    public fun onFailure(throwable: Throwable)
}

public class TaskResultProvider<R> {
    private val done = CountDownLatch(1)
    private val listeners = mutableListOf<OnCompleteListener<R>>()
    private var result: Result<R>? = null

    public fun setTaskResult(value: R): Unit = complete(Result.success(value))

    public fun setTaskResult(error: Throwable): Unit = complete(Result.failure(error))

    private fun complete(value: Result<R>) {
        val toNotify = synchronized(this) {
            if (result != null) return
            result = value
            listeners.toList().also { listeners.clear() }
        }
        done.countDown()
        toNotify.forEach { notify(it, value) }
    }

    internal fun listen(listener: OnCompleteListener<R>) {
        val known = synchronized(this) {
            result ?: run { listeners.add(listener); return }
        }
        notify(listener, known)
    }

    internal fun await(): R {
        done.await()
        return result!!.getOrThrow()
    }

    private fun notify(listener: OnCompleteListener<R>, value: Result<R>) {
        value.fold(listener::onSuccess, listener::onFailure)
    }
}

/** onCancel is how the running job is stopped; nothing here cancels a task. */
public class Task<R>(
    private val provider: TaskResultProvider<R>,
    @Suppress("UNUSED_PARAMETER") onCancel: () -> Unit,
) {
    public fun addOnCompleteListener(listener: OnCompleteListener<R>): Task<R> = apply { provider.listen(listener) }

    public fun addOnSuccessListener(listener: OnSuccessListener<R>): Task<R> = addOnCompleteListener(object : OnCompleteListener<R> {
        override fun onFailure(throwable: Throwable) = Unit

        override fun onSuccess(result: R) = listener.onSuccess(result)
    })

    public fun addOnFailureListener(listener: OnFailureListener): Task<R> = addOnCompleteListener(object : OnCompleteListener<R> {
        override fun onFailure(throwable: Throwable) = listener.onFailure(throwable)

        override fun onSuccess(result: R) = Unit
    })

    /** Blocks the calling thread until the task is done; a failure is thrown. */
    public fun await(): R = provider.await()
}
