/*
 * Fulfils the EstimoteScanner contract with a scan that completes at once and emits no results,
 * whatever settings are passed.
 */
package com.estimote.scanning_sdk.packet_provider.scanner

import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanner
import com.estimote.scanning_sdk.settings.EstimoteScanSettings
import io.reactivex.Observable

internal class DummyEstimoteScanner : EstimoteScanner {
    override fun scan(scanSettings: EstimoteScanSettings): Observable<EstimoteScanResult> =
        Observable.empty()
}
