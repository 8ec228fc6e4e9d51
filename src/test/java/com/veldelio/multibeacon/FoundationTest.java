/*
 * Checks app-wide pieces outside the list screen: how permission descriptions are merged, that two
 * older setup screens open, and that every activity in the manifest survives a full lifecycle when
 * launched with the extras the app passes around. The last test scans and connects to the
 * configurable beacon first, so screens that read the connection's settings get real data.
 */
package com.veldelio.multibeacon;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.melrelix.beaconset.MinewBeacon;
import com.melrelix.beaconset.MinewBeaconConnection;
import com.melrelix.beaconset.MinewBeaconManager;
import com.veldelio.beaconset.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.permission.PermissionMessages;
import standin.StandInHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest extends AppTestBase {

    @Test
    public void permissionMessagesMergeEachGroupOnce() {
        // Maps the location group to its own text; camera has no mapping and falls back to the
        // generic wording.
        PermissionMessages.addDescriptionMapping(R.string.common_permission_location, R.string.request_gps_message_permission);
        List<String> permissions = List.of(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, "android.permission.UNKNOWN");
        // Fine and coarse location share one group and appear once; the unknown permission adds
        // neither a line nor a name.
        assertEquals("Location: used to find nearby beacons\nCamera: needed for the app to work",
                PermissionMessages.joinPermissionMessages(app, permissions));
        assertEquals("Location, Camera", PermissionMessages.getCombinedDescription(app, permissions));
        // On its own, an unknown permission still yields a name rather than an empty result.
        assertEquals("Unknown permission", PermissionMessages.getCombinedDescription(app, List.of("android.permission.UNKNOWN")));
    }

    @Test
    public void olderAutoSetupScreensOpen() {
        assertTrue(!Robolectric.buildActivity(AutoDetilActivity.class).setup().get().isFinishing());
        SysInfoActivity info = Robolectric.buildActivity(SysInfoActivity.class).setup().get();
        ListView labels = info.findViewById(R.id.uuidlistview);
        // Eight fixed labels, from Manufacturer at index 0 to Certification data at index 7.
        assertEquals(8, labels.getAdapter().getCount());
        assertEquals("Manufacturer", labels.getAdapter().getItem(0));
        assertEquals("Certification data", labels.getAdapter().getItem(7));
    }

    @Test
    public void everyScreenOfTheManifestOpensFromItsIntent() throws Exception {
        MinewBeaconManager.getInstance(app).startScan();
        // 1500 ms of idling lets the scan find the beacons before the configurable one is picked
        // out by MAC.
        idle(1500);
        MinewBeacon configurable = null;
        for (MinewBeacon beacon : MinewBeaconManager.getInstance(app).getScannedBeacons()) {
            if (beacon.getMacAddress().equals(StandInHost.CONFIGURABLE_MAC)) {
                configurable = beacon;
            }
        }
        MinewBeaconConnection connection = new MinewBeaconConnection(app, configurable);
        connection.connect();
        idle(3000);
        ActivityInfo[] activities = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // The count pins the manifest's activity list, so adding or removing a screen changes this
        // number.
        assertEquals(25, activities.length);
        for (ActivityInfo activity : activities) {
            // Every screen gets the same extras, including the connected beacon's settings,
            // whether or not it reads them.
            Intent intent = new Intent().setClassName(app, activity.name).putExtra("mac", StandInHost.CONFIGURABLE_MAC)
                    .putExtra("data", connection.setting).putExtra("temp", "25.50").putExtra("humi", "50.25");
            Class<? extends android.app.Activity> type = Class.forName(activity.name).asSubclass(android.app.Activity.class);
            // Each one goes through setup, then pause, stop and destroy, so teardown code runs
            // too.
            Robolectric.buildActivity(type, intent).setup().pause().stop().destroy();
        }
    }
}
