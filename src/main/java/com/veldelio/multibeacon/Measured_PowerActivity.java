/*
 * Edits the measured power, serial ID or name of a connected beacon, picking the labels, input
 * type and start value from the "type" extra. initViews needs both connection and type, so
 * onCreate fetches them first. saveValue validates the trimmed input for the chosen setting,
 * writes it into connection.setting and closes the screen; on bad input it shows a toast and stays
 * open. A FinishOnDisconnect listener closes the screen if the link drops.
 */
package com.veldelio.multibeacon;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.melrelix.beaconset.MinewBeaconConnection;
import com.melrelix.beaconset.MinewBeaconSetting;
import com.veldelio.beaconset.R;
import com.dorlarix.BeaconConf.tools.ToastUtil;

/**
 * One screen for three settings of the connected beacon, chosen by "type": 4 the measured power
 * (-127 to 0), 7 the serial ID (0 to 65535), 9 the name (at most 12 characters).
 */
public class Measured_PowerActivity extends AppCompatActivity {

    private EditText valueInput;
    private MinewBeaconConnection connection;
    private int type;

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.measurpower_toolbar);
        toolbar.setTitle("");
        ImmersionBar.with(this).titleBar(toolbar, true).transparentStatusBar().hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR).init();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView titleView = findViewById(R.id.majorminor);
        TextView tipView = findViewById(R.id.tip);
        valueInput = findViewById(R.id.curr_textview);
        MinewBeaconSetting setting = connection.setting;
        String value;
        // Any type other than 4 or 7 shows the name, since unexpected values also fall into the
        // default branch.
        switch (type) {
            case 4:
                titleView.setText(R.string.measured_power);
                tipView.setText(R.string.txpower_tip);
                // Signed input is allowed only for the measured power, which is negative.
                valueInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                value = String.valueOf(setting.getCalibratedTxPower());
                break;
            case 7:
                titleView.setText(R.string.serial_id);
                tipView.setText(R.string.serialidtip);
                valueInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                value = String.valueOf(setting.getDeviceId());
                break;
            default:
                titleView.setText(R.string.ibeacon_name);
                tipView.setText(R.string.ibeacon_nametip);
                // A null name becomes an empty string, so setText and setSelection below always
                // get a string.
                value = setting.getName() == null ? "" : setting.getName();
                break;
        }
        valueInput.setText(value);
        valueInput.setSelection(value.length());
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveValue();
            }
        });
    }

    private void saveValue() {
        String valueStr = valueInput.getText().toString().trim();
        // Only type 9 takes the name path; every other type besides 4 is parsed and stored as the
        // serial ID.
        if (type == 9) {
            if (TextUtils.isEmpty(valueStr)) {
                ToastUtil.showToast(getString(R.string.notice_device_name));
                return;
            }
            // The limit counts characters after trimming: 12 pass and 13 are refused.
            if (valueStr.length() > 12) {
                ToastUtil.showToast(getString(R.string.ibeacon_nametip));
                return;
            }
            connection.setting.setName(valueStr);
            finish();
            return;
        }
        int value;
        try {
            value = Integer.parseInt(valueStr);
        } catch (NumberFormatException e) {
            // An empty field for measured power gets its own message; empty or non-numeric input
            // for the serial ID gets the generic one.
            ToastUtil.showToast(getString(TextUtils.isEmpty(valueStr) && type == 4 ? R.string.txpower_not_empty : R.string.inputnumber));
            return;
        }
        if (type == 4) {
            // Accepts -127 through 0; both -128 and 1 are refused.
            if (value > 0 || value <= -128) {
                ToastUtil.showToast(getString(R.string.txpower_tip));
                return;
            }
            connection.setting.setCalibratedTxPower(value);
        } else {
            // The serial ID must fit 16 bits: 65535 passes and 65536 does not.
            if (value < 0 || value > 65535) {
                ToastUtil.showToast(getString(R.string.serialidtip));
                return;
            }
            connection.setting.setDeviceId(value);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.measured_power);
        Intent intent = getIntent();
        connection = MinewBeaconConnection.minewBeaconConnections.get(intent.getStringExtra("mac"));
        type = intent.getIntExtra("type", 4);
        initViews();
        connection.setMinewBeaconConnectionListener(new FinishOnDisconnect(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
