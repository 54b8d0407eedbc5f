/*
 * Settings of an Estimote telemetry scan, which carries only the power mode.
 */
package com.estimote.scanning_sdk.settings

data class EstimoteTelemetryScanSettings(override val powerMode: EstimoteScanSettings.ScanPowerMode) : EstimoteScanSettings
