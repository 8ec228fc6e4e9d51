/*
 * Lets the user pick a transmission power level for a connected beacon and writes the choice into
 * that beacon's setting. The connection is looked up by the "mac" extra in MinewBeaconConnection's
 * static connection map. Its setting supplies the current level, the level labels and distances,
 * and a hex list for the adapter. Tapping a row only moves the selection. The save button writes
 * the selected index with setTxPower and closes the screen, while a disconnect or a failed
 * connection closes it without writing.
 */
package com.veldelio.multibeacon;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.melrelix.beaconset.ConnectionState;
import com.melrelix.beaconset.MinewBeaconConnection;
import com.melrelix.beaconset.MinewBeaconConnectionListener;
import com.veldelio.beaconset.R;
import com.dorlarix.BeaconConf.adapter.TransimssionPowerAdapter;
import com.dorlarix.BeaconConf.data.TransimssionPower;

import java.util.ArrayList;
import java.util.List;

public class TransmissionPowerActivity extends AppCompatActivity {

    private TextView saveButton;
    private TransimssionPowerAdapter adapter;
    private List infoList = new ArrayList();
    private MinewBeaconConnection connection;
    /** ------------------------------------------------------------------------------------------- */

    /**
     * 项目的位置（功率设置的最终位置）
     */
    private int position = 0;
    // 点击项目的监听事件
    private AdapterView.OnItemClickListener myOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int i, long id) {

            // The row index is also the level written on save, because the rows follow the order
            // of getTxPowerList and the initial position comes from getTxPower. Example: tapping
            // the third row sets 2, and save then calls setTxPower(2).
            position = i;
            adapter.setPosition(position);

        }
    };

    /**
     * 设置项目的值
     *
     * @param txPowerTextList
     */
    private void loadPowerItems(List<Pair<String, String>> txPowerTextList) {

        // Each row stores its own index as its value, the pair's first string as its text and the
        // second as its distance, so row i always matches list entry i.
        for (int i = 0; i < txPowerTextList.size(); i++) {

            TransimssionPower transimssionPower = new TransimssionPower();
            transimssionPower.setValue(String.valueOf(i));
            transimssionPower.setText(txPowerTextList.get(i).first);
            transimssionPower.setMeters(txPowerTextList.get(i).second);
            infoList.add(transimssionPower);
        }

    }

    /**
     * 设置绑定事件
     */
    private void bindListeners() {

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Only the cached connection's setting object is changed before the screen closes.
                // onWriteSettings is left empty, so nothing here waits for a write result.
                connection.setting.setTxPower(position);
                finish();

            }
        });

        connection.setMinewBeaconConnectionListener(new MinewBeaconConnectionListener() {
            @Override
            public void onChangeState(MinewBeaconConnection beaconConnection, ConnectionState state) {

                // Only a disconnect or a failed connection ends the screen, and every other state
                // leaves it open. runOnUiThread makes finish run on the UI thread whichever thread
                // delivers the callback.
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

                }
            }



            @Override
            public void onWriteSettings(MinewBeaconConnection beaconConnection, boolean isSuccess, boolean isComplete) {
            }
        });
    }


    // UI相关函数-------------------------------------------------------------------------------------------
    private void setFlag(boolean on) {
    }

    /**
     * 功能：初始化对象
     */
    private void initViews() {

        //设置工具栏
        Toolbar toolbar = findViewById(R.id.transpower_toolbar);
        toolbar.setTitle("");
        //设置沉浸
        ImmersionBar.with(this).titleBar(toolbar, true).transparentStatusBar().hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR).init();
        //设置返回键
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ListView listView = findViewById(R.id.uuidlistview);
        this.adapter = new TransimssionPowerAdapter(getApplicationContext(), infoList);
        listView.setAdapter(adapter);
        // This reads connection, which is why onCreate calls loadConnection before initViews. The
        // highlighted row starts at the beacon's current level.
        adapter.setHex(connection.setting.getTxPowerHexList());
        adapter.setPosition(position);
        // Expands the list to its full height so that every level shows without scrolling inside
        // the list.
        setListViewHeight(listView);

        listView.setOnItemClickListener(myOnItemClickListener);
        saveButton = findViewById(R.id.btn_save);
    }

    /**
     * 从其他的activity界面获取缓存数据
     */
    private void loadConnection() {

        Intent intent = getIntent();
        String macAddress = intent.getStringExtra("mac");
        // Precondition: the "mac" extra must name a connection already in the static map, because
        // the next lines read its setting without a check.
        connection = MinewBeaconConnection.minewBeaconConnections.get(macAddress);
        position = connection.setting.getTxPower();
        loadPowerItems(connection.setting.getTxPowerList());
    }

    public void setListViewHeight(ListView listView) {
        // Adds up each row's natural height, measured with unspecified limits, plus one divider
        // between each pair of rows. Example: five rows of 60 px with 2 px dividers give 5 × 60 +
        // 4 × 2 = 308 px.
        TransimssionPowerAdapter adapter = (TransimssionPowerAdapter) listView.getAdapter();
        if (adapter == null) {
            return;
        }
        //获取adapter的总数，然后每一个都加起来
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


    /**
     * 功能：继承父类的onCreate方法，设置activity的布局，之后初始化
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transimssionpower);
        setFlag(false);
        // loadConnection fills infoList and position before initViews builds the adapter from
        // them. initViews finds saveButton before bindListeners attaches its click handler.
        loadConnection();
        initViews();
        bindListeners();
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
}
