/*
 * Exposes a nearable ScanUseCase through BluetoothScanner's EstimoteNearablesScanLauncher
 * interface, reusing BaseScanLauncher and defining only how NearableScanSettings are built.
 */
package com.estimote.scanning_sdk.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteNearable
import com.estimote.scanning_sdk.api.use_cases.ScanUseCase
import com.estimote.scanning_sdk.settings.NearableScanSettings

class SimpleEstimoteNearableScanLauncher(
    useCase: ScanUseCase<
            in NearableScanSettings, out EstimoteNearable
            >
) : BaseScanLauncher<NearableScanSettings, EstimoteNearable, SimpleEstimoteNearableScanLauncher>(
    useCase = useCase
), BluetoothScanner.EstimoteNearablesScanLauncher {

    /**
     * Because the lambda has the launcher as receiver, powerMode resolves against the instance it
     * is invoked on and takes the value held at that time.
     */
    override val buildSettings: SimpleEstimoteNearableScanLauncher.() -> NearableScanSettings =
        {
            NearableScanSettings(powerMode)
        }
}
