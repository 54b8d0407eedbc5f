/*
 * Settings of an Estimote connectivity scan, which carries only the power mode.
 */
package com.estimote.scanning_sdk.settings

data class ConnectivityScanSettings(override val powerMode: EstimoteScanSettings.ScanPowerMode) : EstimoteScanSettings
