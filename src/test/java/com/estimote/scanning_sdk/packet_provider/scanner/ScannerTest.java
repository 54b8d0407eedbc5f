/*
 * Checks how SamsungScanSettingsTransformer maps each kind of scan settings to Android's native
 * ScanSettings, and that DummyEstimoteScanner's scan completes with nothing emitted. assertNative
 * compares just the scan mode and report delay of each result.
 */
package com.estimote.scanning_sdk.packet_provider.scanner;

import static com.estimote.scanning_sdk.settings.EstimoteScanSettings.ScanPowerMode.BALANCED;
import static com.estimote.scanning_sdk.settings.EstimoteScanSettings.ScanPowerMode.LOW_LATENCY;
import static com.estimote.scanning_sdk.settings.EstimoteScanSettings.ScanPowerMode.LOW_POWER;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.bluetooth.le.ScanSettings;

import com.estimote.scanning_sdk.packet_provider.scanner.settings_transformers.SamsungScanSettingsTransformer;
import com.estimote.scanning_sdk.settings.ConnectivityScanSettings;
import com.estimote.scanning_sdk.settings.EddystoneScanSettings;
import com.estimote.scanning_sdk.settings.EstimoteLocationScanSettings;
import com.estimote.scanning_sdk.settings.EstimoteMeshScanSettings;
import com.estimote.scanning_sdk.settings.EstimoteTelemetryScanSettings;
import com.estimote.scanning_sdk.settings.IBeaconScanSettings;
import com.estimote.scanning_sdk.settings.MirrorScanSettings;
import com.estimote.scanning_sdk.settings.NearableScanSettings;
import com.estimote.scanning_sdk.settings.UwbScanSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// a library test: a plain Application hosts it, not the app's
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScannerTest {

    /**
     * Only the scan mode and report delay are compared; other native fields go unchecked.
     */
    private static void assertNative(int scanMode, long reportDelay, ScanSettings settings) {
        assertEquals(scanMode, settings.getScanMode());
        assertEquals(reportDelay, settings.getReportDelayMillis());
    }

    @Test
    public void samsungTransformerMapsEachSettingsKindByPowerMode() {
        SamsungScanSettingsTransformer transformer = new SamsungScanSettingsTransformer();
        int latency = ScanSettings.SCAN_MODE_LOW_LATENCY;
        int balanced = ScanSettings.SCAN_MODE_BALANCED;
        int lowPower = ScanSettings.SCAN_MODE_LOW_POWER;
        // Across all nine kinds, the mode maps one to one: LOW_LATENCY to SCAN_MODE_LOW_LATENCY,
        // BALANCED to SCAN_MODE_BALANCED and LOW_POWER to SCAN_MODE_LOW_POWER. The report delay
        // depends only on the mode, whatever the kind. For example, IBeacon at LOW_LATENCY gets 0
        // ms, while Eddystone at BALANCED and Telemetry at LOW_POWER both get 1 ms.
        assertNative(latency, 0, transformer.visit(new IBeaconScanSettings(LOW_LATENCY, null, null, null)));
        assertNative(balanced, 1, transformer.visit(new EddystoneScanSettings(BALANCED)));
        assertNative(lowPower, 1, transformer.visit(new EstimoteTelemetryScanSettings(LOW_POWER)));
        assertNative(lowPower, 1, transformer.visit(new EstimoteLocationScanSettings(LOW_POWER)));
        assertNative(latency, 0, transformer.visit(new EstimoteMeshScanSettings(LOW_LATENCY)));
        assertNative(balanced, 1, transformer.visit(new MirrorScanSettings(BALANCED)));
        assertNative(latency, 0, transformer.visit(new UwbScanSettings(LOW_LATENCY)));
        assertNative(balanced, 1, transformer.visit(new NearableScanSettings(BALANCED)));
        assertNative(lowPower, 1, transformer.visit(new ConnectivityScanSettings(LOW_POWER)));
    }

    @Test
    public void dummyScannerCompletesWithoutResults() {
        // assertResult with no values passes only when the scan completes with no emissions and no
        // error.
        new DummyEstimoteScanner().scan(new EstimoteMeshScanSettings(BALANCED)).test().assertResult();
    }
}
