/*
 * Stand-in for the executor of RuStore's executor module (the class is not shipped with this
 * project): runs each job on the pool that ThreadPoolProvider makes.
 */
package ru.rustore.sdk.executor

import java.util.concurrent.Callable
import java.util.concurrent.Future

internal class Executor {
    private val pool = ThreadPoolProvider()

    fun execute(job: () -> Unit): Future<Unit> = pool.submit(Callable { job() })
}
