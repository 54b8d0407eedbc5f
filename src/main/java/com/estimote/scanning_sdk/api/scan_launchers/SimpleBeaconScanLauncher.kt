/*
 * Adds optional UUID, major and minor filters to the base launcher. When start runs, buildSettings
 * packs them with the power mode into IBeaconScanSettings.
 */
package com.estimote.scanning_sdk.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.Beacon
import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.scanning_sdk.api.use_cases.ScanUseCase
import com.estimote.scanning_sdk.settings.IBeaconScanSettings
import java.util.UUID

class SimpleBeaconScanLauncher(useCase: ScanUseCase<in IBeaconScanSettings, out Beacon>) :

        BaseScanLauncher<IBeaconScanSettings, Beacon, SimpleBeaconScanLauncher>(useCase),

        BluetoothScanner.BeaconScanLauncher {

    /**
     * Stays null until the matching with-call; unset filters reach IBeaconScanSettings as null.
     */
    internal var uuid: UUID? = null
    internal var major: Short? = null
    internal var minor: Short? = null

    override fun withUuid(uuid: UUID) = this.also { this.uuid = uuid }
    override fun withMajor(major: Short) = this.also { this.major = major }
    override fun withMinor(minor: Short) = this.also { this.minor = minor }

    /**
     * Declared as a property so the base start can call it with this launcher, cast to
     * SimpleBeaconScanLauncher, and read its filter fields.
     */
    override val buildSettings: (SimpleBeaconScanLauncher) -> IBeaconScanSettings =
            { IBeaconScanSettings(it.powerMode, it.uuid, it.major, it.minor) }
}
