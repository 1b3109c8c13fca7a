package com.velrivel.android.consumer.helper

import com.alronex.fis.sdk.FisSdk

/**
 * The FIS card-entry SDK's settings for Vantiv/Acculynk EBT payments: the merchant's token-service credentials,
 * set from the payment type's service-provider configuration (sdk_config), and the popover's configuration
 * for a balance check or a charge.
 */
object FISHelper {
    enum class VantivAcculynk { BALANCE, CHARGE }

    private var merchantIdentifier: String? = null
    private var sharedKey: String? = null
    private var outputTokenProviderProfileId: String? = null
    private var tmsBaseUrl: String? = null

    /**
     * All four credentials are replaced together; a later call overwrites every earlier value.
     */
    fun ClientConfig(merchantIdentifier: String, sharedKey: String, outputTokenProviderProfileId: String, tmsBaseUrl: String) {
        this.merchantIdentifier = merchantIdentifier
        this.sharedKey = sharedKey
        this.outputTokenProviderProfileId = outputTokenProviderProfileId
        this.tmsBaseUrl = tmsBaseUrl
    }

    /**
     * True only when all four credentials are set and non-empty. getConfiguration still builds a
     * configuration when this is false, with an empty value for each unset credential.
     */
    fun configurationCheck(): Boolean =
        !merchantIdentifier.isNullOrEmpty() && !sharedKey.isNullOrEmpty() && !outputTokenProviderProfileId.isNullOrEmpty() && !tmsBaseUrl.isNullOrEmpty()

    /** A balance check and a charge both ask for the card and its PIN. */
    fun getConfiguration(type: VantivAcculynk): FisSdk.Configuration =
        FisSdk.Configuration(merchantIdentifier ?: "", sharedKey ?: "", outputTokenProviderProfileId ?: "", tmsBaseUrl ?: "", requirePin = true)
}
