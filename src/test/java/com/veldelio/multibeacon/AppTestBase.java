package com.veldelio.multibeacon;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.melrelix.beaconset.MinewBeaconConnection;
import com.melrelix.beaconset.MinewBeaconManager;
import com.melrelix.beaconset.batchconfig.BatchConfigInfo;
import com.melrelix.device.baseblelibaray.BaseBleManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import standin.StandInHost;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts every test on a fresh host with the stand-in beacons, and clears the app's singletons,
 * which outlive a test inside one Robolectric sandbox.
 */
public abstract class AppTestBase {
    protected Application app;

    @Before
    public void setUpHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandInHost.setUp(app, grantBlePermissions());
    }

    protected boolean grantBlePermissions() {
        return true;
    }

    @After
    public void clearSingletons() throws Exception {
        for (Class<?> type : new Class<?>[]{MinewBeaconManager.class, BaseBleManager.class, BatchConfigInfo.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Field lastBackPress = ExitGuard.class.getDeclaredField("lastBackPress");
        lastBackPress.setAccessible(true);
        lastBackPress.set(null, 0L);
        EventBus.clearCaches();
        Field eventBus = EventBus.class.getDeclaredField("defaultInstance");
        eventBus.setAccessible(true);
        eventBus.set(null, null);
        BaseBleManager.bluetoothGatts.clear();
        MinewBeaconConnection.minewBeaconConnections.clear();
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
