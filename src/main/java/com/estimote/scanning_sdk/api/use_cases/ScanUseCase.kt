/*
 * Runs one scan for a launcher: the caller of the library supplies it. run receives the settings
 * the launcher built and the launcher's two callbacks, hands every packet found to onPacketFound
 * and any failure to onErrorOccurred, and returns the handler that stops the scan.
 */
package com.estimote.scanning_sdk.api.use_cases

interface ScanUseCase<SETTINGS, PACKET> {
    fun run(settings: SETTINGS,
            onPacketFound: (PACKET) -> Unit,
            onErrorOccurred: (Throwable) -> Unit): RxScanHandler
}
