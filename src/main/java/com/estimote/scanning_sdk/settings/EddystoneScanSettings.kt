/*
 * Settings of an Eddystone-UID scan, which carries only the power mode.
 */
package com.estimote.scanning_sdk.settings

data class EddystoneScanSettings(override val powerMode: EstimoteScanSettings.ScanPowerMode) : EstimoteScanSettings
