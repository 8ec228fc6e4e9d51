// The host side for the device stand-ins under Robolectric (the phone, not rebuilt): Bluetooth on
// with BLE, the permissions the user grants, the stand-in beacons advertising once a second into
// every scan the app runs, and the camera showing a QR code. No app logic is here.
package standin;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.res.Resources;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public final class StandInHost {
    public static final String CONFIGURABLE_MAC = "AC:23:3F:A0:00:01";
    public static final String SENSOR_1_MAC = "AC:23:3F:A0:00:02";
    public static final String SENSOR_0_MAC = "AC:23:3F:A0:00:03";
    public static final String PLAIN_MAC = "AC:23:3F:A0:00:04";
    public static final String[] BLE_PERMISSIONS = {Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    private static final List<StandInBeacon> beacons = new ArrayList<>();
    private static Application application;
    private static Handler handler;

    private static final Runnable advertiser = new Runnable() {
        @Override
        public void run() {
            advertiseOnce();
            // Advertising happens only while the test runs the main looper, one round per second
            // of looper time.
            handler.postDelayed(this, 1000);
        }
    };

    private StandInHost() {
    }

    /** Bluetooth on with BLE, the four stand-in beacons advertising, and the BLE permissions if asked. */
    public static void setUp(Application app, boolean grantBlePermissions) {
        application = app;
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        if (grantBlePermissions) {
            shadowOf(app).grantPermissions(BLE_PERMISSIONS);
        }
        // The system's permission groups of those permissions, with the framework's label and icon.
        for (String group : new String[]{"nearby_devices", "location"}) {
            PermissionGroupInfo info = new PermissionGroupInfo();
            info.name = "android.permission-group." + group.toUpperCase();
            info.labelRes = Resources.getSystem().getIdentifier("permgrouplab_" + group, "string", "android");
            info.icon = Resources.getSystem().getIdentifier("perm_group_" + group, "drawable", "android");
            shadowOf(app.getPackageManager()).addPermissionGroupInfo(info);
        }
        beacons.clear();
        beacons.add(new StandInBeacon(CONFIGURABLE_MAC, StandInBeacon.Kind.CONFIGURABLE, "Beacon-A1"));
        beacons.add(new StandInBeacon(SENSOR_1_MAC, StandInBeacon.Kind.SENSOR_FRAME_1, "S1-Sensor"));
        StandInBeacon sensor0 = new StandInBeacon(SENSOR_0_MAC, StandInBeacon.Kind.SENSOR_FRAME_0, "S0-Sensor");
        sensor0.temperature = 23.4f;
        sensor0.humidity = 45.6f;
        beacons.add(sensor0);
        StandInBeacon plain = new StandInBeacon(PLAIN_MAC, StandInBeacon.Kind.PLAIN_IBEACON, "iBeacon-P");
        plain.rssi = -85;
        beacons.add(plain);
        if (handler != null) {
            handler.removeCallbacks(advertiser);
        }
        handler = new Handler(Looper.getMainLooper());
        handler.post(advertiser);
    }

    /** One more beacon, advertising from the next round on. */
    public static void add(StandInBeacon beacon) {
        beacons.add(beacon);
    }

    public static StandInBeacon find(String mac) {
        for (StandInBeacon beacon : beacons) {
            if (beacon.mac.equalsIgnoreCase(mac)) {
                return beacon;
            }
        }
        return null;
    }

    /** Each advertising beacon once into every running scan that its filters let through. */
    public static void advertiseOnce() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Scan results go out whatever permissions were granted, whereas Android gives none to an
        // app without the scan or location permission it needs.
        if (!adapter.isEnabled()) {
            return;
        }
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        for (StandInBeacon beacon : beacons) {
            if (!beacon.advertising) {
                continue;
            }
            BluetoothDevice device = adapter.getRemoteDevice(beacon.mac);
            shadowOf(device).setName(beacon.name);
            byte[] bytes = beacon.advertisement();
            ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(bytes), beacon.rssi,
                    SystemClock.elapsedRealtimeNanos());
            for (ShadowBluetoothLeScanner.ScanParams scan : shadowOf(scanner).getActiveScans()) {
                if (!passes(scan.scanFilters(), result)) {
                    continue;
                }
                if (scan.scanCallback() != null) {
                    // Always CALLBACK_TYPE_ALL_MATCHES, one result at a time. The scan's
                    // ScanSettings are ignored, so a first-match or match-lost callback type, or a
                    // report delay that Android would batch into onBatchScanResults, is not
                    // honoured.
                    scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                } else {
                    Intent intent = new Intent()
                            .putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, new ArrayList<>(Arrays.asList(result)))
                            .putExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
                    try {
                        scan.pendingIntent().send(application, 0, intent);
                    } catch (android.app.PendingIntent.CanceledException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                // Legacy LE scan callbacks get every beacon, without the service UUID filter that
                // startLeScan can be given.
                callback.onLeScan(device, beacon.rssi, bytes);
            }
        }
    }

    private static boolean passes(List<ScanFilter> filters, ScanResult result) {
        if (filters == null || filters.isEmpty()) {
            return true;
        }
        for (ScanFilter filter : filters) {
            if (filter.matches(result)) {
                return true;
            }
        }
        return false;
    }

    /** Hands the open camera one NV21 preview frame that shows a QR code of the text. */
    public static void showQrCode(String text) throws WriterException {
        Camera camera = StandInCameraShadow.opened;
        Camera.Size size = camera.getParameters().getPreviewSize();
        int side = Math.min(size.width, size.height);
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                boolean dark = x < side && y < side && matrix.get(x, y);
                frame[y * size.width + x] = (byte) (dark ? 0 : 255);
            }
        }
        // One frame per call, whereas a real camera keeps calling the preview callback with new
        // frames.
        shadowOf(camera).invokePreviewCallback(frame);
    }
}
