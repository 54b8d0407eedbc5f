/*
 * Settings of an Estimote Location scan, which carries only the power mode.
 */
package com.estimote.scanning_sdk.settings

data class EstimoteLocationScanSettings(override val powerMode: EstimoteScanSettings.ScanPowerMode) : EstimoteScanSettings
