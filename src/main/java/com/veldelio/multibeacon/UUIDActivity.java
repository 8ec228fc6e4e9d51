/*
 * Lets the user choose a UUID for a connected beacon from a preset list, or type one, and writes
 * it into that beacon's setting. onCreate finds the beacon's current UUID among the presets, or
 * appends it, and selects that row. Tapping a row copies its UUID into the edit box. Save strips
 * the dashes, checks the text with Tools.checkUuid, and then either writes it with setUuid and
 * closes or shows a toast. A disconnect or a failed connection closes the screen.
 */
package com.veldelio.multibeacon;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.dorlarix.BeaconConf.adapter.UUIDAdapter;
import com.dorlarix.BeaconConf.tools.ToastUtil;
import com.dorlarix.BeaconConf.tools.Tools;

import java.util.ArrayList;
import java.util.List;

public class UUIDActivity extends AppCompatActivity {

    /**
     * 当前的标签值
     */
    private EditText uuidEdit;
    /**
     * 保存按钮
     */
    private TextView saveButton;
    private UUIDAdapter adapter;
    private MinewBeaconConnection connection;

    private List infoList = new ArrayList();
    /**
     * 当前的标签
     */
    private String currentUuid;
    /**
     * 选中的项目位置
     */
    private int position = -1;

    /** ------------------------------------------------------------------------------*/

    // 点击项目的监听事件
    private AdapterView.OnItemClickListener myOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int i, long id) {

            // Selects the row and replaces the edit box text with the part before the semicolon,
            // so the user can still edit it before saving.
            position = i;
            adapter.setPosition(position);
            uuidEdit.setText(((String) infoList.get(i)).split(";")[0]);

        }
    };


    /**
     * 转为正解格式UUID格式
     *
     * @param uuid
     */
    private String formatUuid(String uuid) {

        // Text shorter than 32 characters is returned unchanged. Otherwise the first 32 characters
        // are split 8-4-4-4-12 and anything beyond them is dropped. Example:
        // "0123456789abcdef0123456789abcdef" becomes "01234567-89ab-cdef-0123-456789abcdef".
        if (uuid.length() < 32) return uuid;
        return uuid.substring(0, 8) + "-" + uuid.substring(8, 12) + "-" + uuid.substring(12, 16) + "-" + uuid.substring(16, 20) + "-" + uuid.substring(20, 32);

    }


    // 功能函数-------------------------------------------------------------------------------
    /**
     * 从其他的类的缓存获得对应的connection
     **/
    private void loadConnection() {

        Intent intent = getIntent();
        String macAddress = intent.getStringExtra("mac");

        // Precondition: the "mac" extra must name a connection already in the static map, because
        // onCreate reads its setting right after this.
        connection = MinewBeaconConnection.minewBeaconConnections.get(macAddress);
    }

    /**
     * 绑定按钮的监听事件
     */
    private void bindListeners() {

        saveButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // Surrounding whitespace and every dash are removed, so both the dashed form shown
                // in the edit box and a bare 32-character form reach the check in the same shape.
                String uuid = uuidEdit.getText().toString().trim().replaceAll("-", "");
                if (Tools.checkUuid(uuid)) {

                    // On success the UUID is written without dashes. On failure the screen stays
                    // open and shows the tip toast.
                    connection.setting.setUuid(uuid);
                    finish();
                } else ToastUtil.showToast(getString(R.string.uuid_tip));
            }
        });

        connection.setMinewBeaconConnectionListener(new MinewBeaconConnectionListener() {
            @Override
            public void onChangeState(MinewBeaconConnection beaconConnection, ConnectionState state) {

                // Only a disconnect or a failed connection closes the screen. runOnUiThread runs
                // finish on the UI thread whichever thread delivers the callback.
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

    /**
     * 设置toolbar的显示情况
     *
     * @param on
     */
    private void setFlag(boolean on) {
    }

    /**
     * 初始化布局
     */
    private void initViews() {

        //设置工具栏
        Toolbar toolbar = findViewById(R.id.uuid_toolbar);
        toolbar.setTitle("");
        //设置沉浸
        ImmersionBar.with(this).titleBar(toolbar, true).transparentStatusBar().hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR).init();
        //设置返回键
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        uuidEdit = findViewById(R.id.curr_textview);
        // Starts with the beacon's current UUID in dashed form, which onCreate works out before it
        // calls initViews.
        uuidEdit.setText(currentUuid);

        ListView listView = findViewById(R.id.uuidlistview);
        this.adapter = new UUIDAdapter(getApplicationContext(), infoList);
        listView.setAdapter(adapter);
        adapter.setPosition(position);

        listView.setOnItemClickListener(myOnItemClickListener);
        saveButton = findViewById(R.id.btn_save);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uuid);
        setFlag(false);
        // Each entry is a UUID and a label joined by a semicolon. Both the match loop and the item
        // click split on that semicolon.
        infoList.add("E2C56DB5-DFFB-48D2-B060-D0F5A71096E0;" + getString(R.string.airlocate));
        infoList.add("FDA50693-A4E2-4FB1-AFCF-C6EB07647825;" + getString(R.string.weixin));
        infoList.add("AB8190D5-D11E-4941-ACC4-42F30510B408;" + getString(R.string.weixin));
        infoList.add("B9407F30-F5F8-466E-AFF9-25556B57FE6D;" + getString(R.string.estimote));
        infoList.add("74278BDA-B644-4520-8F0C-720EAF059935;" + getString(R.string.uuid));
        loadConnection();
        currentUuid = formatUuid(connection.setting.getUuid());

        // Matching is an exact, case-sensitive comparison, so a preset is found only when
        // formatUuid yields exactly its uppercase dashed text.
        for (int i = 0; i < infoList.size(); i++) {

            if (((String) infoList.get(i)).split(";")[0].equals(currentUuid)) {

                position = i;
            }
        }
        //如果找不到就添加到最后后面去
        if (position == -1) {

            // If no preset matches, the current UUID is appended with the generic label and
            // selected, so one row is always highlighted.
            infoList.add(currentUuid + ";" + getString(R.string.uuid));
            position = infoList.size() - 1;
        }
        // initViews needs currentUuid, position and the finished list. It also finds saveButton,
        // which bindListeners then uses.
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
