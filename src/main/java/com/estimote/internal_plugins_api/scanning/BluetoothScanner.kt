/*
 * Groups the launcher interfaces of a Bluetooth scan. A launcher collects the power mode and the
 * two callbacks through chained with-calls, and start begins the scan and returns a ScanHandler
 * whose stop ends it. Each packet kind has its own launcher interface; the beacon one adds UUID,
 * major and minor filters.
 */
package com.estimote.internal_plugins_api.scanning

import java.util.UUID

interface BluetoothScanner {

    interface ScanHandler {
        fun stop()
    }

    interface ScanLauncher<T> {
        fun withLowPowerMode(): ScanLauncher<T>
        fun withBalancedPowerMode(): ScanLauncher<T>
        fun withLowLatencyPowerMode(): ScanLauncher<T>
        fun withOnPacketFoundAction(onPacketFound: (T) -> Unit): ScanLauncher<T>
        fun withOnScanErrorAction(onErrorOccurred: (Throwable) -> Unit): ScanLauncher<T>
        fun start(): ScanHandler
    }

    interface BeaconScanLauncher : ScanLauncher<Beacon> {
        fun withUuid(uuid: UUID): BeaconScanLauncher
        fun withMajor(major: Short): BeaconScanLauncher
        fun withMinor(minor: Short): BeaconScanLauncher
    }

    interface EddystoneUidScanLauncher : ScanLauncher<EddystoneUid>

    interface EstimoteConnectivityScanLauncher : ScanLauncher<EstimoteConnectivity>

    interface EstimoteLocationScanLauncher : ScanLauncher<EstimoteLocation>

    interface EstimoteMeshScanLauncher : ScanLauncher<EstimoteMesh>

    interface EstimoteNearablesScanLauncher : ScanLauncher<EstimoteNearable>
}
