/*
 * Collects scan options through chained with-calls that change this launcher and return it. start
 * then turns that state into settings and passes them, together with the two callbacks, to the
 * scan use case. Subclasses add their own options and supply buildSettings, which reads the
 * launcher's fields.
 */
package com.estimote.scanning_sdk.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.scanning_sdk.api.use_cases.RxScanHandler
import com.estimote.scanning_sdk.api.use_cases.ScanUseCase
import com.estimote.scanning_sdk.settings.EstimoteScanSettings

abstract class BaseScanLauncher<SETTINGS_TYPE, PACKET_TYPE, LAUNCHER : BaseScanLauncher<SETTINGS_TYPE, PACKET_TYPE, LAUNCHER>>(

    useCase: ScanUseCase<in SETTINGS_TYPE, out PACKET_TYPE>

) : BluetoothScanner.ScanLauncher<PACKET_TYPE> {

    /**
     * The unchecked cast drops the in/out variance so run can be called with the exact type
     * parameters; settings only come from buildSettings and packets only go to onPacketFound.
     */
    internal val scanUseCase: ScanUseCase<SETTINGS_TYPE, PACKET_TYPE> = useCase as ScanUseCase<SETTINGS_TYPE, PACKET_TYPE>

    internal var onErrorOccurred: (Throwable) -> Unit = {}
    internal var onPacketFound: (PACKET_TYPE) -> Unit = {}

    /**
     * BALANCED is used when no power-mode method is called; the last such call wins.
     */
    internal var powerMode: EstimoteScanSettings.ScanPowerMode = EstimoteScanSettings.ScanPowerMode.BALANCED

    override fun withLowPowerMode() = this.also { powerMode = EstimoteScanSettings.ScanPowerMode.LOW_POWER }
    override fun withBalancedPowerMode() = this.also { powerMode = EstimoteScanSettings.ScanPowerMode.BALANCED }
    override fun withLowLatencyPowerMode() = this.also { powerMode = EstimoteScanSettings.ScanPowerMode.LOW_LATENCY }

    override fun withOnPacketFoundAction(onPacketFound: (PACKET_TYPE) -> Unit) = this.also { this.onPacketFound = onPacketFound }

    override fun withOnScanErrorAction(onErrorOccurred: (Throwable) -> Unit) = this.also { this.onErrorOccurred = onErrorOccurred }

    abstract val buildSettings: (LAUNCHER) -> SETTINGS_TYPE

    /**
     * The cast to LAUNCHER relies on each subclass naming itself as LAUNCHER. Settings and
     * callbacks are read once here, so with-calls made after start do not affect that scan.
     */
    override fun start(): RxScanHandler = scanUseCase.run((buildSettings(this as LAUNCHER)), onPacketFound, onErrorOccurred)
}
