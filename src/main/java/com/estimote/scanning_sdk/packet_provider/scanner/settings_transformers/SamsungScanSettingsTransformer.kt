/*
 * Turns any of the SDK's scan-settings types into an Android native ScanSettings object, acting as
 * a visitor so that each settings class dispatches to its own visit overload. Every overload reads
 * only the power mode and passes it to one shared helper. Two settings objects of different types
 * with the same mode therefore produce equivalent native settings. No other field of the settings
 * affects the result. The helper builds a new object on each call and keeps no state.
 */
package com.estimote.scanning_sdk.packet_provider.scanner.settings_transformers

import android.annotation.TargetApi
import android.os.Build
import android.bluetooth.le.ScanSettings as NativeScanSettings
import com.estimote.scanning_sdk.settings.ConnectivityScanSettings
import com.estimote.scanning_sdk.settings.EddystoneScanSettings
import com.estimote.scanning_sdk.settings.EstimoteLocationScanSettings
import com.estimote.scanning_sdk.settings.EstimoteMeshScanSettings
import com.estimote.scanning_sdk.settings.EstimoteScanSettings
import com.estimote.scanning_sdk.settings.EstimoteTelemetryScanSettings
import com.estimote.scanning_sdk.settings.IBeaconScanSettings
import com.estimote.scanning_sdk.settings.MirrorScanSettings
import com.estimote.scanning_sdk.settings.NearableScanSettings
import com.estimote.scanning_sdk.settings.ScanSettingsVisitor
import com.estimote.scanning_sdk.settings.UwbScanSettings

/**
 * The annotation only silences lint and adds no runtime check, so callers must run this on API 21
 * or later, where ScanSettings.Builder exists.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class SamsungScanSettingsTransformer : ScanSettingsVisitor<NativeScanSettings> {
    override fun visit(iBeaconScanSettings: IBeaconScanSettings): NativeScanSettings =
        getSettingsByPowerMode(iBeaconScanSettings.powerMode)

    override fun visit(eddystoneScanSettings: EddystoneScanSettings): NativeScanSettings =
        getSettingsByPowerMode(eddystoneScanSettings.powerMode)

    override fun visit(telemetryScanSettings: EstimoteTelemetryScanSettings): NativeScanSettings =
        getSettingsByPowerMode(telemetryScanSettings.powerMode)

    override fun visit(estimoteLocationScanSettings: EstimoteLocationScanSettings): NativeScanSettings =
        getSettingsByPowerMode(estimoteLocationScanSettings.powerMode)

    override fun visit(estimoteMeshScanSettings: EstimoteMeshScanSettings): NativeScanSettings =
        getSettingsByPowerMode(estimoteMeshScanSettings.powerMode)

    override fun visit(mirrorScanSettings: MirrorScanSettings): NativeScanSettings =
        getSettingsByPowerMode(mirrorScanSettings.powerMode)

    override fun visit(uwbScanSettings: UwbScanSettings): NativeScanSettings =
        getSettingsByPowerMode(uwbScanSettings.powerMode)

    override fun visit(nearableScanSettings: NearableScanSettings): NativeScanSettings =
        getSettingsByPowerMode(nearableScanSettings.powerMode)

    override fun visit(connectivityScanSettings: ConnectivityScanSettings): NativeScanSettings =
        getSettingsByPowerMode(connectivityScanSettings.powerMode)

    /**
     * The when covers all three modes exhaustively, so adding a value to ScanPowerMode stops this
     * from compiling until a branch is added.
     */
    private fun getSettingsByPowerMode(powerMode: EstimoteScanSettings.ScanPowerMode): NativeScanSettings =
        when (powerMode) {
            // A report delay of 0 delivers each result through the per-result callback as soon as
            // it is found.
            EstimoteScanSettings.ScanPowerMode.LOW_LATENCY ->
                NativeScanSettings.Builder().setReportDelay(0).setScanMode(NativeScanSettings.SCAN_MODE_LOW_LATENCY).build()
            // A delay of 1 millisecond is above zero, so the system batches results and delivers
            // them through the batch callback instead of one by one.
            EstimoteScanSettings.ScanPowerMode.BALANCED ->
                NativeScanSettings.Builder().setReportDelay(1).setScanMode(NativeScanSettings.SCAN_MODE_BALANCED).build()
            // Uses the same one-millisecond batching as BALANCED; only the scan mode differs,
            // giving up latency for lower power use.
            EstimoteScanSettings.ScanPowerMode.LOW_POWER ->
                NativeScanSettings.Builder().setReportDelay(1).setScanMode(NativeScanSettings.SCAN_MODE_LOW_POWER).build()
        }
}
