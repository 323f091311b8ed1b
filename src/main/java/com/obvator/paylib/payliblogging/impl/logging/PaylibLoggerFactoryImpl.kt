/*
 * Builds a logger for a tag by pairing the shared logging config with an external logger made for
 * that tag.
 */
package com.obvator.paylib.payliblogging.impl.logging

import com.obvator.paylib.payliblogging.api.logging.ExternalPaylibLoggerFactory
import com.obvator.paylib.payliblogging.api.logging.PaylibLogger
import com.obvator.paylib.payliblogging.api.logging.PaylibLoggerFactory
import com.obvator.paylib.payliblogging.api.logging.PaylibLoggingConfig
import javax.inject.Inject

internal class PaylibLoggerFactoryImpl @Inject constructor(
    private val externalFactory: ExternalPaylibLoggerFactory?,
    private val config: PaylibLoggingConfig?
) : PaylibLoggerFactory {

    /**
     * Each call creates a new logger; with no external factory the logger wraps null and drops
     * every message.
     */
    override fun get(tag: String): PaylibLogger =
        PaylibLoggerImpl(
            config,
            externalFactory?.create(tag)
        )
}
