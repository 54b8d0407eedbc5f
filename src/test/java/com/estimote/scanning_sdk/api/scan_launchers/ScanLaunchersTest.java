/*
 * Checks that each simple scan launcher gathers a power mode, filters and callbacks, and on start
 * hands them to the ScanUseCase it was built with, returning that use case's handler.
 * RecordingUseCase counts run calls and keeps the last arguments. assertStartHands sets fresh
 * callbacks, starts the launcher once and compares what was kept: the settings by equals, and the
 * callbacks and handler by identity. The tests cover the iBeacon launcher's UUID, major and minor
 * filters, its BALANCED default and the last power-mode call winning, then five other packet
 * launchers.
 */
package com.estimote.scanning_sdk.api.scan_launchers;

import static com.estimote.scanning_sdk.settings.EstimoteScanSettings.ScanPowerMode.BALANCED;
import static com.estimote.scanning_sdk.settings.EstimoteScanSettings.ScanPowerMode.LOW_LATENCY;
import static com.estimote.scanning_sdk.settings.EstimoteScanSettings.ScanPowerMode.LOW_POWER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.estimote.internal_plugins_api.scanning.Beacon;
import com.estimote.scanning_sdk.api.use_cases.RxScanHandler;
import com.estimote.scanning_sdk.api.use_cases.ScanUseCase;
import com.estimote.scanning_sdk.settings.ConnectivityScanSettings;
import com.estimote.scanning_sdk.settings.EddystoneScanSettings;
import com.estimote.scanning_sdk.settings.EstimoteLocationScanSettings;
import com.estimote.scanning_sdk.settings.EstimoteMeshScanSettings;
import com.estimote.scanning_sdk.settings.IBeaconScanSettings;
import com.estimote.scanning_sdk.settings.NearableScanSettings;

import java.util.UUID;

import io.reactivex.disposables.Disposables;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// a library test: a plain Application hosts it, not the app's
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScanLaunchersTest {

    /** A caller's use case that keeps what run is handed. */
    static class RecordingUseCase<S, P> implements ScanUseCase<S, P> {
        /**
         * One handler, made up front and returned from every run, so assertSame can prove start
         * returns exactly what run returned.
         */
        final RxScanHandler handler = new RxScanHandler(Disposables.empty());
        /**
         * Counts run calls; each start is expected to make exactly one.
         */
        int runs;
        S settings;
        Function1<? super P, Unit> onPacketFound;
        Function1<? super Throwable, Unit> onErrorOccurred;

        @Override
        public RxScanHandler run(S settings, Function1<? super P, Unit> onPacketFound,
                                 Function1<? super Throwable, Unit> onErrorOccurred) {
            // Each call overwrites the kept arguments, so only the last run is visible and runs
            // tells whether there were more.
            runs++;
            this.settings = settings;
            this.onPacketFound = onPacketFound;
            this.onErrorOccurred = onErrorOccurred;
            return handler;
        }
    }

    /** Sets both callbacks, starts, and checks that the use case ran once with them and the settings. */
    private static <S, P> void assertStartHands(BaseScanLauncher<S, P, ?> launcher, RecordingUseCase<S, P> useCase,
                                                S expectedSettings) {
        // New lambdas on each call, so the identity checks below prove the launcher passes on the
        // very objects it was given rather than wrapping them.
        Function1<P, Unit> onPacketFound = packet -> Unit.INSTANCE;
        Function1<Throwable, Unit> onErrorOccurred = error -> Unit.INSTANCE;
        // The results of the with-calls are ignored, so this relies on the calls changing the
        // launcher itself before start reads them.
        launcher.withOnPacketFoundAction(onPacketFound).withOnScanErrorAction(onErrorOccurred);
        assertSame(useCase.handler, launcher.start());
        assertEquals(1, useCase.runs);
        // Settings are compared by equals, so callers build a fresh expected object with the same
        // mode and filters.
        assertEquals(expectedSettings, useCase.settings);
        assertSame(onPacketFound, useCase.onPacketFound);
        assertSame(onErrorOccurred, useCase.onErrorOccurred);
    }

    @Test
    public void beaconLauncherHandsPowerModeFiltersAndCallbacks() {
        RecordingUseCase<IBeaconScanSettings, Beacon> useCase = new RecordingUseCase<>();
        UUID uuid = UUID.fromString("b9407f30-f5f8-466e-aff9-25556b57fe6d");
        // The filter values reach the settings unchanged: major 100 and minor -2 are expected as
        // given, so a negative short passes through as is.
        SimpleBeaconScanLauncher launcher = new SimpleBeaconScanLauncher(useCase)
                .withUuid(uuid).withMajor((short) 100).withMinor((short) -2);
        launcher.withLowPowerMode();
        assertStartHands(launcher, useCase, new IBeaconScanSettings(LOW_POWER, uuid, (short) 100, (short) -2));
    }

    @Test
    public void powerModeDefaultsToBalancedFiltersToNullAndTheLastModeCallWins() {
        RecordingUseCase<IBeaconScanSettings, Beacon> unset = new RecordingUseCase<>();
        // With no power-mode call the settings carry BALANCED, and with no filter calls the uuid,
        // major and minor are all null.
        assertStartHands(new SimpleBeaconScanLauncher(unset), unset, new IBeaconScanSettings(BALANCED, null, null, null));

        RecordingUseCase<IBeaconScanSettings, Beacon> twice = new RecordingUseCase<>();
        SimpleBeaconScanLauncher launcher = new SimpleBeaconScanLauncher(twice).withMajor((short) 1);
        // Low latency and then low power: the later call replaces the earlier one, so LOW_POWER is
        // expected, while the major set before still holds.
        launcher.withLowLatencyPowerMode().withLowPowerMode();
        assertStartHands(launcher, twice, new IBeaconScanSettings(LOW_POWER, null, (short) 1, null));
    }

    @Test
    public void packetLaunchersHandTheirOwnSettingsAndCallbacks() {
        // The packet launchers take only a power mode, so each expected settings object is built
        // from that mode alone.
        RecordingUseCase<EddystoneScanSettings, com.estimote.internal_plugins_api.scanning.EddystoneUid> eddystone =
                new RecordingUseCase<>();
        SimpleEddystoneUidScanLauncher eddystoneLauncher = new SimpleEddystoneUidScanLauncher(eddystone);
        eddystoneLauncher.withLowLatencyPowerMode();
        assertStartHands(eddystoneLauncher, eddystone, new EddystoneScanSettings(LOW_LATENCY));

        RecordingUseCase<ConnectivityScanSettings, com.estimote.internal_plugins_api.scanning.EstimoteConnectivity>
                connectivity = new RecordingUseCase<>();
        SimpleEstimoteConnectivityScanLauncher connectivityLauncher = new SimpleEstimoteConnectivityScanLauncher(connectivity);
        connectivityLauncher.withLowPowerMode();
        assertStartHands(connectivityLauncher, connectivity, new ConnectivityScanSettings(LOW_POWER));

        RecordingUseCase<EstimoteLocationScanSettings, com.estimote.internal_plugins_api.scanning.EstimoteLocation>
                location = new RecordingUseCase<>();
        SimpleEstimoteLocationScanLauncher locationLauncher = new SimpleEstimoteLocationScanLauncher(location);
        // Of the two calls, the last one, BALANCED, is the mode expected in the settings.
        locationLauncher.withLowLatencyPowerMode().withBalancedPowerMode();
        assertStartHands(locationLauncher, location, new EstimoteLocationScanSettings(BALANCED));

        RecordingUseCase<EstimoteMeshScanSettings, com.estimote.internal_plugins_api.scanning.EstimoteMesh> mesh =
                new RecordingUseCase<>();
        SimpleEstimoteMeshScanLauncher meshLauncher = new SimpleEstimoteMeshScanLauncher(mesh);
        meshLauncher.withLowLatencyPowerMode();
        assertStartHands(meshLauncher, mesh, new EstimoteMeshScanSettings(LOW_LATENCY));

        RecordingUseCase<NearableScanSettings, com.estimote.internal_plugins_api.scanning.EstimoteNearable> nearable =
                new RecordingUseCase<>();
        SimpleEstimoteNearableScanLauncher nearableLauncher = new SimpleEstimoteNearableScanLauncher(nearable);
        nearableLauncher.withLowPowerMode();
        assertStartHands(nearableLauncher, nearable, new NearableScanSettings(LOW_POWER));
    }
}
