/*
 * Settings of an iBeacon scan: the power mode and optional UUID, major and minor filters, where a
 * null filter matches every beacon.
 */
package com.estimote.scanning_sdk.settings

import java.util.UUID

data class IBeaconScanSettings(
        override val powerMode: EstimoteScanSettings.ScanPowerMode,
        val uuid: UUID?,
        val major: Short?,
        val minor: Short?
) : EstimoteScanSettings
