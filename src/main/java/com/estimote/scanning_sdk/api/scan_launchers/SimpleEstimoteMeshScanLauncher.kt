/*
 * Binds a mesh ScanUseCase to BluetoothScanner's mesh launcher interface, with only settings
 * construction defined here on top of BaseScanLauncher.
 */
package com.estimote.scanning_sdk.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteMesh
import com.estimote.scanning_sdk.api.use_cases.ScanUseCase
import com.estimote.scanning_sdk.settings.EstimoteMeshScanSettings

class SimpleEstimoteMeshScanLauncher(
    usecase: ScanUseCase<
            in EstimoteMeshScanSettings, out EstimoteMesh
            >
) : BaseScanLauncher<EstimoteMeshScanSettings, EstimoteMesh, SimpleEstimoteMeshScanLauncher>(
    useCase = usecase
), BluetoothScanner.EstimoteMeshScanLauncher {

    /**
     * Each invocation builds a new EstimoteMeshScanSettings from the powerMode value the launcher
     * holds at that moment.
     */
    override val buildSettings: SimpleEstimoteMeshScanLauncher.() -> EstimoteMeshScanSettings
            = { EstimoteMeshScanSettings(powerMode) }
}
