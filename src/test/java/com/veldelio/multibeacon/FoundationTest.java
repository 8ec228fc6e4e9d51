package com.veldelio.multibeacon;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.dorlarix.BeaconConf.data.UserMajor;
import com.dorlarix.BeaconConf.data.UserMinor;
import com.dorlarix.BeaconConf.data.UserRssi;
import com.dorlarix.BeaconConf.tools.Tools;
import com.melrelix.beaconset.MinewBeacon;
import com.melrelix.beaconset.MinewBeaconConnection;
import com.melrelix.beaconset.MinewBeaconManager;
import com.veldelio.beaconset.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.permission.PermissionMessages;
import standin.StandInBeacon;
import standin.StandInHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest extends AppTestBase {

    @Test
    public void advertisementDecodesToHexAndServiceData() throws Exception {
        JSONObject configurable = Tools.decodeAdvData(StandInHost.find(StandInHost.CONFIGURABLE_MAC).advertisement());
        assertTrue(configurable.getString("advData").startsWith("0201061AFF4C000215E2C56DB5"));
        assertEquals("F0FF5F0BB801", configurable.getString("serviceData"));
        StandInBeacon sensor = StandInHost.find(StandInHost.SENSOR_1_MAC);
        sensor.temperature = -5.5f;
        String frame = Tools.decodeAdvData(sensor.advertisement()).getString("serviceData");
        assertEquals("E1FFA1015F00803240FA", frame);
        assertEquals(-6, Tools.hexStringToByte(frame)[9]);
        assertEquals("", Tools.decodeAdvData(StandInHost.find(StandInHost.PLAIN_MAC).advertisement()).getString("serviceData"));
        assertTrue(Tools.checkUuid("e2c56db5dffb48d2b060d0f5a71096e0"));
        assertTrue(!Tools.checkUuid("E2C56DB5-DFFB") && !Tools.checkUuid("G2C56DB5DFFB48D2B060D0F5A71096E0"));
    }

    private static MinewBeacon beacon(String mac, int rssi, String major, String minor) {
        MinewBeacon beacon = new MinewBeacon();
        beacon.setMacAddress(mac);
        beacon.setRssi(rssi);
        beacon.setMajor(major);
        beacon.setMinor(minor);
        return beacon;
    }

    private static List<String> order(List<MinewBeacon> beacons) {
        List<String> macs = new ArrayList<>();
        for (MinewBeacon beacon : beacons) {
            macs.add(beacon.getMacAddress());
        }
        return macs;
    }

    @Test
    public void comparatorsSortByStrongestSignalAndRisingMajorAndMinor() {
        List<MinewBeacon> beacons = new ArrayList<>(Arrays.asList(beacon("a", -80, "9", "100"),
                beacon("b", -40, "10", "2"), beacon("c", -60, "100", "30")));
        beacons.sort(new UserRssi());
        assertEquals(List.of("b", "c", "a"), order(beacons));
        beacons.sort(new UserMajor());
        assertEquals(List.of("a", "b", "c"), order(beacons));
        beacons.sort(new UserMinor());
        assertEquals(List.of("b", "c", "a"), order(beacons));
    }

    @Test
    public void permissionMessagesMergeEachGroupOnce() {
        PermissionMessages.addDescriptionMapping(R.string.common_permission_location, R.string.request_gps_message_permission);
        List<String> permissions = List.of(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, "android.permission.UNKNOWN");
        assertEquals("Location: used to find nearby beacons\nCamera: needed for the app to work",
                PermissionMessages.joinPermissionMessages(app, permissions));
        assertEquals("Location, Camera", PermissionMessages.getCombinedDescription(app, permissions));
        assertEquals("Unknown permission", PermissionMessages.getCombinedDescription(app, List.of("android.permission.UNKNOWN")));
    }

    @Test
    public void olderAutoSetupScreensOpen() {
        assertTrue(!Robolectric.buildActivity(AutoDetilActivity.class).setup().get().isFinishing());
        SysInfoActivity info = Robolectric.buildActivity(SysInfoActivity.class).setup().get();
        ListView labels = info.findViewById(R.id.uuidlistview);
        assertEquals(8, labels.getAdapter().getCount());
        assertEquals("Manufacturer", labels.getAdapter().getItem(0));
        assertEquals("Certification data", labels.getAdapter().getItem(7));
    }

    @Test
    public void everyScreenOfTheManifestOpensFromItsIntent() throws Exception {
        MinewBeaconManager.getInstance(app).startScan();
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
        assertEquals(25, activities.length);
        for (ActivityInfo activity : activities) {
            Intent intent = new Intent().setClassName(app, activity.name).putExtra("mac", StandInHost.CONFIGURABLE_MAC)
                    .putExtra("data", connection.setting).putExtra("temp", "25.50").putExtra("humi", "50.25");
            Class<? extends android.app.Activity> type = Class.forName(activity.name).asSubclass(android.app.Activity.class);
            Robolectric.buildActivity(type, intent).setup().pause().stop().destroy();
        }
    }
}
