/*
 * Shows a fixed list of device-information labels in a ListView, paired through SysInfoAdapter
 * with the values held in the static UartService.sysInfoData. onCreate reads three intent extras,
 * fills the label list and then builds the views. init sets the ListView to the full height of its
 * rows so that every row shows without scrolling inside the list. Destroying the screen clears
 * DetailActivity's static refresh flag.
 */
package com.veldelio.multibeacon;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.veldelio.beaconset.R;
import com.dorlarix.BeaconConf.adapter.SysInfoAdapter;

import java.util.ArrayList;
import java.util.List;

public class SysInfoActivity extends FinishActivity {

    String[] infoValues = new String[4];
    SysInfoAdapter adapter;
    List infoList = new ArrayList();
    String serviceIndex, position, data;

    private void setFlag(boolean on) {
    }

    /**
     * Appends eight label strings in display order. onCreate must call this before init, because
     * init builds the adapter and measures its rows straight away.
     */
    private void addDeviceInfoItems() {

        infoList.add(getString(R.string.manufacturer_name));
        infoList.add(getString(R.string.model_number));
        infoList.add(getString(R.string.serial_number));
        infoList.add(getString(R.string.firmware_revision));
        infoList.add(getString(R.string.hardware_revision));
        infoList.add(getString(R.string.software_revision));

        infoList.add(getString(R.string.system_id));
        infoList.add(getString(R.string.regulatorycertifactiondata));
    }

    // 动态修改listview的高
    public void setListViewHeight(ListView listView) {
        // Each row is inflated through the adapter and measured with unspecified limits, so it
        // takes its natural height. The dividers add one gap fewer than there are rows. Example:
        // eight rows of 48 px with 1 px dividers give 8 × 48 + 7 = 391 px.
        SysInfoAdapter adapter = (SysInfoAdapter) listView.getAdapter();
        // With no adapter there is nothing to measure, and the list keeps the height its layout
        // already has.
        if (adapter == null) {
            return;
        }

        // 获取adapter的总数，然后每一个都加起来
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    private void init() {
        // 设置标题
        TextView name = findViewById(R.id.name);
        name.setText(R.string.device_information);

        TextView tip = findViewById(R.id.tip);
        tip.setText("");

        // 关联listview的显示
        ListView listView = findViewById(R.id.uuidlistview);
        adapter = new SysInfoAdapter(getApplicationContext(), infoList, UartService.sysInfoData);
        listView.setAdapter(adapter);

        // 重设ListView高度
        setListViewHeight(listView);

        ImageButton button = findViewById(R.id.btn_back);
        Button button_save = findViewById(R.id.btn_save);
        // INVISIBLE hides the save button but keeps its space in the layout, because this screen
        // only displays values.
        button_save.setVisibility(View.INVISIBLE);

        // 返回按钮的监听事件
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SysInfoActivity.this.finish();
            }
        });
        Toolbar toolbar = findViewById(R.id.broadcastinter_toolbar);
        //设置toolbar的显示
        ImmersionBar.with(this).titleBar(toolbar, true).transparentStatusBar().hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR).init();
        //隐藏导航栏


    }

    /*
     * 功能：继承父类的方法，之后调用init()初始化数据 参数：savedInstanceState（bundle类型对象）
     * 返回值：无
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.broadcastinginterval);
        setFlag(false);
        data = getIntent().getStringExtra("data");
        position = getIntent().getStringExtra("position");
        serviceIndex = getIntent().getStringExtra("serviceIndex");
        addDeviceInfoItems();
        init();

    }

    /*
     * 功能：activity的销毁函数，此过程中要更新刷新标记位
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears DetailActivity's shared static flag every time this screen is destroyed, however
        // it is closed.
        DetailActivity.mNeedRefresh = false;

    }

}
