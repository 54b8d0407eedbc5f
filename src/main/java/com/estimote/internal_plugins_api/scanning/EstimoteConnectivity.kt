/*
 * An Estimote connectivity packet found by a SimpleEstimoteConnectivityScanLauncher scan. The
 * library reads no member of it: the caller's ScanUseCase finds the packet and hands it to the
 * launcher's packet callback, so the caller's own packet class implements this type.
 */
package com.estimote.internal_plugins_api.scanning

interface EstimoteConnectivity
