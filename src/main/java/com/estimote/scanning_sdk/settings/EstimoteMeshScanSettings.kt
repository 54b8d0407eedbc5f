/*
 * Settings of an Estimote mesh scan, which carries only the power mode.
 */
package com.estimote.scanning_sdk.settings

data class EstimoteMeshScanSettings(override val powerMode: EstimoteScanSettings.ScanPowerMode) : EstimoteScanSettings
