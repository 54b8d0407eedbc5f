/*
 * Handle of a running scan that holds the scan's Rx subscription; stop disposes it, which ends the
 * scan and its callbacks.
 */
package com.estimote.scanning_sdk.api.use_cases

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import io.reactivex.disposables.Disposable

class RxScanHandler(private val scanDisposable: Disposable) : BluetoothScanner.ScanHandler {

    override fun stop() = scanDisposable.dispose()
}
