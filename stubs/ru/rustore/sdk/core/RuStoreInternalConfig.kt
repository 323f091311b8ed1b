/*
 * Stand-in for RuStore core's internal config (the module is not shipped with this project): the
 * SDK type is the wrapper's sdkName from the client config, or "native" without one.
 */
package ru.rustore.sdk.core.config

public class RuStoreInternalConfig private constructor(public val sdkType: SdkType) {

    public class SdkType(public val value: String)

    public companion object {
        public fun create(sdkName: String?): RuStoreInternalConfig =
            RuStoreInternalConfig(SdkType(sdkName?.takeIf { it.isNotBlank() } ?: "native"))
    }
}
