/*
 * Shows a beacon's device information in a RecyclerView: manufacturer, firmware revision, system
 * ID and certification data. The MinewBeaconSetting arrives serialized in the "data" intent extra.
 * onCreate sets up the toolbar, the list and the adapter, and each onResume rebuilds the rows from
 * that setting and hands them to DetilListAdapter. Nothing is written back, so the save button is
 * removed from the layout.
 */
package com.veldelio.multibeacon;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.melrelix.beaconset.MinewBeaconSetting;
import com.veldelio.beaconset.R;
import com.dorlarix.BeaconConf.adapter.DetilListAdapter;
import com.dorlarix.BeaconConf.adapter.RecycleViewDivider;

import java.util.ArrayList;
import java.util.List;

import app.model.DataModel;

/**
 * 设备信息的activity
 */
public class SystemInfoActivity extends AppCompatActivity {
    /**
     * 主列表
     */
    public DetilListAdapter detailAdapter;
    private RecyclerView recyclerView;
    private TextView saveButton;
    // 其他地方传来的设备设置
    private MinewBeaconSetting beaconSetting;
    // 创建DataModel的列表集合（并且对RecyclerView设置）
    private List detailItems = new ArrayList<>();

    /**
     * 刷新设备信息的具体内容
     */
    private void loadDeviceInfo() {
        // A new list is built on each call so that rows do not pile up, since onResume calls this
        // every time the screen returns. detailAdapter already exists at that point, because
        // initViews runs in onCreate, which comes before onResume.
        detailItems = new ArrayList<>();
        // Manufacturer and firmware are turned into text by string concatenation and get no empty
        // check, unlike the two rows below.
        detailItems.add(new DataModel(getString(R.string.manufacturer_name), beaconSetting.getManufacture() + "", -1));
        detailItems.add(new DataModel(getString(R.string.firmware_revision), beaconSetting.getFirmware() + "", -1));
        String certData = beaconSetting.getCertData();

        String systemdata = beaconSetting.getSystemId();

        // TextUtils.isEmpty treats both null and "" as empty, so a missing system ID or
        // certification value still gets its row, shown blank. The list therefore always holds the
        // same four rows in the same order.
        if (!TextUtils.isEmpty(systemdata)) {
            detailItems.add(new DataModel(getString(R.string.system_id), systemdata, -1));

        } else {
            detailItems.add(new DataModel(getString(R.string.system_id), "", -1));
        }


        if (!TextUtils.isEmpty(certData)) {
            detailItems.add(new DataModel(getString(R.string.regulatorycertifactiondata), certData, -1));
        } else {
            detailItems.add(new DataModel(getString(R.string.regulatorycertifactiondata), "", -1));
        }


        //给listview填装数据
        detailAdapter.setList(detailItems);

    }

    /**
     * 初始化顶部栏
     */
    private void initViews() {
        //设置工具栏
        Toolbar toolbar = findViewById(R.id.detil_toolbar);
        toolbar.setTitle("");
        //设置沉浸
        ImmersionBar.with(this).titleBar(toolbar, true).transparentStatusBar().hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR).init();
        //设置返回键
        setSupportActionBar(toolbar);
        // setSupportActionBar must run first so that getSupportActionBar returns this toolbar.
        // Turning on the up arrow makes its taps arrive as android.R.id.home in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.detil_recycle);
        // 使用 LinearLayoutManager，也可以设置成 GridLayoutManager 和 StaggeredGridLayoutManager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        // 创建适配器
        detailAdapter = new DetilListAdapter();
        recyclerView.setAdapter(detailAdapter);
        recyclerView.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.HORIZONTAL));
        saveButton = findViewById(R.id.beacon_save);
        // GONE removes the save button together with its space, because this screen only displays
        // values.
        saveButton.setVisibility(View.GONE);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.device_information));

    }

    // 对系统的回调--------------------------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detil);
        // beaconSetting must be set here, before the first onResume calls loadDeviceInfo, which
        // reads it without a check.
        beaconSetting = (MinewBeaconSetting) getIntent().getSerializableExtra("data");
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home://返回按钮

                // After finish, control still falls through to the superclass call below, so the
                // item also gets its default handling.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadDeviceInfo();

    }
}
