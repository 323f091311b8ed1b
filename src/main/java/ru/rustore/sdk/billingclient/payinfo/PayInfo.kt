package ru.rustore.sdk.billingclient.payinfo

/**
 * Bundles the pay token with sandbox settings and the backend base URL.
 */
public data class PayInfo(
    /**
     * Pay token
     */
    public val payToken: String,
    /**
     * Sandbox info
     */
    public val sandboxInfo: SandboxInfo,
    /**
     * Backend API url
     */
    public val backendBaseUrl: String
)
