/*
 * Connects an Eddystone UID ScanUseCase to BluetoothScanner's launcher interface through
 * BaseScanLauncher, adding only how scan settings are built.
 */
package com.estimote.scanning_sdk.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EddystoneUid
import com.estimote.scanning_sdk.api.use_cases.ScanUseCase
import com.estimote.scanning_sdk.settings.EddystoneScanSettings

class SimpleEddystoneUidScanLauncher(
    useCase: ScanUseCase<
            in EddystoneScanSettings, out EddystoneUid
            >
) : BaseScanLauncher<EddystoneScanSettings, EddystoneUid, SimpleEddystoneUidScanLauncher>(
    useCase = useCase
), BluetoothScanner.EddystoneUidScanLauncher {

    /**
     * Runs with the launcher as receiver, so powerMode is read each time the lambda is invoked
     * rather than fixed at construction.
     */
    override val buildSettings: SimpleEddystoneUidScanLauncher.() -> EddystoneScanSettings
        = { EddystoneScanSettings(powerMode) }
}
