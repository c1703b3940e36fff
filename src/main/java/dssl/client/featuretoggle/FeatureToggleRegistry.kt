/*
 * Reads boolean feature switches from Firebase Remote Config by key. Each call asks the shared
 * instance, so it returns whatever config was last activated, and a key with no value reads as
 * false.
 */
package dssl.client.featuretoggle

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Feature switches, read from remote config; the app gives their values (TrassirApp).
 */
object FeatureToggleRegistry {

    const val H265_ENABLED = "h265_enabled"
    const val MONEY_OPERATIONS_PERMITTED = "money_operations_permitted"
    const val EXPORT_PROMOTING_ENABLED = "export_promoting_enabled"
    const val REGISTRATION_ENABLED = "registration_enabled"

    /**
     * A getter rather than a stored value, so the instance is looked up on every read.
     */
    private val config: FirebaseRemoteConfig
        get() = FirebaseRemoteConfig.getInstance()

    @JvmStatic
    fun isH265Enabled(): Boolean = config.getBoolean(H265_ENABLED)

    @JvmStatic
    fun isMoneyOperationsPermitted(): Boolean = config.getBoolean(MONEY_OPERATIONS_PERMITTED)

    @JvmStatic
    fun isExportPromotingEnabled(): Boolean = config.getBoolean(EXPORT_PROMOTING_ENABLED)

    @JvmStatic
    fun isRegistrationEnabled(): Boolean = config.getBoolean(REGISTRATION_ENABLED)
}
