/*
 * Scans for packets with the given settings and emits the raw results as they are found.
 */
package com.estimote.scanning_sdk.packet_provider.use_cases

import com.estimote.scanning_sdk.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_sdk.settings.EstimoteScanSettings
import io.reactivex.Observable

internal interface EstimoteScanner {
    fun scan(scanSettings: EstimoteScanSettings): Observable<EstimoteScanResult>
}
