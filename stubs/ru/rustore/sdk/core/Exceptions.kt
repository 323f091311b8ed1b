/*
 * Stand-in for RuStore's core SDK module (not shipped with this project): exceptions, the feature
 * availability result and the internal config, with only the members the billing client uses.
 */
package ru.rustore.sdk.core.exception

public open class RuStoreException(message: String) : RuntimeException(message)

public class RuStoreNotInstalledException : RuStoreException("RuStore is not installed")

public class RuStoreOutdatedException : RuStoreException("RuStore is outdated")

public class RuStoreUserUnauthorizedException : RuStoreException("RuStore user is not authorized")

public class RuStoreUserBannedException : RuStoreException("RuStore user is banned")

public class RuStoreApplicationBannedException : RuStoreException("Application is banned in RuStore")
