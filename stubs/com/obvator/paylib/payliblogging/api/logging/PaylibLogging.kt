/*
 * Stand-in for Paylib's logging API (not shipped with this project): Paylib's loggers, and the
 * external logger an application can hand in.
 */
package com.obvator.paylib.payliblogging.api.logging

public interface PaylibLogger {
    public fun d(throwable: Throwable? = null, message: () -> String?)
    public fun e(throwable: Throwable? = null, message: () -> String?)
    public fun i(throwable: Throwable? = null, message: () -> String?)
    public fun v(throwable: Throwable? = null, message: () -> String?)
    public fun w(throwable: Throwable? = null, message: () -> String?)
}

public interface PaylibLoggerFactory {
    public fun get(tag: String): PaylibLogger
}

public interface PaylibLoggingConfig {
    public fun isSandbox(): Boolean
}

public interface ExternalPaylibLogger {
    public fun d(e: Throwable?, message: () -> String?)
    public fun e(e: Throwable?, message: () -> String?)
    public fun i(e: Throwable?, message: () -> String?)
    public fun v(e: Throwable?, message: () -> String?)
    public fun w(e: Throwable?, message: () -> String?)
}

public interface ExternalPaylibLoggerFactory {
    public fun create(tag: String): ExternalPaylibLogger
}
