/*
 * Displays live temperature and humidity for one beacon, chosen by the MAC address in the "mac"
 * intent extra. Any values passed as extras are shown first. After that, the MinewBeaconManager
 * scans while the screen is resumed, and its range callback finds the matching beacon, parses its
 * service data in one of two layouts and posts the formatted numbers to the UI thread. The chart
 * button opens ChartActivity for the same MAC, and every resume empties ChartActivity's static
 * entry and label lists.
 */
package com.veldelio.multibeacon;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.melrelix.beaconset.BluetoothState;
import com.melrelix.beaconset.MinewBeacon;
import com.melrelix.beaconset.MinewBeaconManager;
import com.melrelix.beaconset.MinewBeaconManagerListener;
import com.veldelio.beaconset.R;
import com.dorlarix.BeaconConf.adapter.DeviceAdapter;
import com.dorlarix.BeaconConf.tools.Tools;

import java.util.List;

/**
 * 显示温湿度的类
 */
public class TempActivity extends AppCompatActivity {

    /** --------------------------------------------------------------------------------------------*/
    /**
     * macAddress 地址
     */
    private String macAddress, rawData;
    /**
     * Obtained in initBeaconManager. onResume starts its scan and onPause stops it, so results
     * arrive only while this screen is in the foreground.
     */
    private MinewBeaconManager beaconManager;
    /**
     * 查看图表按钮
     */
    private TextView chartButton, titleView, tempView, humidityView;
    /**
     * beacon的监听事件
     */
    private MinewBeaconManagerListener beaconListener = new MinewBeaconManagerListener() {

        @Override
        public void onAppearBeacons(List<MinewBeacon> minewBeacons) {

        }

        @Override
        public void onDisappearBeacons(List<MinewBeacon> minewBeacons) {

        }

        @Override
        public void onRangeBeacons(List<MinewBeacon> minewBeacons) {

            Log.e("tag", "onrangebeacons" + minewBeacons.size());
            // Every ranged beacon is checked, but only the one whose MAC equals macAddress updates
            // the display. A beacon whose checks throw, for example because its service data is
            // too short for the substrings, is skipped by the catch below and the loop moves on.
            for (final MinewBeacon beacon : minewBeacons) {

                try {

                    if (beacon.getMacAddress().equals(macAddress)) {

                        final String serviceData = beacon.getServiceData();
                        Log.e("tagdata", serviceData);
                        // Both layouts begin with E1FF followed by A1. The byte at characters 6-8
                        // picks the layout: 1 means the monitoring layout handled here and 0 means
                        // the interval layout below, so at most one branch runs per beacon.
                        if (serviceData != null && serviceData.startsWith("E1FF") && serviceData.substring(4, 6).equals("A1") &&
                                Integer.parseInt(serviceData.substring(6, 8), 16) == 1) {//接收监测数据，温湿度数据

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The whole part is element 5 of the decoded bytes, a signed
                                    // Java byte, so it can be negative. The fraction is the byte
                                    // at characters 12-14 over 256. Example: whole part 23 with
                                    // fraction "40" gives 23 + 64/256 = 23.25.
                                    float temp = Tools.hexStringToByte(serviceData)[5] + Integer.parseInt(serviceData.substring(12, 14), 16) / 256F;
                                    // Humidity is an unsigned whole byte at characters 14-16 plus
                                    // a fraction byte at 16-18 divided by 256. Example: "32" then
                                    // "80" gives 50 + 128/256 = 50.50.
                                    float humidty = Integer.parseInt(serviceData.substring(14, 16), 16) + Integer.parseInt(serviceData.substring(16, 18), 16) / 256F;
                                    String tempStr = String.format("%.2f", temp);
                                    String humStr = String.format("%.2f", humidty);
                                    tempView.setText(tempStr);
                                    humidityView.setText(humStr);

                                }
                            });

                        }

                        if (serviceData != null && serviceData.startsWith("E1FF") && serviceData.substring(4, 6).equals("A1") &&
                                Integer.parseInt(serviceData.substring(6, 8), 16) == 0) {//接收间隔数据，温湿度数据
                            // In the interval layout the readings sit in the eight hex characters
                            // at 26-34: the first four hold temperature and the last four hold
                            // humidity.
                            rawData = serviceData.substring(26, 34);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    byte[] temp = Tools.hexStringToByte(rawData.substring(0, 4));

                                    // Each two-byte reading is padded with two zero bytes to make
                                    // the four bytes byteArrayToInt takes, and the result is shown
                                    // in tenths. Example: a result of 235 is shown as 23.50.
                                    int tempInt = DeviceAdapter.byteArrayToInt(new byte[]{temp[0], temp[1], 0, 0}, 0);
                                    temp = Tools.hexStringToByte(rawData.substring(4, 8));
                                    int humiInt = DeviceAdapter.byteArrayToInt(new byte[]{temp[0], temp[1], 0, 0}, 0);
                                    String tempText = String.format("%.2f", tempInt / 10.0f);
                                    String humiText = String.format("%.2f", humiInt / 10.0f);
                                    tempView.setText(tempText);
                                    humidityView.setText(humiText);

                                }
                            });

                        }

                    }

                } catch (Exception ex) {
                }
            }
        }

        @Override
        public void onUpdateBluetoothState(BluetoothState state) {

        }
    };


    /**
     * 获取传递的MAC地址和温湿度数据
     */
    private void readIntentExtras() {

        Intent intent = getIntent();
        macAddress = intent.getStringExtra("mac");
        String temp = intent.getStringExtra("temp");
        String humidity = intent.getStringExtra("humi");
        // The extras are shown only when a temperature text is present, and the humidity extra is
        // displayed as given alongside it.
        if (temp != null && !"".equals(temp)) {

            tempView.setText(temp);
            humidityView.setText(humidity);
        }
    }

    /**
     * 绑定监听事件
     */
    private void bindListeners() {

        chartButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(TempActivity.this, ChartActivity.class);
                intent.putExtra("mac", macAddress);
                startActivity(intent);
            }
        });

        // Registering here sends the manager's scan callbacks to beaconListener. onResume repeats
        // this call on every resume.
        beaconManager.setMinewbeaconManagerListener(beaconListener);
    }

    /**
     * ---------------------------------------------------------------------------------------------
     */
    private void initBeaconManager() {
        beaconManager = MinewBeaconManager.getInstance(this);
    }

    /**
     * 初始化顶部栏
     */
    private void initViews() {

        Toolbar toolbar = findViewById(R.id.settempimage_toolbar);
        toolbar.setTitle("");
        //设置沉浸
        ImmersionBar.with(this).titleBar(toolbar, true).transparentStatusBar().hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR).init();
        //设置返回键
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tempView = findViewById(R.id.tv_temp);
        humidityView = findViewById(R.id.tv_humidity);
        titleView = findViewById(R.id.settemp_title);
        chartButton = findViewById(R.id.look_chart);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp);
        // initViews must run first, because readIntentExtras writes into tempView and humidityView
        // and bindListeners uses chartButton. initBeaconManager must come before bindListeners,
        // which registers on beaconManager.
        initViews();
        initBeaconManager();

        readIntentExtras();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home://返回按钮

                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Scanning is stopped whenever the screen leaves the foreground, and onResume starts it
        // again.
        super.onPause();
        //停止扫描
        beaconManager.stopScan();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both static lists are null-checked before they are cleared. This runs on every resume,
        // including the return from ChartActivity.
        if (ChartActivity.chartEntries != null && ChartActivity.chartLabels != null) {

            ChartActivity.chartEntries.clear();
            ChartActivity.chartLabels.clear();
        }
        //开始扫描
        beaconManager.startScan();
        // Registers this screen's listener on the manager again each time the screen resumes.
        bindListeners();
    }
}
