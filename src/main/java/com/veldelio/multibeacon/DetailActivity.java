/*
 * Shows the settings of one connected beacon as a tappable list and sends edits, saves and
 * power-off requests back through that beacon's connection. The connection is looked up by the
 * "mac" intent extra in a shared map held by MinewBeaconConnection. Each onResume rereads
 * connection.setting, rebuilds the list and installs the click, save, connection and write
 * listeners again, so values changed in the editor screens appear on return. Write and power-off
 * results arrive on connection callbacks, which hop to the UI thread to show a toast, store the
 * password and close the screen. finish disconnects, may save a power-off password, and delays the
 * real close by 200 ms.
 */
package com.veldelio.multibeacon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.melrelix.beaconset.ConnectionState;
import com.melrelix.beaconset.Minew;
import com.melrelix.beaconset.MinewBeaconConnection;
import com.melrelix.beaconset.MinewBeaconConnectionListener;
import com.melrelix.beaconset.MinewBeaconSetting;
import com.melrelix.beaconset.MinewBeaconWriteListener;
import com.veldelio.beaconset.R;
import com.dorlarix.BeaconConf.adapter.DetilListAdapter;
import com.dorlarix.BeaconConf.adapter.RecycleViewDivider;
import com.dorlarix.BeaconConf.tools.LogUtils;
import com.dorlarix.BeaconConf.tools.ToastUtil;

import app.model.DataModel;

import java.util.ArrayList;
import java.util.List;

public class DetailActivity extends BaseActivity {
    public DetilListAdapter adapter;
    /**
     * Shared connection for the beacon being edited; every click handler, dialog and callback
     * reads its setting, and the activity installs and removes its listeners on it.
     */
    private MinewBeaconConnection connection;
    /**
     * recycle view
     */
    private RecyclerView recyclerView;

    /**
     * items.
     */
    private List<DataModel> items = new ArrayList<>();
    /**
     * Set after a successful settings write or power-off; finish then returns RESULT_OK so the
     * caller knows the beacon changed.
     */
    private boolean needsRefresh;
    /**
     * Same object as connection.setting, taken again in each onResume; buildItems and the
     * power-off dialog read from it.
     */
    private MinewBeaconSetting beaconSetting;
    /**
     * Created with the activity on the UI thread; finish posts the password save and the delayed
     * super.finish through it.
     */
    private Handler handler = new Handler();
    private TextView saveButton;
    /**
     * Holds the view of whichever password dialog was built last; the power-off dialog and the
     * save dialog both overwrite it.
     */
    private View dialogView;
    /**
     * Input field of the last built password dialog; onWriteSettings reads it after a save to
     * store the accepted password, so it must still point at the save dialog's field by then.
     */
    private EditText passwordInput;
    private SharedPreferences prefs;
    /**
     * Password typed for a power-off; finish copies it into preferences only while powerOffPending
     * is set.
     */
    private String savedPassword;
    /**
     * True only between sending a password-protected power-off and the next list tap, which resets
     * it; finish checks it before saving savedPassword.
     */
    private boolean powerOffPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Listeners are not attached here but in onResume, which always runs after onCreate and
        // again whenever the user comes back from an editor screen.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detil);
        configureWindow(false);
        initViews();
        // Must run after initViews and before onResume, since onResume dereferences connection
        // straight away.
        loadConnection();
        // Preferences are first used only when a dialog opens or a callback fires, so setting them
        // after the views and connection is enough.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

    }

    /**
     * Window setup hook; currently does nothing.
     *
     * @param translucent translucent.
     */
    private void configureWindow(boolean translucent) {

    }

    /**
     * Resolves the connection from the "mac" extra the launching screen supplies; the key must
     * match an entry in MinewBeaconConnection.minewBeaconConnections.
     */
    private void loadConnection() {
        Intent intent = getIntent();
        String mac = intent.getStringExtra("mac");
        connection = MinewBeaconConnection.minewBeaconConnections.get(mac);
    }

    /**
     * init views
     */
    private void initViews() {

        Toolbar detil_toolbar = findViewById(R.id.detil_toolbar);
        detil_toolbar.setTitle("");
        setSupportActionBar(detil_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar is registered as the title bar so it is laid out below the transparent
        // status bar, and the navigation bar is hidden.
        ImmersionBar mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.titleBar(detil_toolbar, true)
                .transparentStatusBar()
                .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                .init();
        recyclerView = findViewById(R.id.detil_recycle);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DetilListAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecycleViewDivider(
                this, LinearLayoutManager.HORIZONTAL));
        // The save button gets its click handler later, in setListeners.
        saveButton = findViewById(R.id.beacon_save);
    }


    /**
     * Replaces the list with a new one on each call and hands it to the adapter. The third
     * DataModel argument is a type code that onItemClick switches on, since positions shift: the
     * serial id row exists only on V3 devices. For example, without it the MAC row sits at
     * position 7 but keeps type 8. The change-password row is type 11, device information is 14,
     * and the shut-down row, type 12, comes last when present.
     */
    private void buildItems() {
        items = new ArrayList<>();
        items.add(new DataModel(getString(R.string.batterytext), "" + beaconSetting.getBattery(), 0));
        items.add(new DataModel(getString(R.string.uuid), "" + beaconSetting.getUuid(), 1));
        items.add(new DataModel(getString(R.string.major), "" + beaconSetting.getMajor(), 2));
        items.add(new DataModel(getString(R.string.minor), "" + beaconSetting.getMinor(), 3));
        items.add(new DataModel(getString(R.string.measured_power), "" + beaconSetting.getCalibratedTxPower(), 4));
        items.add(new DataModel(getString(R.string.transimssion_power), "" + beaconSetting.getTxPower(), 5));
        items.add(new DataModel(getString(R.string.broadcasting_interval), "" + beaconSetting.getBroadcastInterval(), 6));
        // Only V3 devices list the serial id row, so on other devices every later row moves up one
        // position.
        if (connection.mBeacon.getDeviceType() == Minew.DEVICE_TYPE_V3)
            items.add(new DataModel(getString(R.string.serial_id), "" + beaconSetting.getDeviceId(), 7));
        // The MAC is shown without separators and in capitals, for example "aa:bb:cc:dd:ee:ff"
        // becomes "AABBCCDDEEFF".
        items.add(new DataModel(getString(R.string.mac_address), "" + beaconSetting.getMacAddress().replaceAll(":", "").toUpperCase(), 8));
        items.add(new DataModel(getString(R.string.ibeacon_name), "" + beaconSetting.getName(), 9));
        items.add(new DataModel(getString(R.string.connection_mode), "" + beaconSetting.getMode(), 10));
        items.add(new DataModel(getString(R.string.change_password), "", 11));
        items.add(new DataModel(getString(R.string.device_information), "", 14));
        // The shut-down row is offered only when the setting reports power-off support.
        if (beaconSetting.isPowerOff())
            items.add(new DataModel(getString(R.string.shut_down), "", 12));
        adapter.setList(items);
    }

    /**
     * Called from every onResume, so each call replaces the adapter, button, connection and write
     * listeners set by the one before.
     */
    private void setListeners() {
        adapter.setOnItemClickLitener(new DetilListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // Any new tap cancels a power-off recorded earlier, so finish will not save that
                // password.
                powerOffPending = false;
                // Switches on the row's type code, not its position; rows of type 0 (battery) and
                // 8 (MAC) have no case, so tapping them does nothing.
                int index = items.get(position).getType();
                Intent intent = null;
                switch (index) {
                    case 1:
                        intent = new Intent(DetailActivity.this, UUIDActivity.class);
                        intent.putExtra("mac", connection.setting.getMacAddress());
                        startActivity(intent);
                        break;
                    case 2:
                    case 3:
                        intent = new Intent(DetailActivity.this, MajorMinorActivity.class);
                        // The editor reads "type" to tell which field it edits: 2 for major, 3 for
                        // minor.
                        intent.putExtra("type", index);
                        intent.putExtra("mac", connection.setting.getMacAddress());
                        startActivity(intent);
                        break;
                    case 4:
                    case 7:
                    case 9:
                        // Measured power, serial id and name share one editor screen, told apart
                        // by type 4, 7 or 9.
                        intent = new Intent(DetailActivity.this, Measured_PowerActivity.class);
                        intent.putExtra("type", index);
                        intent.putExtra("mac", connection.setting.getMacAddress());
                        startActivity(intent);
                        break;
                    case 5:
                        intent = new Intent(DetailActivity.this, TransmissionPowerActivity.class);
                        intent.putExtra("mac", connection.setting.getMacAddress());
                        startActivity(intent);
                        break;
                    case 6:
                    case 10:
                        // Broadcast interval and connection mode share one editor screen, told
                        // apart by type 6 or 10.
                        intent = new Intent(DetailActivity.this, BroadCastingIntervalActivity.class);
                        intent.putExtra("type", index);
                        intent.putExtra("mac", connection.setting.getMacAddress());
                        startActivity(intent);
                        break;
                    case 11:
                        intent = new Intent(DetailActivity.this, ChangPassWordActivity.class);
                        intent.putExtra("mac", connection.setting.getMacAddress());
                        startActivity(intent);
                        break;
                    case 12:
                        // Guards against a shut-down tap when the setting no longer supports
                        // power-off.
                        if (!beaconSetting.isPowerOff())
                            return;
                        try {
                            new androidx.appcompat.app.AlertDialog.Builder(DetailActivity.this)
                                    .setMessage(R.string.powerofftip)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Decides by firmware version whether a password is
                                            // needed before powering off.
                                            String version = beaconSetting.getFirmware();
                                            // Older firmware powers off without a password
                                            if (!TextUtils.isEmpty(version)) {
                                                try {
                                                    int versionNum = Integer.parseInt(version.replace(".", ""));
                                                    if (versionNum <= 1005) {
                                                        setResult(RESULT_OK);
                                                        // On this path powerOffPending stays false and no
                                                        // progress is shown; the result arrives only through
                                                        // onPowerOff.
                                                        connection.writePowerOffByAuth("NULL_PWD");
                                                        return;
                                                    }
                                                } catch (Exception e) {
                                                    Log.e("minew", e.getMessage());

                                                }
                                            }

                                            // The password dialog is filled with the last stored
                                            // password, with the cursor placed at its end.
                                            dialogView = View.inflate(DetailActivity.this,
                                                    R.layout.dialog_edittext, null);
                                            AlertDialog.Builder builder = new AlertDialog.Builder(DetailActivity.this);
                                            builder.setMessage(getResources().getString(R.string.input_password));
                                            builder.setView(dialogView);
                                            passwordInput = dialogView
                                                    .findViewById(R.id.et_data);
                                            String pwd = prefs.getString("resortpwd", "");
                                            passwordInput.setText(pwd);
                                            passwordInput.setSelection(pwd.length());
                                            builder.setNegativeButton(
                                                            getResources().getString(R.string.cancel),
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog,
                                                                                    int which) {
                                                                    dialog.dismiss();


                                                                }
                                                            })
                                                    .setPositiveButton(getResources().getString(R.string.ok),
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog,
                                                                                    int which) {
                                                                    dialog.dismiss();
                                                                    String resortpwd = passwordInput.getText()
                                                                            .toString().trim();
                                                                    //验证密码
                                                                    if (TextUtils.isEmpty(resortpwd)) {
                                                                        ToastUtil.showToast(getString(R.string.password_notnull));

                                                                        return;
                                                                    }
                                                                    // Power-off passwords must be exactly 8 characters
                                                                    // after trimming; any other length is refused before
                                                                    // anything is sent.
                                                                    if (resortpwd.length() != 8) {
                                                                        ToastUtil.showToast(getString(R.string.pwd_length_8));
                                                                        return;
                                                                    }
                                                                    connection.writePowerOffByAuth(resortpwd);
                                                                    // Marking the power-off pending and keeping the
                                                                    // password lets finish save it to preferences when
                                                                    // the screen closes.
                                                                    powerOffPending = true;
                                                                    savedPassword = resortpwd;
                                                                    showProgress(getString(R.string.setting));
                                                                }
                                                            });
                                            AlertDialog alertDialog = builder.create();
                                            alertDialog.show();
                                        }
                                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                        } catch (Exception e) {
                            Log.e("tag", e.getMessage());
                        }
                        break;
                    // The device information screen gets the whole setting object as an extra.
                    case 14:
                        intent = new Intent(DetailActivity.this, SystemInfoActivity.class);
                        intent.putExtra("data", connection.setting);
                        startActivity(intent);
                        break;
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving goes ahead only when at least one change flag on the setting is true;
                // otherwise a not-changed toast is shown.
                if (!connection.setting.broadcasetintervalChange
                        && !connection.setting.calibratChange
                        && !connection.setting.deviceIdChange
                        && !connection.setting.majorChange
                        && !connection.setting.minorChange
                        && !connection.setting.modeChange
                        && !connection.setting.nameChange
                        && !connection.setting.passwordChange
                        && !connection.setting.txpowerChange
                        && !connection.setting.uuidChange) {
                    ToastUtil.showToast(getString(com.melrelix.beaconset.R.string.not_change));
                    return;
                }
                dialogView = View.inflate(DetailActivity.this,
                        R.layout.dialog_edittext, null);
                passwordInput = dialogView
                        .findViewById(R.id.et_data);
                // Filled with the password from the last successful save or power-off, under the
                // "resortpwd" key.
                String pwd = prefs.getString("resortpwd", "");
                passwordInput.setText(pwd);
                passwordInput.setSelection(pwd.length());
                AlertDialog.Builder builder = new AlertDialog.Builder(DetailActivity.this);
                builder.setTitle(getResources().getString(R.string.reboot_beacon)).setMessage(getResources().getString(R.string.input_password));
                builder.setView(dialogView);
                builder.setNegativeButton(
                        getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(getResources().getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        String resortpwd = passwordInput.getText()
                                                .toString().trim();
                                        //验证密码
                                        if (TextUtils.isEmpty(resortpwd)) {
                                            ToastUtil.showToast(getString(R.string.password_notnull));

                                            return;
                                        }
                                        // Same 8-character rule as the power-off password.
                                        if (resortpwd.length() != 8) {
                                            ToastUtil.showToast(getString(R.string.pwd_length_8));
                                            return;
                                        }
                                        // The password is stored once onWriteSettings reports that
                                        // the beacon accepted it.
                                        connection.writeSetting(passwordInput.getText().toString().trim());
                                        showProgress(getString(R.string.setting));
                                    }
                                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
        // Closes the screen when the beacon disconnects or fails to connect; finish must be called
        // on the UI thread, so the callback posts it there.
        connection.setMinewBeaconConnectionListener(new MinewBeaconConnectionListener() {
            @Override
            public void onChangeState(MinewBeaconConnection connection, ConnectionState state) {
                switch (state) {
                    case BeaconStatus_Disconnect:
                    case BeaconStatus_ConnectFailed:

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finish();

                            }
                        });
                        break;
                    case BeaconStatus_Connected:
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onWriteSettings(MinewBeaconConnection connection, final boolean success, final boolean reportResult) {
                LogUtils.e("1111111111111onWriteSettings success = " + success);
                DetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        dismissProgress();
                        if (reportResult) {
                            if (success) {
                                ToastUtil.showToast(getString(R.string.setsuccess));
                                needsRefresh = true;
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("resortpwd", passwordInput.getText().toString().trim());
                                editor.commit();
                            } else {
                                // This connection is the callback parameter, which hides the field
                                // of the same name.
                                if (connection.state == ConnectionState.BeaconStatus_Connected) {
                                    ToastUtil.showToast(getString(R.string.setfail));
                                    return;
                                }
                                else
                                    ToastUtil.showToast(getString(R.string.setfail));


                            }
                        }
                        finish();
                    }
                });

            }


        });
        connection.setMinewBeaconWriteListener(new MinewBeaconWriteListener() {
            @Override
            public void onPowerOff(final boolean success) {
                try {
                    DetailActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (success) {
                                setResult(RESULT_OK);
                                needsRefresh = true;
                                ToastUtil.showToast(getString(R.string.powoff_success));
                                Log.e("tag", "DetilActivity onPowerOff success");

                            } else {
                                dismissProgress();
                                ToastUtil.showToast(getString(R.string.powoff_fail));
                                Log.e("tag", "DetilActivity onPowerOff fail");
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.e("tag", e.getMessage());
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar back arrow always reports RESULT_OK, even if nothing was changed.
        if (id == android.R.id.home) {
            setResult(RESULT_OK);
            finish();
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereads the setting so values written by editor screens show up in the rebuilt list.
        beaconSetting = connection.setting;
        buildItems();
        setListeners();
    }

    public static boolean mNeedRefresh;

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Closing always disconnects the beacon, so returning to the caller ends the session. The
     * result is set first, then for a pending password power-off a runnable that dismisses
     * progress, shows success and stores the password is queued, and then the real finish is
     * queued 200 ms later on the same handler.
     */
    @Override
    public void finish() {
        Log.e("tag", "DetilActivity finish");

        if (needsRefresh) {
            Log.e("tag", "DetilActivity mNeedRefresh");
            setResult(RESULT_OK, new Intent());
        }
        if (connection != null) {
            Log.e("tag", "DetilActivity 连接断开");
            connection.disconnect();
        }

        // Only a password-protected power-off sets both values; the no-password path leaves the
        // pending flag false and stores nothing.
        if (powerOffPending && !TextUtils.isEmpty(savedPassword)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                    ToastUtil.showToast(getString(R.string.powoff_success));
                    Log.v("tag", "DetilActivity " + "pf");
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("resortpwd", savedPassword);
                    editor.commit();
                }
            });

        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The outer class's finish is called here, because calling this override again
                // would disconnect and queue another close.
                DetailActivity.super.finish();
            }
        }, 200);

    }

    @Override
    protected void onDestroy() {
        // Both listeners are cleared so callbacks from the connection no longer reach this
        // destroyed activity or its dialogs.
        super.onDestroy();
        dismissProgress();
        connection.setMinewBeaconWriteListener(null);
        connection.setMinewBeaconConnectionListener(null);
    }


}
