/*
 * Settings of an Estimote UWB scan, which carries only the power mode.
 */
package com.estimote.scanning_sdk.settings

data class UwbScanSettings(override val powerMode: EstimoteScanSettings.ScanPowerMode) : EstimoteScanSettings
