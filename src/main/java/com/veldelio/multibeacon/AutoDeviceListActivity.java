/*
 * Scans for beacons, lets the user check some, and configures the checked ones strictly one at a
 * time. Scan results arrive on a Bluetooth thread and are moved to the UI thread before they touch
 * devices and the adapter. Start stops scanning, freezes the checked list into queue and drives
 * configureNext. Each beacon's connection callbacks end in next, which advances the shared
 * configured counter only for the connection still held in current. A non-null current marks a run
 * in progress and blocks both Start and rescanning.
 */
package com.veldelio.multibeacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.melrelix.beaconset.ConnectionState;
import com.melrelix.beaconset.MinewBeacon;
import com.melrelix.beaconset.MinewBeaconConnection;
import com.melrelix.beaconset.MinewBeaconConnectionListener;
import com.melrelix.beaconset.MinewBeaconSetting;
import com.melrelix.beaconset.enums.ConnectStyle;
import com.veldelio.beaconset.R;
import com.dorlarix.BeaconConf.adapter.AutoDeviceAdapter;
import com.dorlarix.BeaconConf.data.BluetoothDeviceAndRssi;
import com.dorlarix.BeaconConf.tools.ToastUtil;
import com.dorlarix.BeaconConf.tools.Tools;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the configurable beacons around. Start applies the automatic settings saved by
 * AutoSettingsActivity in "mima" to each checked beacon in turn: it connects, sets each chosen
 * field (major, minor and serial ID one higher per beacon where increasing was chosen), writes with
 * the saved reset password and shows the beacon's result before going on to the next.
 */
public class AutoDeviceListActivity extends BaseActivity {

    /**
     * Entries are only ever appended, so the positions stored in queue stay valid for the whole
     * run.
     */
    private final List<BluetoothDeviceAndRssi> devices = new ArrayList<>();
    private AutoDeviceAdapter adapter;
    private BluetoothAdapter bluetoothAdapter;
    private SharedPreferences prefs;
    /**
     * Positions in devices, as decimal strings, copied from the adapter's checked list at Start,
     * so checking rows later does not change the run.
     */
    private List<String> queue = new ArrayList<>();
    /**
     * The position in queue of the beacon being configured; it is also the per-beacon increment
     * passed to applySettings.
     */
    private int configured;
    /**
     * The connection in progress, or null when idle.
     */
    private MinewBeaconConnection current;

    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            // onLeScan runs off the UI thread; posting keeps every read and write of devices and
            // the adapter on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addDevice(device, rssi, scanRecord);
                }
            });
        }
    };

    private void addDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        JSONObject advertisementData = Tools.decodeAdvData(scanRecord);
        String serviceData = advertisementData.optString("serviceData");
        // Any advertisement whose service data does not start with F0FF is dropped, so only those
        // beacons are listed.
        if (!serviceData.startsWith("F0FF")) {
            return;
        }
        BluetoothDeviceAndRssi entry = null;
        // Matches by MAC address. New entries are added only when nothing matches, so at most one
        // entry matches, and a repeat sighting refreshes it in place.
        for (BluetoothDeviceAndRssi known : devices) {
            if (known.getBluetoothdevice().getAddress().equals(device.getAddress())) {
                entry = known;
            }
        }
        if (entry == null) {
            entry = new BluetoothDeviceAndRssi();
            devices.add(entry);
        }
        JSONObject obj = new JSONObject();
        Tools.addProperty(obj, "advertisementData", advertisementData);
        entry.setBluetoothdevice(device);
        entry.setName(device.getName());
        entry.setRssi(rssi);
        entry.setObj(obj);
        entry.setServiceData(serviceData);
        entry.setCONN(true);
        entry.setUUID(entry.iBeaconField(0, 32, ""));
        adapter.notifyDataSetChanged();
    }

    /** The saved choices, for the index-th beacon configured in this run. */
    private void applySettings(MinewBeaconSetting setting, int index) {
        // Each field is applied only when its auto flag is on, and a missing flag counts as on, so
        // every field applies before the user has saved anything.
        if (prefs.getBoolean("uuidcheckedauto", true)) {
            setting.setUuid(prefs.getString("uuidauto", "").replaceAll("-", "").toUpperCase());
        }
        if (prefs.getBoolean("majorcheckedauto", true)) {
            // Example: major "100" with increasing on, for the third beacon (index 2), gives 102.
            // A non-numeric saved string throws NumberFormatException here.
            setting.setMajor(Integer.parseInt(prefs.getString("major", "0")) + (prefs.getBoolean("majorchecked", false) ? index : 0));
        }
        if (prefs.getBoolean("minorcheckedauto", true)) {
            setting.setMinor(Integer.parseInt(prefs.getString("minor", "0")) + (prefs.getBoolean("minorchecked", false) ? index : 0));
        }
        if (prefs.getBoolean("xuliehaocheckedauto", true)) {
            setting.setDeviceId(Integer.parseInt(prefs.getString("xuliehaoauto", "0")) + (prefs.getBoolean("xuliehaochecked", false) ? index : 0));
        }
        if (prefs.getBoolean("devicenamecheckedauto", true)) {
            setting.setName(prefs.getString("devicenameauto", ""));
        }
        if (prefs.getBoolean("change_passwordcheckedauto", true)) {
            setting.setPassword(prefs.getString("change_passwordedittextauto", ""));
        }
        if (prefs.getBoolean("transimssion_powercheckedauto", true)) {
            setting.setTxPower(Integer.parseInt(prefs.getString("transimssion_poweredittextauto", "0")));
        }
        if (prefs.getBoolean("broadcastintervalauto", true)) {
            // The interval is stored in 100 ms steps, as BroadCastingIntervalActivity lists it,
            // and defaults to 1.
            setting.setBroadcastInterval(Integer.parseInt(prefs.getString("broadcastinterval", "1")));
        }
    }

    private void configureNext() {
        // Reaching the end of the queue clears current, which re-enables Start and lets scanning
        // resume at the next onResume.
        if (configured >= queue.size()) {
            current = null;
            dismissProgress();
            return;
        }
        BluetoothDevice device = devices.get(Integer.parseInt(queue.get(configured))).getBluetoothdevice();
        // A saved UUID that the UUID editor would refuse fails this beacon without connecting.
        if (prefs.getBoolean("uuidcheckedauto", true) && !Tools.checkUuid(prefs.getString("uuidauto", "").replaceAll("-", ""))) {
            ToastUtil.showToast(device.getAddress() + " " + getString(R.string.setfail));
            // The saved UUID is the same for every beacon, so when it fails, each remaining beacon
            // fails in turn through this recursion, with one toast each.
            configured += 1;
            configureNext();
            return;
        }
        MinewBeacon beacon = new MinewBeacon();
        beacon.setMacAddress(device.getAddress());
        beacon.setName(device.getName());
        // Each beacon gets a fresh connection; current is set before connect so that next can tell
        // its callbacks apart from those of a finished beacon.
        final MinewBeaconConnection connection = new MinewBeaconConnection(this, beacon);
        current = connection;
        showProgress(getString(R.string.connecting) + device.getAddress());
        connection.setMinewBeaconConnectionListener(new MinewBeaconConnectionListener() {
            // Set once a write result has been shown, so the disconnect that follows adds no
            // second toast for this beacon.
            private boolean reported;

            @Override
            public void onChangeState(MinewBeaconConnection beaconConnection, ConnectionState state) {
                if (state == ConnectionState.BeaconStatus_Connected) {
                    showProgress(getString(R.string.setting));
                    // configured still holds this beacon's queue position here, because it
                    // advances only in next.
                    applySettings(connection.setting, configured);
                    connection.writeSetting(prefs.getString("resetauto", ""));
                } else if (state == ConnectionState.BeaconStatus_ConnectFailed || state == ConnectionState.BeaconStatus_Disconnect) {
                    if (!reported) {
                        ToastUtil.showToast(connection.mBeacon.getMacAddress() + " " + getString(R.string.str_disconnect));
                    }
                    // Both a failed connect and a disconnect advance the run, whether or not a
                    // write happened.
                    next(connection);
                }
            }

            @Override
            public void onWriteSettings(MinewBeaconConnection beaconConnection, boolean success, boolean reportResult) {
                reported = true;
                ToastUtil.showToast(connection.mBeacon.getMacAddress() + " " + getString(success ? R.string.setsuccess : R.string.setfail));
                // On success nothing advances here; the run moves on only when this connection
                // reports a failure or disconnect state.
                if (!success) {
                    connection.disconnect();
                    next(connection);
                }
            }
        });
        connection.connect(ConnectStyle.connect_single);
    }

    /** Goes on once per beacon, whichever of its callbacks comes first. */
    private void next(MinewBeaconConnection finished) {
        // Example: a failed write calls next, then the Disconnect state calls it again; only the
        // first call finds current equal and advances.
        if (current == finished) {
            configured += 1;
            configureNext();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connectautodevice);
        prefs = getSharedPreferences("mima", Context.MODE_PRIVATE);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        adapter = new AutoDeviceAdapter(this, devices);
        ((ListView) findViewById(R.id.new_devices)).setAdapter(adapter);
        CheckBox allCheck = findViewById(R.id.ckb_all);
        allCheck.setVisibility(View.VISIBLE);
        allCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checks or unchecks every listed beacon at once.
                adapter.setChecked(isChecked);
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while a run is in progress or when nothing is checked.
                if (current != null || adapter.getAutoList().isEmpty()) {
                    return;
                }
                // Scanning stays off for the whole run; it restarts only in onResume once current
                // is null.
                bluetoothAdapter.stopLeScan(scanCallback);
                queue = new ArrayList<>(adapter.getAutoList());
                configured = 0;
                configureNext();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips scanning when the screen returns mid-run.
        if (current == null) {
            bluetoothAdapter.startLeScan(scanCallback);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        bluetoothAdapter.stopLeScan(scanCallback);
    }
}
