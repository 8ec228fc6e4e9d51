/*
 * Lists nearby beacons from a BLE scan, refreshes the list every second, and sends a tap either to
 * a temperature/humidity screen or to a connection that opens the detail screen. The service data
 * decides which. onCreate builds the views, the manager and the listeners, then starts a refresh
 * loop that reschedules itself. BLE starts later, from onResume or the permission flow, once all
 * required permissions are granted. The manager's scanned-beacon list is shared: the sort buttons
 * and the refresh loop sort it in place, the search box filters it through the adapter, and
 * pull-to-refresh empties it.
 */
package com.veldelio.multibeacon;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.XXPermissions;
import com.melrelix.beaconset.BluetoothState;
import com.melrelix.beaconset.ConnectionState;
import com.melrelix.beaconset.MinewBeacon;
import com.melrelix.beaconset.MinewBeaconConnection;
import com.melrelix.beaconset.MinewBeaconConnectionListener;
import com.melrelix.beaconset.MinewBeaconManager;
import com.melrelix.beaconset.MinewBeaconManagerListener;
import com.melrelix.beaconset.enums.ConnectStyle;
import com.veldelio.beaconset.R;
import com.dorlarix.BeaconConf.adapter.DeviceAdapter;
import com.dorlarix.BeaconConf.adapter.DeviceListAdapter;
import com.dorlarix.BeaconConf.adapter.RecycleViewDivider;
import com.dorlarix.BeaconConf.data.UserMajor;
import com.dorlarix.BeaconConf.data.UserMinor;
import com.dorlarix.BeaconConf.data.UserRssi;
import com.dorlarix.BeaconConf.tools.LogUtils;
import com.dorlarix.BeaconConf.tools.PermissionUtil;
import com.dorlarix.BeaconConf.tools.ToastUtil;
import com.dorlarix.BeaconConf.tools.Tools;

import callback.PermissionCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.regex.Pattern;

import app.permission.PermissionMessages;
import app.permission.PermissionRationaleDisplay;
import app.permission.DeniedPermissionHandler;

public class DeviceListActivity extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created in onCreate before initListeners and initSortButtons, which both use it in their
     * listeners; its service only starts in startBleService.
     */
    private MinewBeaconManager beaconManager;
    private TextView deviceCountView;
    private RecyclerView deviceRecycler;
    private DeviceListAdapter deviceAdapter;
    private SwipeRefreshLayout refreshLayout;
    private EditText searchInput;
    private LinearLayout permissionLayout;
    private Button requestPermissionButton;
    private RelativeLayout clearContainer;
    /**
     * MAC of the beacon whose connection is in progress; set on each tap so the progress dialog's
     * cancel callback can find that connection and disconnect it.
     */
    private String connectingMac;
    /**
     * Set by setScanning; the 45-second timer clears only this flag and does not call stopScan on
     * the manager.
     */
    private boolean scanning;
    /**
     * Filled by initPermissionList in onCreate, so it must run before any permission check in
     * onResume or the request button.
     */
    private String[] requiredPermissions;

    /**
     * Matches exactly twelve hex digits with no separators; isValidMac strips colons before
     * matching, so both "AABBCCDDEEFF" and "AA:BB:CC:DD:EE:FF" pass.
     */
    private static final Pattern MAC_PATTERN =
            Pattern.compile("^([0-9A-Fa-f]{2}){5}[0-9A-Fa-f]{2}$");

    public static String otaModeKey = "EnterOTAmode";
    public static boolean scanEnabled;
    public static boolean connectPending = false;
    public static long lastRefreshTime = 0L;
    public static long lastScanTime = 0L;
    public String logTag = "tag";

    /**
     * Cleared by the About button, onRefresh and onCreate, and set when the QR scanner opens.
     */
    public boolean returningFromScan = false;

    private void initBeaconManager() {
        beaconManager = MinewBeaconManager.getInstance(this);
    }

    private void initViews() {
        // The empty title leaves the toolbar's own layout to show the screen's heading.
        Toolbar toolbar = findViewById(R.id.devicelist_toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        deviceCountView = findViewById(R.id.tv_device_num);
        deviceRecycler = findViewById(R.id.devicelist_recycle);

        LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager(this);
        deviceRecycler.setLayoutManager(recyclerViewLayoutManager);
        deviceAdapter = new DeviceListAdapter(this);
        deviceRecycler.setAdapter(deviceAdapter);
        // Adds a divider between rows using the adapter's own decoration class.
        deviceRecycler.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.HORIZONTAL));

        searchInput = findViewById(R.id.edittextname);
        permissionLayout = findViewById(R.id.ll_permission);
        requestPermissionButton = findViewById(R.id.btn_request_permission);
        clearContainer = findViewById(R.id.rl_clear);

        ImageButton aboutButton = findViewById(R.id.btn_menu);
        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent aboutIntent = new Intent(DeviceListActivity.this, AboutActivity.class);
                startActivity(aboutIntent);
                returningFromScan = false;
            }
        });

        qrScanButton = findViewById(R.id.btn_qcor);
        qrScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PermissionUtil.startScan receives the click listener that opens the scanner;
                // when and whether it runs it is decided inside that helper.
                PermissionUtil.startScan(DeviceListActivity.this, new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent scanIntent = new Intent();
                        scanIntent.setClass(DeviceListActivity.this, MipcaActivityCapture.class);
                        scanIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Request code 1 sends the scan result to the QR branch of
                        // onActivityResult, which validates the text as a MAC and puts it in the
                        // search box.
                        startActivityForResult(scanIntent, 1);
                        returningFromScan = true;
                    }
                });
            }
        });

        refreshLayout = findViewById(R.id.swipe_refresh_widget);
        refreshLayout.setOnRefreshListener(this);

        // Makes the status bar transparent with the toolbar padded below it, and hides the
        // navigation bar.
        ImmersionBar.with(this)
                .titleBar(toolbar, true)
                .transparentStatusBar()
                .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                .init();
    }

    /**
     * True once startBleService has run; it gates the refresh loop's updates and onRefresh's
     * rescan, and onResume retries the permission check while it is false.
     */
    public boolean bleStarted;

    /**
     * ContextCompat checks the permission on any API level and reports DENIED when it has not been
     * granted.
     */
    private static boolean isPermissionDenied(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
    }

    /**
     * Returns true as soon as one permission is denied; an empty array gives false, so it counts
     * as fully granted.
     */
    public static boolean hasDeniedPermission(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (isPermissionDenied(context, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing while the adapter is off, so turning scanning on or off needs Bluetooth enabled
     * first.
     */
    private void setScanning(boolean enable) {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        if (bluetoothManager.getAdapter().isEnabled()) {
            if (enable) {
                // The timer runs on mainHandler, so onDestroy's removeCallbacksAndMessages also
                // drops a pending timeout.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (scanning) {
                            scanning = false;
                        }
                    }
                }, 45000);
                scanning = true;
                beaconManager.startScan();
            } else {
                scanning = false;
                beaconManager.stopScan();
            }
        }
    }

    /**
     * When everything is granted this starts BLE and hides the permission panel; otherwise it
     * shows the panel with its request button and leaves BLE off.
     */
    private void updatePermissionView() {
        if (hasDeniedPermission(this, requiredPermissions)) {
            permissionLayout.setVisibility(View.VISIBLE);
            return;
        }
        startBleService();
        permissionLayout.setVisibility(View.GONE);
    }

    /**
     * The order matters: the service and the Bluetooth change broadcast are set up before
     * checkBluetoothState, which may start scanning right away.
     */
    private void startBleService() {
        bleStarted = true;
        beaconManager.startService();
        beaconManager.registerBleChangeBroadcast();
        checkBluetoothState();
    }

    /**
     * Returns true only for PowerOn, the one case that starts a scan; startBleService ignores the
     * result.
     */
    private boolean checkBluetoothState() {
        boolean enabled = false;
        BluetoothState bluetoothState = beaconManager.checkBluetoothState();

        switch (bluetoothState) {
            case BluetoothStateNotSupported:
                Log.d("checkBluetooth", "BluetoothStateNotSupported ");
                ToastUtil.showToast("Not Support BLE");
                // Closes the screen, since without BLE nothing else here can run.
                finish();
                break;
            case BluetoothStatePowerOff:
                Log.d("checkBluetooth", "BluetoothStatePowerOff ");
                // Opens the system prompt; if the user turns Bluetooth on, onActivityResult starts
                // the scan.
                requestEnableBluetooth();
                break;
            case BluetoothStatePowerOn:
                Log.d("checkBluetooth", "BluetoothStatePowerOn ");
                setScanning(true);
                enabled = true;
                break;
        }
        return enabled;
    }

    /**
     * Request code for the Bluetooth enable prompt; it must stay distinct from 1 (QR scan) and 3
     * (detail screen) in onActivityResult.
     */
    final int REQUEST_ENABLE_BT = 2;

    protected void requestEnableBluetooth() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }

    private void requestPermissions() {
        // Links each permission group's name to the explanation string shown by
        // PermissionRationaleDisplay; it runs again on every request.
        PermissionMessages.addDescriptionMapping(
                R.string.common_permission_nearby_devices,
                R.string.request_gps_nearby_devices_message_permission
        );
        PermissionMessages.addDescriptionMapping(
                R.string.common_permission_location,
                R.string.request_gps_message_permission
        );
        // If every permission is already granted, BLE starts without showing any dialog.
        if (XXPermissions.isGranted(this, requiredPermissions)) {
            startBleService();
        } else {
            XXPermissions.with(this)
                    .permission(requiredPermissions)
                    .interceptor(new DeniedPermissionHandler())
                    .description(new PermissionRationaleDisplay())
                    .request(new PermissionCallback() {
                        @Override
                        public void onGranted(List list, boolean allGranted) {
                            // updatePermissionView calls startBleService itself when nothing is
                            // denied, so a full grant reaches startBleService from here and again
                            // in the allGranted branch.
                            updatePermissionView();
                            if (allGranted) {
                                startBleService();
                            } else {
                                // On a partial grant BLE stays off, and onResume will check the
                                // permissions again.
                                bleStarted = false;
                            }
                        }
                    });
        }
    }

    private void initPermissionList() {
        // From Android 12 on, scanning and connecting need the runtime Bluetooth permissions as
        // well as location; older versions need location only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            requiredPermissions = new String[]{
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
        } else {
            requiredPermissions = new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
        }

        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        bluetoothManager.getAdapter().isEnabled();
    }
    /**
     * 1 sorts by RSSI, 2 by major and 3 by minor; the refresh loop treats any value other than 1
     * or 2 as minor.
     */
    protected int sortMode = 1;

    /**
     * The first three buttons act as a radio group: each highlights its own icon, whitens the
     * other two and sets sortMode. The fourth toggles sortFixed on its own.
     */
    private void initSortButtons() {
        final ImageButton btnSortRssi   = findViewById(R.id.paixun1);
        final ImageButton btnSortMajor  = findViewById(R.id.paixun2);
        final ImageButton btnSortMinor  = findViewById(R.id.paixun3);
        final ImageButton btnSortFixed  = findViewById(R.id.paixun4);

        btnSortRssi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                btnSortRssi.setBackgroundResource(R.drawable.rssi_blue);
                btnSortMajor.setBackgroundResource(R.drawable.icon_major_white);
                btnSortMinor.setBackgroundResource(R.drawable.icon_minor_white);
                sortMode = 1;
                // The list is sorted right away only while sorting is on (sortFixed false);
                // otherwise only the mode changes and the icon is highlighted.
                if (!sortFixed && beaconManager.getScannedBeacons() != null) {
                    Collections.sort(beaconManager.getScannedBeacons(), rssiComparator);
                }
                if (deviceAdapter != null) {
                    // Runs the current filter again so the adapter shows the list in its new
                    // order.
                    deviceAdapter.getFilter().filter(searchInput.getText().toString().trim());
                }
            }
        });
        btnSortMajor.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                btnSortRssi.setBackgroundResource(R.drawable.rssi_white);
                btnSortMajor.setBackgroundResource(R.drawable.icon_major_blue);
                btnSortMinor.setBackgroundResource(R.drawable.icon_minor_white);
                sortMode = 2;
                if (!sortFixed && beaconManager.getScannedBeacons() != null) {
                    Collections.sort(beaconManager.getScannedBeacons(), majorComparator);
                }
                if (deviceAdapter != null) {
                    deviceAdapter.getFilter().filter(searchInput.getText().toString().trim());
                }
            }
        });
        btnSortMinor.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                btnSortRssi.setBackgroundResource(R.drawable.rssi_white);
                btnSortMajor.setBackgroundResource(R.drawable.icon_major_white);
                btnSortMinor.setBackgroundResource(R.drawable.icon_minor_blue);
                sortMode = 3;
                if (!sortFixed && beaconManager.getScannedBeacons() != null) {
                    Collections.sort(beaconManager.getScannedBeacons(), minorComparator);
                }
                if (deviceAdapter != null) {
                    deviceAdapter.getFilter().filter(searchInput.getText().toString().trim());
                }
            }
        });
        btnSortFixed.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // sortFixed starts true, so the list keeps scan order until this button is pressed
                // once; the first press turns live sorting on and shows the white icon.
                if (sortFixed) {
                    btnSortFixed.setBackgroundResource(R.drawable.icon_fix_white);
                    sortFixed = false;
                } else {
                    btnSortFixed.setBackgroundResource(R.drawable.icon_fix_blue);
                    sortFixed = true;
                }
            }
        });
    }

    private void initListeners() {

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                LogUtils.e(s.toString());
                // Visibility uses the untrimmed text, while the filter uses the trimmed text:
                // typing "  " shows the clear button but filters by "".
                if (!TextUtils.isEmpty(s.toString())) {
                    clearContainer.setVisibility(View.VISIBLE);
                } else {
                    clearContainer.setVisibility(View.INVISIBLE);
                }
                deviceAdapter.getFilter().filter(s.toString().trim());
            }
        });

        // Only state changes are logged; the list is read from getScannedBeacons by the refresh
        // loop, not from these callbacks.
        beaconManager.setMinewbeaconManagerListener(new MinewBeaconManagerListener() {
            @Override
            public void onAppearBeacons(List<MinewBeacon> minewBeacons) {
            }

            @Override
            public void onDisappearBeacons(List<MinewBeacon> minewBeacons) {
            }

            @Override
            public void onRangeBeacons(List<MinewBeacon> minewBeacons) {
            }

            @Override
            public void onUpdateBluetoothState(BluetoothState state) {
                switch (state) {
                    case BluetoothStatePowerOff:
                    case BluetoothStatePowerOn:
                        Log.d("checkBluetooth", "setMinewbeaconManagerListener>>BluetoothStatePowerOn ");
                        break;
                    default:
                        break;
                }
            }
        });

        deviceAdapter.setOnItemClickLitener(new DeviceListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // Scanning stops before a connection is tried or another screen opens; onRefresh
                // or the Bluetooth prompt result starts it again.
                beaconManager.stopScan();
                // Service data is read as a hex string; the checks below need at least 8
                // characters once it starts with "E1FF", or substring throws.
                String deviceHex = deviceAdapter.getData().get(position).getServiceData();
                // Service data "E1FF" + "A1" with frame type 1: temperature/humidity in 8.8 fixed point
                boolean isTempHumi = deviceHex != null && deviceHex.startsWith("E1FF") && deviceHex.substring(4, 6).equals("A1") && Integer.parseInt(deviceHex.substring(6, 8), 16) == 1;

                String deviceName;
                if (isTempHumi) {
                    byte[] tempBytes = Tools.hexStringToByte(deviceHex);
                    // tempBytes[5] is a Java byte, so it is signed and gives an integer part from
                    // -128 to 127. The fraction is the unsigned byte at hex characters 12-13
                    // divided by 256. For example, 0x19 and 0x80 give 25.5, shown as "25.50".
                    float temp = tempBytes[5] + (Integer.parseInt(deviceHex.substring(12, 14), 16) / 256.0f);
                    // Humidity uses the same 8.8 layout without a sign: the whole part is the
                    // unsigned byte at hex characters 14-15. For example, 0x32 and 0x40 give 50 +
                    // 64/256 = 50.25.
                    float humi = Integer.parseInt(deviceHex.substring(14, 16), 16) + (Integer.parseInt(deviceHex.substring(16, 18), 16) / 256.0f);
                    // Both readings go to TempActivity as two-decimal strings, not as numbers.
                    String tempStr = String.format("%.2f", temp);
                    String humiStr = String.format("%.2f", humi);
                    Intent tempIntent = new Intent(DeviceListActivity.this, TempActivity.class);
                    tempIntent.putExtra("mac", deviceAdapter.getData().get(position).getMacAddress());
                    tempIntent.putExtra("temp", tempStr);
                    tempIntent.putExtra("humi", humiStr);
                    startActivity(tempIntent);
                    return;
                }

                // Frame type 0: temperature/humidity as tenths
                boolean isBxyTempHumi = deviceHex != null && deviceHex.startsWith("E1FF") && deviceHex.substring(4, 6).equals("A1") && Integer.parseInt(deviceHex.substring(6, 8), 16) == 0;
                if (isBxyTempHumi) {
                    // Temperature comes from hex characters 26-29 and humidity from 30-33, so the
                    // service data must be at least 34 characters long.
                    byte[] tempHex = Tools.hexStringToByte(deviceHex.substring(26, 30));
                    byte tempLow = tempHex[0];
                    byte tempHigh = tempHex[1];

                    // The two bytes fill the low half of a four-byte array with zero padding, and
                    // the resulting integer is divided by ten. For example, an integer of 235
                    // becomes "23.50".
                    String tempStr = String.format("%.2f", DeviceAdapter.byteArrayToInt(new byte[]{tempLow, tempHigh, 0, 0}, 0) / 10.0f);
                    byte[] humiHex = Tools.hexStringToByte(deviceHex.substring(30, 34));
                    String humiStr = String.format("%.2f", DeviceAdapter.byteArrayToInt(new byte[]{humiHex[0], humiHex[1], 0, 0}, 0) / 10.0f);

                    Intent tempIntent = new Intent(DeviceListActivity.this, TempActivity.class);
                    tempIntent.putExtra("mac", deviceAdapter.getData().get(position).getMacAddress());
                    tempIntent.putExtra("temp", tempStr);
                    tempIntent.putExtra("humi", humiStr);
                    startActivity(tempIntent);
                    return;
                }

                // Beacons without a name are shown in the progress text as "unknow Name".
                if (deviceAdapter.getData().get(position).getName() != null) {
                    deviceName = deviceAdapter.getData().get(position).getName();
                } else {
                    deviceName = "unknow Name";
                }

                // The progress dialog can be cancelled. Cancelling looks up the live connection by
                // connectingMac and disconnects it, which then arrives as a Disconnect state in
                // connectionListener.
                showProgressWithCallback(getString(R.string.connecting) + deviceName, true, new BaseActivity.CancelCallback() {
                    @Override
                    public void cancel() {
                        MinewBeaconConnection connection = MinewBeaconConnection.minewBeaconConnections.get(connectingMac);
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                });
                MinewBeaconConnection beaconConnection = new MinewBeaconConnection((Context) DeviceListActivity.this, (MinewBeacon) deviceAdapter.getData().get(position));
                beaconConnection.setMinewBeaconConnectionListener(connectionListener);
                // connectingMac is set before connect(), so a cancel that comes during the attempt
                // finds the right entry.
                connectingMac = deviceAdapter.getData().get(position).getMacAddress();
                beaconConnection.connect(ConnectStyle.connect_single);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });

        requestPermissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user confirms a dialog before the system permission request runs.
                PermissionUtil.showMessageDialog(
                        DeviceListActivity.this,
                        getResources().getString(R.string.tips),
                        getResources().getString(R.string.permission_ble),
                        getResources().getString(R.string.confirm),
                        getResources().getString(R.string.cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestPermissions();
                            }
                        }
                );
            }
        });

        clearContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing the text sets off afterTextChanged, which hides this button and removes
                // the filter.
                searchInput.setText("");
            }
        });
    }

    /**
     * One listener is shared by every connection started from the list; it ends the progress
     * dialog in both the success and the failure branch.
     */
    MinewBeaconConnectionListener connectionListener = new MinewBeaconConnectionListener() {
        @Override
        public void onChangeState(MinewBeaconConnection connection, ConnectionState connectionState) {
            switch (connectionState) {
                case BeaconStatus_Connected:
                    dismissProgress();
                    Intent detailIntent = new Intent(DeviceListActivity.this, DetailActivity.class);
                    detailIntent.putExtra("mac", connection.setting.getMacAddress());
                    // Request code 3: if the detail screen returns RESULT_OK, onActivityResult
                    // calls onRefresh so the list is rebuilt with a fresh scan.
                    startActivityForResult(detailIntent, 3);
                    return;
                case BeaconStatus_ConnectFailed:
                case BeaconStatus_Disconnect:
                    dismissProgress();
                    // runOnUiThread runs the toast at once on the main thread, or posts it there
                    // from any other thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(getString(R.string.str_disconnect));
                        }
                    });
                    return;
                default:
                    return;
            }
        }

        @Override
        public void onWriteSettings(MinewBeaconConnection connection, boolean isSuccess, boolean withResponse) {
        }
    };
    /**
     * True means live sorting is off and the list keeps its scan order; only the fourth sort
     * button changes it.
     */
    boolean sortFixed = true;
    protected boolean pendingStop = false;
    /**
     * Bound to the main looper, so refreshTask and the work it posts run on the UI thread;
     * onDestroy clears it to end the loop.
     */
    Handler refreshHandler = new Handler(Looper.getMainLooper());

    // Re-sorts and refreshes the device list once per second
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // The loop keeps rescheduling itself every second even while bleStarted is false; it
            // just skips the update until BLE starts. Each tick sorts and updates the list on the
            // UI thread, where the scan results and the list also change.
            if (bleStarted) {

                refreshHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Sorting works on the manager's live list, on the thread that also
                            // changes it.
                            if (!sortFixed) {
                                // Reads sortMode once, so a single pass uses one comparator.
                                int currentMode = sortMode;
                                if (currentMode == 1) {
                                    Collections.sort(beaconManager.getScannedBeacons(), rssiComparator);
                                } else if (currentMode == 2) {
                                    Collections.sort(beaconManager.getScannedBeacons(), majorComparator);
                                } else {
                                    Collections.sort(beaconManager.getScannedBeacons(), minorComparator);
                                }
                            }
                        } catch (ConcurrentModificationException e) {
                            e.printStackTrace();
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String trimmedFilter = searchInput.getText().toString().trim();
                                // With no filter the adapter gets the manager's list object
                                // itself; otherwise the adapter's filter rebuilds what is shown
                                // from the current text.
                                if ("".equals(trimmedFilter)) {
                                    deviceAdapter.setData(beaconManager.getScannedBeacons());
                                } else {
                                    deviceAdapter.getFilter().filter(searchInput.getText().toString().trim());
                                }

                                int dataSize = deviceAdapter.getData().size();
                                // Shows the number of visible rows after filtering, for example "
                                // (3)" when the filter leaves three beacons.
                                deviceCountView.setText(" (" + dataSize + ")");
                            }
                        });
                    }
                });
            }
            // Reschedules itself after the update work has been posted; removing the callbacks in
            // onDestroy is the only thing that stops the loop.
            refreshHandler.postDelayed(this, 1000);
        }
    };
    /**
     * The comparators are created once and reused by the sort buttons and by each refresh tick.
     */
    UserRssi rssiComparator = new UserRssi();
    UserMajor majorComparator = new UserMajor();
    UserMinor minorComparator = new UserMinor();

    private void initHook(boolean enabled) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A cancelled prompt leaves scanning off until a later onRefresh, which also needs
            // bleStarted.
            case REQUEST_ENABLE_BT:
                Log.d("checkBluetooth", "onActivityResult resultCode=" + resultCode);
                if (resultCode == Activity.RESULT_OK) {
                    setScanning(true);
                    return;
                }
                return;
            case 1:
                // On Activity.RESULT_OK the extras are expected to hold the scanned text under
                // "result".
                if (resultCode == Activity.RESULT_OK) {
                    // The text is stored before it is checked, so qrMacAddress can hold a value
                    // that fails validation.
                    qrMacAddress = data.getExtras().getString("result");

                    // A valid MAC becomes the search text, and the adapter filter then narrows the
                    // list to it; anything else shows an error toast.
                    if (!TextUtils.isEmpty(qrMacAddress) && isValidMac(qrMacAddress)) {
                        searchInput.setText(qrMacAddress);
                        return;
                    } else {
                        ToastUtil.showToast(getString(R.string.error_mac));
                        return;
                    }
                }
                return;
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    // Clears the list and, if BLE is running, scans again so the changes made on
                    // the detail screen show up.
                    onRefresh();
                    return;
                }
                return;
            default:
                return;
        }
    }
    String qrMacAddress;
    ImageButton qrScanButton;
    /**
     * Runs on the main looper, so it is the same thread as the list updates and the 45-second scan
     * timer posted in setScanning.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 7:
                    dismissProgress();
                    List<MinewBeacon> beaconList = deviceAdapter.getData();
                    List<String> macList = new ArrayList();
                    boolean found = false;

                    for (int j = 0; j < beaconList.size(); j++) {
                        // A device matches when its MAC ends with the scanned text, using that
                        // text's case, so a partial suffix is enough.
                        if (beaconList.get(j).getMacAddress().endsWith(qrMacAddress)) {
                            found = true;
                        }
                    }
                    if (!found) {
                        // If no listed device matches, an alert with a single button is shown; the
                        // button only closes it.
                        new AlertDialog.Builder(DeviceListActivity.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.scanner_empty).setMessage(R.string.device_nokaiqi).setPositiveButton(R.string.popup_yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    };
    private List beaconList = new ArrayList();

    @Override
    public void onBackPressed() {
        // ExitGuard decides whether Back leaves at once; if it does not allow that, a yes/no
        // dialog asks first, and only "yes" finishes the activity.
        if (ExitGuard.allowDirectExit()) {
            super.onBackPressed();
        } else {
            new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.popup_title).setMessage(R.string.popup_message).setPositiveButton(R.string.popup_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    DeviceListActivity.this.finish();
                }
            }).setNegativeButton(R.string.popup_no, null).show();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(logTag, "onCreate");
        // The init calls need this layout, because initViews looks up its views by ID.
        setContentView(R.layout.activity_device);
        initHook(false);
        returningFromScan = false;
        // Permissions are listed first because onResume reads requiredPermissions. initViews and
        // initBeaconManager come before initListeners, which needs the views, the adapter and the
        // manager.
        initPermissionList();
        initViews();
        initBeaconManager();
        initListeners();
        initSortButtons();
        // Posting the task, instead of running it, makes the first tick run after onCreate
        // returns; it only updates the list once bleStarted is true.
        refreshHandler.post(refreshTask);
    }
    @Override
    protected void onDestroy() {
        // Stops the scan and the service and removes the broadcast receiver. Both handlers are
        // cleared so that neither the refresh loop nor the scan timer runs on the destroyed
        // activity.
        super.onDestroy();
        if (beaconManager != null) {
            beaconManager.stopScan();
            beaconManager.stopService();
            beaconManager.unRegisterBleChangeBroadcast();
        }

        if (refreshHandler != null) {
            refreshHandler.removeCallbacksAndMessages(null);
        }

        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }
    /**
     * Needs a non-null string; onActivityResult checks for empty first. Only colons are removed,
     * so "AA-BB-CC-DD-EE-FF" fails, and lowercasing does not change the result because the pattern
     * accepts both cases.
     */
    public static boolean isValidMac(String mac) {
        String normalized = mac.replaceAll(":", "").toLowerCase();
        return MAC_PATTERN.matcher(normalized).matches();
    }

    @Override
    public void onRefresh() {
        // Ends the pull spinner at once instead of waiting for the new scan.
        refreshLayout.setRefreshing(false);
        returningFromScan = false;
        // Empties the manager's list itself, so the sort and the next refresh tick start from
        // nothing as beacons reappear.
        beaconManager.getScannedBeacons().clear();
        deviceAdapter.notifyDataSetChanged();
        // Without started BLE there is no service to scan with, so the list simply stays empty.
        if (bleStarted) {
            setScanning(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and after returning from settings or a permission dialog, until BLE
        // has started once.
        if (!bleStarted) {
            updatePermissionView();
        }
    }
}
