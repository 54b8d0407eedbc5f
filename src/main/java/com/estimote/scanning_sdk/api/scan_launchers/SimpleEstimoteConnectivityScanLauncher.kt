/*
 * Connects a connectivity ScanUseCase to BluetoothScanner's connectivity launcher interface
 * through BaseScanLauncher, defining only how ConnectivityScanSettings come from powerMode.
 */
package com.estimote.scanning_sdk.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteConnectivity
import com.estimote.scanning_sdk.api.use_cases.ScanUseCase
import com.estimote.scanning_sdk.settings.ConnectivityScanSettings

/**
 * The variant use case type accepts any use case that consumes a supertype of
 * ConnectivityScanSettings and produces a subtype of EstimoteConnectivity.
 */
class SimpleEstimoteConnectivityScanLauncher(
    useCase: ScanUseCase<
            in ConnectivityScanSettings, out EstimoteConnectivity
            >
) : BaseScanLauncher<ConnectivityScanSettings, EstimoteConnectivity, SimpleEstimoteConnectivityScanLauncher>(
    useCase = useCase
), BluetoothScanner.EstimoteConnectivityScanLauncher {

    override val buildSettings: SimpleEstimoteConnectivityScanLauncher.() -> ConnectivityScanSettings
        = { ConnectivityScanSettings(powerMode) }
}
