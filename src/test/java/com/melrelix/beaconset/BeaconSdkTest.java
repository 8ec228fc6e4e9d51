/*
 * Runs the beacon SDK under Robolectric against the beacons StandInHost provides, checking
 * scanning, ranging callbacks, batch writes and the request queue. Each test starts after a scan
 * has run for 1500 ms. connect builds a connection whose listener appends every state name and
 * every write report to the shared events list, then idles for the given time. The tests compare
 * that list, and the state of StandInHost's beacons, with what was sent.
 */
package com.melrelix.beaconset;

import com.melrelix.beaconset.batchconfig.BatchConfigInfo;
import com.melrelix.device.baseblelibaray.BaseBleManager;
import com.veldelio.multibeacon.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import bleutil.BleUuids;
import standin.StandInBeacon;
import standin.StandInHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BeaconSdkTest extends AppTestBase {
    private MinewBeaconManager manager;
    private final List<String> events = new ArrayList<>();

    @Before
    public void scan() {
        manager = MinewBeaconManager.getInstance(app);
        manager.startScan();
        // Gives the scan time to collect the advertisements the tests count on.
        idle(1500);
    }

    /**
     * Returns the first scanned beacon with that MAC, or null if the scan missed it.
     */
    private MinewBeacon scanned(String mac) {
        for (MinewBeacon beacon : manager.getScannedBeacons()) {
            if (beacon.getMacAddress().equals(mac)) {
                return beacon;
            }
        }
        return null;
    }

    private MinewBeaconConnection connect(MinewBeacon beacon, long millis) {
        MinewBeaconConnection connection = new MinewBeaconConnection(app, beacon);
        connection.setMinewBeaconConnectionListener(new MinewBeaconConnectionListener() {
            @Override
            public void onChangeState(MinewBeaconConnection c, ConnectionState state) {
                events.add(state.name());
            }

            @Override
            public void onWriteSettings(MinewBeaconConnection c, boolean success, boolean reportResult) {
                // Recorded as "write <success> <reportResult>", the form the assertions match.
                events.add("write " + success + " " + reportResult);
            }
        });
        connection.connect();
        idle(millis);
        return connection;
    }

    @Test
    public void scanListsEachBeaconWithItsAdvertisedFields() {
        // Four beacons advertise; the configurable one carries iBeacon fields, battery values and
        // a service data frame starting with F0FF.
        assertEquals(4, manager.getScannedBeacons().size());
        MinewBeacon beacon = scanned(StandInHost.CONFIGURABLE_MAC);
        assertEquals("Beacon-A1", beacon.getName());
        assertEquals("E2C56DB5-DFFB-48D2-B060-D0F5A71096E0", beacon.getUuid());
        assertEquals("10", beacon.getMajor());
        assertEquals("20", beacon.getMinor());
        assertEquals("-59", beacon.getTxpower());
        assertEquals(95, beacon.getBattery());
        assertEquals(3000, beacon.getBatteryVoltage());
        assertEquals(Minew.DEVICE_TYPE_V3, beacon.getDeviceType());
        assertTrue(beacon.isConnectable() && beacon.isInRange());
        assertTrue(beacon.getServiceData().startsWith("F0FF"));
        // Distance is compared with a tolerance of 0.001.
        assertEquals(3.37f, beacon.getDistance(), 0.001f);
        assertTrue(scanned(StandInHost.SENSOR_1_MAC).getServiceData().startsWith("E1FFA101"));
        MinewBeacon plain = scanned(StandInHost.PLAIN_MAC);
        // The plain beacon has no service data, is not connectable and has no device type.
        assertNull(plain.getServiceData());
        assertFalse(plain.isConnectable());
        assertEquals(Minew.DEVICE_TYPE_NONE, plain.getDeviceType());
    }

    @Test
    public void rangingReportsAppearingRangedAndSilentBeacons() {
        List<Integer> appeared = new ArrayList<>();
        List<String> disappeared = new ArrayList<>();
        List<Integer> ranged = new ArrayList<>();
        // Clearing the scanned list makes the next appear callback report all four again.
        manager.getScannedBeacons().clear();
        manager.setMinewbeaconManagerListener(new MinewBeaconManagerListener() {
            public void onAppearBeacons(List<MinewBeacon> beacons) { appeared.add(beacons.size()); }
            public void onDisappearBeacons(List<MinewBeacon> beacons) { disappeared.add(beacons.get(0).getMacAddress()); }
            public void onRangeBeacons(List<MinewBeacon> beacons) { ranged.add(beacons.size()); }
            public void onUpdateBluetoothState(BluetoothState state) { }
        });
        manager.startService();
        idle(1500);
        assertEquals(4, (int) appeared.get(0));
        assertEquals(4, (int) ranged.get(ranged.size() - 1));
        StandInHost.find(StandInHost.PLAIN_MAC).advertising = false;
        // After advertising stops, 12 seconds is enough for the beacon to be reported gone once
        // and dropped from ranging, which leaves 3.
        idle(12000);
        assertEquals(List.of(StandInHost.PLAIN_MAC), disappeared);
        assertEquals(3, (int) ranged.get(ranged.size() - 1));
        manager.stopService();
    }

    @Test
    public void batchWriteSendsTheBatchValues() {
        BatchConfigInfo batch = BatchConfigInfo.getInstance();
        batch.setMajor(300);
        // Major change mode 1 with major 300 writes 300 itself; tx power and name are sent only
        // because their input flags are set.
        batch.setMajorChange(1);
        batch.setTxPower(6);
        batch.setInputTxPower(true);
        batch.setDeviceName("Batch-1");
        batch.setInputDeviceName(true);
        MinewBeaconConnection connection = connect(scanned(StandInHost.CONFIGURABLE_MAC), 3000);
        connection.writeBatchSetting("minew123");
        idle(3000);
        StandInBeacon beacon = StandInHost.find(StandInHost.CONFIGURABLE_MAC);
        assertEquals(300, beacon.major);
        assertEquals(6, beacon.txPower);
        assertEquals("Batch-1", beacon.name);
        // The minor was not part of the batch and keeps its advertised 20.
        assertEquals(20, beacon.minor);
        assertTrue(events.contains("write true true"));

        batch.setMajorChange(0);
        batch.setInputTxPower(false);
        batch.setInputDeviceName(false);
        events.clear();
        // With every change switched off, the write reports success without a result report.
        MinewBeaconConnection nothing = connect(scanned(StandInHost.CONFIGURABLE_MAC), 3000);
        nothing.writeBatchSetting("minew123");
        // There is no idle after writeBatchSetting, so the write report is already in events when
        // the call returns.
        assertEquals(List.of("BeaconStatus_Connected", "write true false"), events);
        // After that empty batch, the connection is no longer in the shared map.
        assertNull(MinewBeaconConnection.minewBeaconConnections.get(StandInHost.CONFIGURABLE_MAC));
    }

    @Test
    public void theRequestQueueOutlivesAConnectOrDisconnectWhileAReadIsInFlight() {
        // A 120 ms idle leaves the first connect unfinished when the next one starts, and the
        // second is disconnected just as early.
        connect(scanned(StandInHost.CONFIGURABLE_MAC), 120);
        connect(scanned(StandInHost.SENSOR_1_MAC), 120).disconnect();
        connect(scanned(StandInHost.CONFIGURABLE_MAC), 3000);
        // Of the three connects, only the last one produces a recorded state, and no failure or
        // disconnect appears.
        assertEquals(List.of("BeaconStatus_Connected"), events);
        // Two writes queued for one characteristic each send their own value.
        BaseBleManager ble = BaseBleManager.getInstance();
        ble.writeCharacteristic(StandInHost.CONFIGURABLE_MAC, BleUuids.SERVICE, BleUuids.MAJOR_CHAR, new byte[]{1, 44});
        ble.writeCharacteristic(StandInHost.CONFIGURABLE_MAC, BleUuids.SERVICE, BleUuids.RESTART_CHAR, "wrong123".getBytes());
        ble.writeCharacteristic(StandInHost.CONFIGURABLE_MAC, BleUuids.SERVICE, BleUuids.RESTART_CHAR, "minew123".getBytes());
        idle(1000);
        // At least one write is reported as failed, and the major still reads 10, its advertised
        // value.
        assertTrue(events.contains("write false true"));
        assertEquals(10, StandInHost.find(StandInHost.CONFIGURABLE_MAC).major);
    }
}
