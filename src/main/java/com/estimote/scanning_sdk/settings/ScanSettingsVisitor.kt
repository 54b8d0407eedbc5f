/*
 * Turns each kind of scan settings into a T, one visit per kind, so a transformer names every kind
 * it handles.
 */
package com.estimote.scanning_sdk.settings

interface ScanSettingsVisitor<T> {
    fun visit(iBeaconScanSettings: IBeaconScanSettings): T
    fun visit(eddystoneScanSettings: EddystoneScanSettings): T
    fun visit(telemetryScanSettings: EstimoteTelemetryScanSettings): T
    fun visit(estimoteLocationScanSettings: EstimoteLocationScanSettings): T
    fun visit(estimoteMeshScanSettings: EstimoteMeshScanSettings): T
    fun visit(mirrorScanSettings: MirrorScanSettings): T
    fun visit(uwbScanSettings: UwbScanSettings): T
    fun visit(nearableScanSettings: NearableScanSettings): T
    fun visit(connectivityScanSettings: ConnectivityScanSettings): T
}
