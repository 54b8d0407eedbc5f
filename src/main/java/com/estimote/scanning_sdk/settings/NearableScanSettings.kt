/*
 * Settings of an Estimote Nearable scan, which carries only the power mode.
 */
package com.estimote.scanning_sdk.settings

data class NearableScanSettings(override val powerMode: EstimoteScanSettings.ScanPowerMode) : EstimoteScanSettings
