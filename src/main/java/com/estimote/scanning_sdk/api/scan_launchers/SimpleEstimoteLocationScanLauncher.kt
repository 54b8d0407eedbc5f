/*
 * Binds an Estimote Location ScanUseCase to BluetoothScanner's location launcher interface, with
 * BaseScanLauncher doing the work and this class supplying the settings factory.
 */
package com.estimote.scanning_sdk.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteLocation
import com.estimote.scanning_sdk.api.use_cases.ScanUseCase
import com.estimote.scanning_sdk.settings.EstimoteLocationScanSettings

/**
 * Passing its own type as BaseScanLauncher's last type argument lets buildSettings take this
 * concrete launcher as its receiver.
 */
class SimpleEstimoteLocationScanLauncher(
    useCase: ScanUseCase<
            in EstimoteLocationScanSettings, out EstimoteLocation
            >
) : BaseScanLauncher<EstimoteLocationScanSettings, EstimoteLocation, SimpleEstimoteLocationScanLauncher>(
    useCase = useCase
), BluetoothScanner.EstimoteLocationScanLauncher {

    override val buildSettings: SimpleEstimoteLocationScanLauncher.() -> EstimoteLocationScanSettings
        = { EstimoteLocationScanSettings(powerMode) }
}
