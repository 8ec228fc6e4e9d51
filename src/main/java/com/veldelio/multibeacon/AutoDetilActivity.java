/*
 * Runs the automatic configuration of a connected beacon: each time the screen resumes while
 * DeviceListActivity.connectPending is true, runAutoSteps launches the next parameter editor in a
 * fixed order and finishes the activity once stepIndex has passed the saved step count. Which
 * steps run is kept in the mima SharedPreferences, where each enabled flag is cleared just before
 * its editor starts, so the next resume picks the following one; the flags read in onCreate are
 * written back when the run ends. Editors get their current value and service index from
 * UartService.dataList and serviceIndexList at fixed positions, so both lists must be filled
 * first. itemClickListener maps list positions to the same editors, and handler, on the main
 * looper, polls UartService.sysInfoList and closes the progress dialog or reports a timeout.
 */
package com.veldelio.multibeacon;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.Toast;
import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.veldelio.beaconset.R;
import com.dorlarix.BeaconConf.adapter.DetilAdapter;
import com.dorlarix.BeaconConf.adapter.DeviceListAdapter;
import com.dorlarix.BeaconConf.tools.Base64Tool;
import com.veldelio.multibeacon.batchset.SetRestartPwsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动在线设置
 */
public class AutoDetilActivity extends AppCompatActivity {
    /**
     * Only refreshed in onResume, and only when it is not null.
     */
    private DetilAdapter detilAdapter;
    private boolean started = false;
    private ProgressDialog progressDialog;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Static guard so SysInfoActivity is started once per run even if message 0 arrives again;
     * onCreate resets it for each new instance.
     */
    public static boolean sysInfoOpened;
    /**
     * This activity, set in onCreate and used by handler to start SysInfoActivity.
     */
    private Context context;

    public DeviceListAdapter deviceListAdapter;

    /**
     * Bound to the main looper so it can touch the dialog and start activities even when messages
     * come from worker threads. Code 1 polls, code 0 opens the system info screen, code 3 is the
     * search timeout and code 2 cancels that timeout.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    progressDialog.cancel();
                    // Checked and set before startActivity, so a repeated message 0 does not open
                    // a second system info screen.
                    if (sysInfoOpened == false) {
                        sysInfoOpened = true;
                        Intent intent = new Intent(context, SysInfoActivity.class);
                        context.startActivity(intent);
                    }
                    break;
                case 1:
                    // Only a size of exactly 8 ends the poll; any other size, a larger one
                    // included, posts message 1 again after 500 ms.
                    if (UartService.sysInfoList.size() == 8) {
                        handler.sendEmptyMessage(0);
                    } else {
                        handler.sendEmptyMessageDelayed(1, 500);
                    }
                    break;
                case 2:
                    // Drops the pending 30-second message 3, so the failure toast is not shown
                    // after the dialog was already closed.
                    removeMessages(3);
                    progressDialog.cancel();
                    break;
                case 3:
                    progressDialog.cancel();
                    // Reached when message 3 was not removed in time; duration 0 is
                    // Toast.LENGTH_SHORT.
                    Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.qingquedingshifoudfu), 0).show();
                    break;

                default:
                    break;
            }
        }
    };

    /*获得当前勾选了哪个参数
    *
     */
    boolean majorChecked,
            minorChecked,
            serialIdChecked,
            uuidChecked,
            deviceNameChecked,
            changePasswordChecked,
            transmissionPowerChecked;
    /**
     * Restored to the preferences along with the other flags when the run ends.
     */
    private boolean broadcastIntervalChecked;
    /**
     * The mima preferences hold one enabled flag per step under keys ending in auto, plus
     * autocount, the number of steps to expect.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.detil);
        setBusy(false);
        // Resets the static guard so this run can open SysInfoActivity once.
        sysInfoOpened = false;

        // Must be set before handler can receive message 0, which uses it to start
        // SysInfoActivity.
        context = this;

        init();

        // Must run before any path that shows progressDialog, since handler and the list clicks
        // use it without a null check.
        initProgressDialog();

        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        // Created with this activity and kept in a public field.
        deviceListAdapter = new DeviceListAdapter(this);

        // prefsEditor is taken once and reused for every put and commit in runAutoSteps.
        prefs = getSharedPreferences("mima", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Each flag defaults to true when its key is absent, so on a first run every step is
        // enabled. These values are snapshots taken before runAutoSteps clears the keys, and they
        // are written back when the run ends so the selection survives the run.
        majorChecked = prefs.getBoolean("majorcheckedauto", true);
        minorChecked = prefs.getBoolean("minorcheckedauto", true);
        serialIdChecked = prefs.getBoolean("xuliehaocheckedauto", true);
        uuidChecked = prefs.getBoolean("uuidcheckedauto", true);
        deviceNameChecked = prefs.getBoolean("devicenamecheckedauto", true);
        changePasswordChecked = prefs.getBoolean("change_passwordcheckedauto", true);
        transmissionPowerChecked = prefs.getBoolean("transimssion_powercheckedauto", true);
        broadcastIntervalChecked = prefs.getBoolean("broadcastintervalauto", true);

        //设置状态栏颜色
        Toolbar myToolbar = findViewById(R.id.detil_toolbar);
        ImmersionBar.with(this)
                .titleBar(myToolbar, true)
                .transparentStatusBar()
                .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                .init();

    }

    private void setBusy(boolean b) {

    }

    private void startSearch() {

    }

    /**
     * Message is the connecting string with every colon removed; as a regex, the colon matches
     * only itself.
     */
    protected void initProgressDialog() {

        progressDialog = new ProgressDialog(AutoDetilActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(null);
        progressDialog.setIcon(null);
        // Item 12 later resets the message to the connecting string with its colons kept, and item
        // 13 sets it to the search text.
        progressDialog.setMessage(getString(R.string.connecting)
                .replaceAll(":", ""));
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Label order is the row position used elsewhere: 1 UUID, 2 major, 3 minor, 4 measured power,
     * 5 transmission power, 6 interval, 7 serial id, 8 name, 9 connection mode, 10 soft reboot, 11
     * password, 12 device information, 13 upload.
     */
    private void init() {
        List<String> list = new ArrayList<>();

        list.add(getString(R.string.batterytext));
        list.add(getString(R.string.uuid));
        list.add(getString(R.string.major));
        list.add(getString(R.string.minor));
        list.add(getString(R.string.measured_power));
        list.add(getString(R.string.transimssion_power));
        list.add(getString(R.string.broadcasting_interval));
        list.add(getString(R.string.serial_id));
        list.add(getString(R.string.ibeacon_name));
        list.add(getString(R.string.connection_mode));
        list.add(getString(R.string.soft_reboot));
        list.add(getString(R.string.change_password));
        list.add(getString(R.string.device_information));
        list.add(getString(R.string.device_upload));

        // The back button only finishes this screen; onDestroy then updates DeviceListActivity's
        // scan state.
        ImageButton btn = findViewById(R.id.btn_back);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoDetilActivity.this.finish();
            }
        });

    }

    /**
     * Positions 1 to 9 pass the cached value and service index at the same index of
     * UartService.dataList and serviceIndexList, so both lists need at least position + 1 entries;
     * 0 and any position above 13 show the cannot-modify toast.
     */
    private AdapterView.OnItemClickListener itemClickListener =
            new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Cleared before any editor opens, both on this path and in runAutoSteps.
                    UartService.editFlag = false;
                    Intent intent = null;
                    switch (position) {
                        // The UUID editor takes its value under the uuid key, unlike the other
                        // editors, which use data.
                        case 1:
                            intent = new Intent(AutoDetilActivity.this, UUIDActivity.class);
                            intent.putExtra("uuid", UartService.dataList.get(position));
                            intent.putExtra("position", position + "");
                            intent.putExtra("serviceIndex", UartService.serviceIndexList.get(position));
                            break;
                        case 2:
                        case 3:
                            intent = new Intent(AutoDetilActivity.this, MajorMinorActivity.class);
                            intent.putExtra("data", UartService.dataList.get(position));
                            intent.putExtra("position", position + "");
                            intent.putExtra("serviceIndex", UartService.serviceIndexList.get(position));
                            break;
                        case 4:
                        // Serial id shares Measured_PowerActivity with measured power; only the
                        // data and position extras differ between them.
                        case 7:
                            intent = new Intent(AutoDetilActivity.this, Measured_PowerActivity.class);
                            intent.putExtra("data", UartService.dataList.get(position));
                            intent.putExtra("position", position + "");
                            intent.putExtra("serviceIndex", UartService.serviceIndexList.get(position));
                            break;
                        case 5:
                            intent = new Intent(AutoDetilActivity.this, TransmissionPowerActivity.class);
                            intent.putExtra("data", UartService.dataList.get(position));
                            intent.putExtra("position", position + "");
                            intent.putExtra("serviceIndex", UartService.serviceIndexList.get(position));
                            break;
                        case 6:
                        // Connection mode shares BroadCastingIntervalActivity with the interval;
                        // the position extra differs.
                        case 9:
                            intent = new Intent(AutoDetilActivity.this, BroadCastingIntervalActivity.class);
                            intent.putExtra("data", UartService.dataList.get(position));
                            intent.putExtra("position", position + "");
                            intent.putExtra("serviceIndex", UartService.serviceIndexList.get(position));
                            break;
                        case 8:
                            intent = new Intent(AutoDetilActivity.this, Measured_PowerActivity.class);
                            intent.putExtra("data", UartService.dataList.get(position));
                            intent.putExtra("position", position + "");
                            intent.putExtra("serviceIndex", UartService.serviceIndexList.get(position));
                            break;
                        // Soft reboot and, below, password change get only the position extra,
                        // with no value or service index.
                        case 10:
                            intent = new Intent(AutoDetilActivity.this, SetRestartPwsActivity.class);
                            intent.putExtra("position", position + "");
                            break;
                        case 11:
                            intent = new Intent(AutoDetilActivity.this, ChangPassWordActivity.class);
                            intent.putExtra("position", position + "");
                            break;
                        case 12:
                            // Shows the spinner first; handler cancels it in case 0 once
                            // sysInfoList is complete.
                            progressDialog.setMessage(getString(R.string.connecting));
                            progressDialog.show();
                            // The thread only posts message 1; the polling itself runs on the main
                            // looper.
                            new Thread() {
                                @Override
                                public void run() {
                                    handler.sendEmptyMessage(1);
                                }
                            }.start();
                            // Returns before startActivity because no intent was built for this
                            // item; 13 and default do the same.
                            return;

                        case 13:
                            new AlertDialog.Builder(AutoDetilActivity.this).
                                    setIcon(null).setTitle(null).setMessage(R.string.device_upload).
                                    setPositiveButton(R.string.popup_yes, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Called before the search begins; its return value is
                                            // not kept here.
                                            Base64Tool.ASCIIToBase64(DeviceListActivity.otaModeKey);
                                            progressDialog.setMessage(getString(R.string.search));
                                            progressDialog.show();
                                            startSearch();
                                            new Thread() {
                                                @Override
                                                public void run() {

                                                    // Posts the 30-second timeout as message 3; unless
                                                    // message 2 removes it first, the dialog is
                                                    // cancelled and the failure toast appears.
                                                    handler.sendEmptyMessageDelayed(3, 30 * 1000);
                                                }
                                            }.start();
                                        }
                                    }).
                                    setNegativeButton(R.string.popup_no, null).show();
                            return;
                        // Covers position 0 and any position not listed above.
                        default:
                            Toast.makeText(getApplicationContext(), getString(R.string.bunengxiugai), 0).show();
                            return;
                    }
                    startActivity(intent);
                }
            };

    /**
     * On the way out, records the time in DeviceListActivity.lastScanTime and turns scanning off
     * there.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d("tag", "DetilActivity  onDestroy  ");
        DeviceListActivity.lastScanTime = System.currentTimeMillis();
        DeviceListActivity.scanEnabled = false;
        // Cancelling here keeps the dialog from outliving this activity's window.
        if (progressDialog != null)
            progressDialog.cancel();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Runs again each time an editor returns, which is what moves the automatic run forward one
     * step.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Redraws rows in case an editor changed a value while this screen was hidden.
        if (detilAdapter != null)
            detilAdapter.notifyDataSetChanged();

        /**
         * 自动模式 连接后提示选择条目
         */
        if (DeviceListActivity.connectPending == true) {
            // Only the automatic mode advances steps; otherwise resuming changes nothing.
            runAutoSteps();
        }
    }


    /**
     * Counts editors launched in this run, soft reboot included; it starts at 0 for each new
     * instance.
     */
    int stepIndex = 0; //第几步操作

    /**
     * Each call launches at most one editor, in the order UUID, major, minor, serial id, name,
     * password, transmission power, interval, then soft reboot, and returns; onResume calls it
     * again after that editor closes.
     */
    private void runAutoSteps() {
        // Cleared before each editor opens, matching the manual path.
        UartService.editFlag = false;

        // autocount defaults to 0; with no saved count the run ends when stepIndex reaches 1.
        int stepTotal = prefs.getInt("autocount", 0);
        // With autocount 3 and three flags set, three parameter steps plus the soft reboot raise
        // stepIndex to 4, and the next resume sees 4 - 1 == 3 and finishes.
        if (stepIndex - 1 == stepTotal) {
            //所有步骤已完成
            //记下所有参数的勾选状态。
            prefsEditor.putBoolean("majorcheckedauto", majorChecked);
            prefsEditor.putBoolean("minorcheckedauto", minorChecked);
            prefsEditor.putBoolean("xuliehaocheckedauto", serialIdChecked);
            prefsEditor.putBoolean("uuidcheckedauto", uuidChecked);
            prefsEditor.putBoolean("devicenamecheckedauto", deviceNameChecked);
            prefsEditor.putBoolean("change_passwordcheckedauto", changePasswordChecked);
            prefsEditor.putBoolean("transimssion_powercheckedauto", transmissionPowerChecked);
            prefsEditor.putBoolean("broadcastintervalauto", broadcastIntervalChecked);
            // commit writes synchronously, so the restored flags are on disk before finish and the
            // next run sees the same selection.
            prefsEditor.commit();

            finish();
            return;
        }


        //逐个选择条目
        if (prefs.getBoolean("uuidcheckedauto", true)) {
            // The flag is cleared and committed before the editor opens, so the next resume skips
            // this step even if the editor is closed without saving.
            prefsEditor.putBoolean("uuidcheckedauto", false);
            prefsEditor.commit();

            stepIndex += 1;
            Intent intent = new Intent(AutoDetilActivity.this, UUIDActivity.class);
            // Index 1 of dataList and serviceIndexList is the UUID row, the same index as case 1
            // of itemClickListener.
            intent.putExtra("uuid", UartService.dataList.get(1));
            intent.putExtra("position", 1 + "");
            intent.putExtra("serviceIndex", UartService.serviceIndexList.get(1));
            startActivity(intent);
            return;
        }
        if (prefs.getBoolean("majorcheckedauto", true)) {
            prefsEditor.putBoolean("majorcheckedauto", false);
            prefsEditor.commit();

            stepIndex += 1;
            Intent intent = new Intent(AutoDetilActivity.this, MajorMinorActivity.class);
            intent.putExtra("data", UartService.dataList.get(2));
            intent.putExtra("position", 2 + "");
            intent.putExtra("serviceIndex", UartService.serviceIndexList.get(2));
            startActivity(intent);
            return;
        }
        if (prefs.getBoolean("minorcheckedauto", true)) {
            prefsEditor.putBoolean("minorcheckedauto", false);
            prefsEditor.commit();

            stepIndex += 1;
            Intent intent = new Intent(AutoDetilActivity.this, MajorMinorActivity.class);
            intent.putExtra("data", UartService.dataList.get(3));
            intent.putExtra("position", 3 + "");
            intent.putExtra("serviceIndex", UartService.serviceIndexList.get(3));
            startActivity(intent);
            return;
        }
        if (prefs.getBoolean("xuliehaocheckedauto", true)) {
            prefsEditor.putBoolean("xuliehaocheckedauto", false);
            prefsEditor.commit();

            stepIndex += 1;
            Intent intent = new Intent(AutoDetilActivity.this, Measured_PowerActivity.class);
            // The serial id step uses index 7 with Measured_PowerActivity, as case 7 of
            // itemClickListener does.
            intent.putExtra("data", UartService.dataList.get(7));
            intent.putExtra("position", 7 + "");
            intent.putExtra("serviceIndex", UartService.serviceIndexList.get(7));
            startActivity(intent);
            return;
        }
        if (prefs.getBoolean("devicenamecheckedauto", true)) {
            prefsEditor.putBoolean("devicenamecheckedauto", false);
            prefsEditor.commit();

            stepIndex += 1;
            Intent intent = new Intent(AutoDetilActivity.this, Measured_PowerActivity.class);
            intent.putExtra("data", UartService.dataList.get(8));
            intent.putExtra("position", 8 + "");
            intent.putExtra("serviceIndex", UartService.serviceIndexList.get(8));
            startActivity(intent);
            return;
        }
        if (prefs.getBoolean("change_passwordcheckedauto", true)) {
            prefsEditor.putBoolean("change_passwordcheckedauto", false);
            prefsEditor.commit();

            stepIndex += 1;
            Intent intent = new Intent(AutoDetilActivity.this, ChangPassWordActivity.class);
            // The password editor gets only the position, as in case 11 of itemClickListener.
            intent.putExtra("position", 11 + "");
            startActivity(intent);
            return;
        }
        if (prefs.getBoolean("transimssion_powercheckedauto", true)) {
            prefsEditor.putBoolean("transimssion_powercheckedauto", false);
            prefsEditor.commit();

            stepIndex += 1;
            Intent intent = new Intent(AutoDetilActivity.this, TransmissionPowerActivity.class);
            intent.putExtra("data", UartService.dataList.get(5));
            intent.putExtra("position", 5 + "");
            intent.putExtra("serviceIndex", UartService.serviceIndexList.get(5));
            startActivity(intent);
            return;
        }
        if (prefs.getBoolean("broadcastintervalauto", true)) {
            prefsEditor.putBoolean("broadcastintervalauto", false);
            prefsEditor.commit();

            stepIndex += 1;
            Intent intent = new Intent(AutoDetilActivity.this, BroadCastingIntervalActivity.class);
            intent.putExtra("data", UartService.dataList.get(6));
            intent.putExtra("position", 6 + "");
            intent.putExtra("serviceIndex", UartService.serviceIndexList.get(6));
            startActivity(intent);
            return;
        }

        //处理软重启
        stepIndex += 1;
        // Reached only after every flag is false; soft reboot has no flag of its own, so it ends
        // every run and still raises stepIndex like the other steps.
        Intent intent = new Intent(AutoDetilActivity.this, SetRestartPwsActivity.class);
        intent.putExtra("position", 10 + "");
        startActivity(intent);

    }

}
