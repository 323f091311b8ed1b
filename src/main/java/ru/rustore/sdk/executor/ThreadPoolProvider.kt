/*
 * Builds a pool with three core threads and no practical upper bound, trimming idle extras after
 * ten seconds. SynchronousQueue queues nothing, so each task gets a free or new thread.
 */
package ru.rustore.sdk.executor

import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

internal object ThreadPoolProvider : () -> ThreadPoolExecutor {
    override fun invoke(): ThreadPoolExecutor {
        return ThreadPoolExecutor(
            3,
            Int.MAX_VALUE,
            10L,
            TimeUnit.SECONDS,
            SynchronousQueue()
        )
    }
}
