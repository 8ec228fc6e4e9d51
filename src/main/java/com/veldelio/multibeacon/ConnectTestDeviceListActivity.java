/*
 * Scans for Bluetooth LE devices, lists them, and steps through that list one device at a time
 * once the start button is pressed. Each scan result crosses to the UI thread through
 * LeScanCallbackImpl and reaches handleScanResult. That method updates or adds a
 * BluetoothDeviceAndRssi entry holding RSSI, a UUID read from the raw scan record, service data
 * and a distance estimate, then refreshes the adapter. The scanning flag is shared by
 * scanLeDevice, the 60-second stop task and the callback, which drops results once the flag is
 * false. The start button sets autoConnecting and calls startConnectTest, and each later onResume
 * advances position and calls it again until the end of the list.
 */
package com.veldelio.multibeacon;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.veldelio.beaconset.R;
import com.dorlarix.BeaconConf.adapter.ConnectTestDeviceAdapter;
import com.dorlarix.BeaconConf.data.BluetoothDeviceAndRssi;
import com.dorlarix.BeaconConf.tools.Tools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectTestDeviceListActivity extends AppCompatActivity {
    ListView deviceListView;
    ProgressDialog progressDialog;
    private BluetoothAdapter bluetoothAdapter;
    private ConnectTestDeviceAdapter adapter;
    private boolean scanning;
    public String logTag = "tag";
    /**
     * Holds BluetoothDeviceAndRssi entries and is only touched on the UI thread. The adapter is
     * built on this same list, so changes show after notifyDataSetChanged.
     */
    private List devices = new ArrayList<>();
    Context appContext;
    BluetoothManager bluetoothManager;
    /**
     * Index of the device the current step is on. onResume advances it, and the start button
     * resets it to 0 once it reaches the list size.
     */
    int position=0;
    /**
     * Reference power passed to calculateDistance; an RSSI equal to it gives a ratio of exactly 1.
     */
    private int txPower = -55;

    private Handler handler = new Handler() {
    };
    /**
     * Set by the start button and not cleared in this class, so every later onResume moves on to
     * the next device.
     */
    protected boolean autoConnecting = false;

    private BluetoothAdapter.LeScanCallback scanCallback = new LeScanCallbackImpl(this);

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        }
    };

    private void listBondedDevices() {
        bluetoothAdapter.getBondedDevices();
    }

    /**
     * Runs on the UI thread. Matches by MAC address and stops at the first match, which is updated
     * in place; otherwise a new entry is built. Either way the adapter is told to redraw.
     */
    final void handleScanResult(BluetoothDevice device, final int rssi, byte[] scanRecord) {
        Iterator iterator = devices.iterator();
        boolean alreadyIn = false;
        BluetoothDeviceAndRssi devAndRssi;
        JSONObject jsonObj;
        while (iterator.hasNext()) {
            devAndRssi = (BluetoothDeviceAndRssi) iterator.next();
            if (devAndRssi.getBluetoothdevice().getAddress().equals(device.getAddress())) {
                // RSSI and device are set before the try block, so they are updated even when the
                // service data lookup below throws.
                devAndRssi.setRssi(rssi);
                try {
                    devAndRssi.setBluetoothdevice(device);
                    JSONObject advertisementData = Tools.decodeAdvData(scanRecord);
                    byte dataAdv[] = scanRecord;
                    int uuiddata[] = new int[16];
                    StringBuffer sbuf = new StringBuffer();
                    // Bytes 9..24 of the scan record are read as the 16-byte UUID, converted to unsigned values
                    for (int i = 9; i < 25; i++) {
                        // A negative byte's 32-bit binary string is cut to its last 8 bits, giving
                        // the unsigned value: -1 becomes 255, written "ff". Values under 16 get a
                        // leading zero, so 10 becomes "0a", and the buffer ends with 32 hex
                        // digits. A record shorter than 25 bytes throws
                        // ArrayIndexOutOfBoundsException, which the JSONException handler does not
                        // catch.
                        if (dataAdv[i] < 0) {
                            uuiddata[i - 9] = Integer.valueOf(Integer.toBinaryString(dataAdv[i]).substring(24), 2);
                        } else {
                            uuiddata[i - 9] = dataAdv[i];
                        }
                        sbuf.append(uuiddata[i - 9] < 16 ? "0" + Integer.toHexString(uuiddata[i - 9]) : Integer.toHexString(uuiddata[i - 9]));
                    }
                    devAndRssi.setUUID(formatUuid(sbuf.toString().trim().toUpperCase()));
                    devAndRssi.setServiceData(advertisementData.getString("serviceData"));
                    devAndRssi.setDistance(calculateDistance(txPower,rssi)+"");
                    // The entry is flagged by CONN when service data is a non-empty string;
                    // getString throws if the key is absent, which lands in the catch.
                    devAndRssi.setCONN(!advertisementData.getString("serviceData").equals(""));
                } catch (JSONException e) {
                    Log.i("tag", "no  serviceData");
                }
                alreadyIn = true;
                break;
            }
        }

        if (!alreadyIn) {
            // The JSON record copies address, name, RSSI and the decoded advertisement data, with
            // isConnected starting as "false".
            jsonObj = new JSONObject();
            JSONObject advertisementData = Tools.decodeAdvData(scanRecord);
            Tools.addProperty(jsonObj, "deviceAddress", device.getAddress());
            Tools.addProperty(jsonObj, "deviceName", device.getName());
            Tools.addProperty(jsonObj, "isConnected", "false");
            Tools.addProperty(jsonObj, "RSSI", rssi);
            Tools.addProperty(jsonObj, "advertisementData", advertisementData);
            Tools.addProperty(jsonObj, "type", "BLE");

            devAndRssi = new BluetoothDeviceAndRssi();
            devAndRssi.setBluetoothdevice(device);
            devAndRssi.setRssi(rssi);
            devAndRssi.setName(device.getName());
            devAndRssi.setObj(jsonObj);
            devAndRssi.setDistance(calculateDistance(txPower,rssi)+"");
            try {
                // The result is discarded. The call only matters because getString throws
                // JSONException when advData is absent, which skips the UUID and service data
                // fields for this entry.
                advertisementData.getString("advData").substring(4, 6);
                byte dataAdv[] = scanRecord;
                int uuiddata[] = new int[16];
                StringBuffer sbuf = new StringBuffer();
                for (int i = 9; i < 25; i++) {
                    if (dataAdv[i] < 0) {
                        uuiddata[i - 9] = Integer.valueOf(Integer.toBinaryString(dataAdv[i]).substring(24), 2);
                    } else {
                        uuiddata[i - 9] = dataAdv[i];
                    }
                    sbuf.append(uuiddata[i - 9] < 16 ? "0" + Integer.toHexString(uuiddata[i - 9]) : Integer.toHexString(uuiddata[i - 9]));
                }

                devAndRssi.setUUID(formatUuid(sbuf.toString().trim().toUpperCase()));
                // Unlike the update branch, CONN is set before service data, so a missing
                // serviceData key leaves both unset.
                devAndRssi.setCONN(!advertisementData.getString("serviceData").equals(""));
                devAndRssi.setServiceData(advertisementData.getString("serviceData"));
            } catch (JSONException e) {
                Log.i("tag", "no  serviceData");
            }

            // Devices reporting no name are not stored, so they are never shown, and a later
            // result from them is again treated as new.
            if (devAndRssi.getName() != null) {
                devices.add(devAndRssi);
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Clears the three static UartService caches so nothing cached earlier carries into this step.
     * It then shows the progress dialog and stops any running scan, which onResume later restarts.
     */
    private void startConnectTest() {
        UartService.cachedCommands.clear();
        UartService.cachedResponses.clear();
        UartService.cachedValues.clear();

        devices.get(position);
        progressDialog.show();
        if (scanning)
            scanLeDevice(false);

        // Writes shared static state of DeviceListActivity: the refresh time here, and scanEnabled
        // set to true from a background thread.
        DeviceListActivity.lastRefreshTime = System.currentTimeMillis();
        Thread thread = new Thread() {
            @Override
            public void run() {
                DeviceListActivity.scanEnabled = true;
            }
        };
        thread.start();


    }


    /**
     * Estimates the distance from the RSSI relative to the reference power, rounded to two decimals.
     */
    private double calculateDistance(int txPower, int rssi) {
        // An RSSI of 0 yields -1.0 rather than a distance.
        if (rssi == 0) {
            return -1.0;
        }

        // For negative RSSI the ratio is positive. With txPower -55, rssi -44 gives 0.8, and
        // 0.8^10 rounds to 0.11. rssi -66 gives 1.2, and 0.89976 * 1.2^7.7095 + 0.111 is about
        // 3.7802, rounded to 3.78.
        double ratio = rssi*1.0/txPower;
        if (ratio < 1.0) {
            return roundDistance(Math.pow(ratio, 10));
        } else {
            double accuracy =  (0.89976)*Math.pow(ratio,7.7095) + 0.111;
            return roundDistance(accuracy);
        }
    }

    /**
     * Rounds to the nearest hundredth: 3.7802 * 100 rounds to 378, giving 3.78. The string is
     * padded to two decimals, but parsing it back yields the same double.
     */
    private double roundDistance(double distance){
        String text = Math.round(distance*100)/100.0+"";
        int dot = text.indexOf('.');
        if (dot<0){
            dot = text.length();
            text+=".";
        }

        while (text.length()<=dot+2){
            text+="0";
        }

        return  Double.parseDouble(text);
    }
    /**
     * The adapter wraps the devices list itself, so handleScanResult only needs
     * notifyDataSetChanged.
     */
    private void initDeviceList() {
        adapter = new ConnectTestDeviceAdapter(this, devices);
        deviceListView.setAdapter(adapter);
        deviceListView.setOnItemClickListener(itemClickListener);
    }

    /**
     * A 32-digit hex string becomes the 8-4-4-4-12 grouped form. Anything shorter is returned
     * unchanged, and characters past the 32nd are dropped.
     */
    private String formatUuid(String uuid) {
        if (uuid.length() < 32) return uuid;
        return uuid.substring(0, 8) + "-" + uuid.substring(8, 12) + "-" + uuid.substring(12, 16) + "-" + uuid.substring(16, 20) + "-" + uuid.substring(20, 32);
    }

    private void setScanMode(boolean isLowLatency) {
    }

    private void scanLeDevice(final boolean enable) {
        Log.d(this.logTag, "scanLeDevice    " + enable);
        if (enable) {
            // The scan stops on its own after 60 seconds, and an earlier scan's pending stop is
            // dropped. The flag check skips stopLeScan if the scan was already stopped.
            this.handler.removeCallbacksAndMessages(null);
            this.handler.postDelayed(new Runnable() {
                public void run() {
                    if (scanning)
                        bluetoothAdapter.stopLeScan(scanCallback);
                    scanning = false;
                }
            }, 60000L);
            listBondedDevices();
            this.scanning = true;
            this.bluetoothAdapter.startLeScan(scanCallback);
        } else {
            // The flag is cleared before stopLeScan, so results already in flight are dropped by
            // the check in onLeScan.
            this.scanning = false;
            this.bluetoothAdapter.stopLeScan(scanCallback);
        }

    }


    protected void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle((CharSequence) null);
        progressDialog.setIcon((Drawable) null);
        // Cancelling the dialog only redraws the list; autoConnecting and position are left as
        // they are.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    private void initViews() {
        deviceListView = findViewById(R.id.new_devices);
        ((ImageButton) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        ((TextView) findViewById(R.id.btn_start)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until at least one named device has been found.
                if (devices.size() > 0) {
                    // A run that has passed the last device starts again from the first.
                    if (position >= devices.size()) {
                        position = 0;
                    }
                    autoConnecting = true;
                    startConnectTest();
                }
            }
        });
        initDeviceList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = this;
        setContentView(R.layout.activity_connectautodevice);
        setScanMode(false);
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }
        // Without an adapter, setup ends here. A disabled adapter below only shows a toast, and
        // setup continues into a scan.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        System.gc();
        if (!bluetoothAdapter.isEnabled()) {
            Toast.makeText(this, R.string.ble_not_open, Toast.LENGTH_SHORT).show();
        }
        initViews();
        initProgressDialog();
        // Scanning starts here; the onResume that follows skips its own start because the flag is
        // already true.
        if (!scanning)
            scanLeDevice(true);
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(this.logTag, "  onDestroy");
        // Cancels the dialog and stops any scan so neither outlives the activity.
        if (progressDialog != null)
            progressDialog.cancel();
        if (this.scanning)
            scanLeDevice(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Scanning stops whenever the activity leaves the foreground and restarts in onResume.
        if (this.scanning)
            this.scanLeDevice(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!this.scanning)
            this.scanLeDevice(true);
        if (this.adapter != null)
            this.adapter.notifyDataSetChanged();

        // Each resume while autoConnecting moves position to the next device. At the list size no
        // step starts, and position stays there until the start button resets it. With three
        // devices, steps run at 0, 1 and 2, and the run stops at 3.
        if( autoConnecting     ) {
            if(++position<devices.size())
            startConnectTest();
        }
    }


    /**
     * Forwards scan results to the activity on the UI thread while scanning.
     */
    private static class LeScanCallbackImpl implements BluetoothAdapter.LeScanCallback {

        /**
         * Set once in the constructor; the callback keeps this activity reference for as long as
         * the callback itself lives.
         */
        ConnectTestDeviceListActivity activity;

        private class ScanResultUpdater implements Runnable {
            final LeScanCallbackImpl.ScanResultPoster poster;

            ScanResultUpdater(LeScanCallbackImpl.ScanResultPoster poster) {
                this.poster = poster;
            }

            public void run() {
                // Second hop: calls handleScanResult with the device, RSSI and record captured
                // when the result arrived.
                this.poster.callback.activity.handleScanResult(this.poster.device, this.poster.rssi, this.poster.advData);
            }
        }

        private class ScanResultPoster implements Runnable {
            final ConnectTestDeviceListActivity.LeScanCallbackImpl callback;
            final BluetoothDevice device;
            final int rssi;
            final byte[] advData;

            ScanResultPoster(ConnectTestDeviceListActivity.LeScanCallbackImpl callback, BluetoothDevice device, int rssi, byte[] advData) {
                this.callback = callback;
                this.device = device;
                this.rssi = rssi;
                this.advData = advData;
            }

            public void run() {
                // First hop, already on the UI thread, queues the updater as a further UI-thread
                // task, so the result is handled one step later.
                callback.activity.runOnUiThread((Runnable) (new LeScanCallbackImpl.ScanResultUpdater(this)));
            }
        }

        LeScanCallbackImpl(ConnectTestDeviceListActivity activity) {
            this.activity = activity;
        }

        public void onLeScan(BluetoothDevice device, int rssi, byte[] advData) {
            // Results arriving after the scanning flag goes false are dropped. Otherwise the
            // device, RSSI and raw record are captured and posted to the UI thread.
            if (activity.scanning) {
                activity.runOnUiThread(new LeScanCallbackImpl.ScanResultPoster(this, device, rssi, advData));
            }
        }
    }

    @Override
    public void onStart(){
        super.onStart();

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the scan here as onPause does, so no scan runs while the activity is stopped.
        if (scanning)
            scanLeDevice(false);
    }



}
