/*
 * Settings of an Estimote Mirror scan, which carries only the power mode.
 */
package com.estimote.scanning_sdk.settings

data class MirrorScanSettings(override val powerMode: EstimoteScanSettings.ScanPowerMode) : EstimoteScanSettings
