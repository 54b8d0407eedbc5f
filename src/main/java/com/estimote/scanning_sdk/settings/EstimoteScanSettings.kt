/*
 * Settings of one scan. Every kind of scan carries a power mode, which trades how quickly packets
 * are reported against battery use; ScanSettingsVisitor turns each kind into platform settings.
 */
package com.estimote.scanning_sdk.settings

interface EstimoteScanSettings {

    val powerMode: ScanPowerMode

    enum class ScanPowerMode {
        LOW_POWER,
        BALANCED,
        LOW_LATENCY
    }
}
