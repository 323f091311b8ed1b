/*
 * Runs work on an Executor and exposes it as a Task completed through a TaskResultProvider.
 * executeTask stores the block's return value, while executeCallbackTask hands the provider to the
 * block, which sets the result itself. In both, a thrown exception becomes the task's failure, and
 * cancelling the Task cancels the future with interruption.
 */
package ru.rustore.sdk.executor

import java.util.concurrent.Future
import ru.rustore.sdk.core.tasks.OnCompleteListener
import ru.rustore.sdk.core.tasks.Task
import ru.rustore.sdk.core.tasks.TaskResultProvider

private fun <R> addOnFinishListener(onFinishBlock: (Throwable?) -> Unit, task: Task<R>) {
    task.addOnCompleteListener(object : OnCompleteListener<R> {
        // The optional finish listener receives the throwable on failure and null on success.
        override fun onFailure(throwable: Throwable) = onFinishBlock(throwable)

        override fun onSuccess(result: R) = onFinishBlock(null)
    })
}

internal fun <R> Executor.executeCallbackTask(
    onFinishBlock: ((throwable: Throwable?) -> Unit)? = null,
    block: (result: TaskResultProvider<R>) -> Unit,
): Task<R> {
    val taskResultProvider = TaskResultProvider<R>()

    // The cancel lambda captures this variable, which is assigned only after execute returns.
    var future: Future<Unit>? = null

    // Cancelling the task interrupts the running job
    val task = Task<R>(taskResultProvider) {
        future?.cancel(true)
    }

    onFinishBlock?.let { addOnFinishListener(onFinishBlock, task) }

    future = execute {
        kotlin.runCatching {
            block(taskResultProvider)
        }.onFailure {
            // Only failures are recorded here; on success the block must call setTaskResult itself
            // or the task stays incomplete.
            taskResultProvider.setTaskResult(it)
        }
    }

    return task
}

internal fun <R> Executor.executeTask(
    onFinishBlock: ((throwable: Throwable?) -> Unit)? = null,
    block: () -> R,
): Task<R> {
    val taskResultProvider = TaskResultProvider<R>()

    var future: Future<Unit>? = null

    // Cancelling the task interrupts the running job
    val task = Task<R>(taskResultProvider) {
        future?.cancel(true)
    }

    onFinishBlock?.let { addOnFinishListener(onFinishBlock, task) }

    future = execute {
        kotlin.runCatching {
            // The return value becomes the result, and any exception falls through to onFailure
            // below.
            taskResultProvider.setTaskResult(block())
        }.onFailure {
            taskResultProvider.setTaskResult(it)
        }
    }

    return task
}
