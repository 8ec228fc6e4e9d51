/*
 * Edits one text setting of the shared BatchConfigInfo singleton, chosen by the "position" extra:
 * 3 for the calibrated transmit power, 6 for the device name. initContent sets the title, and for
 * 6 the hint text too. It prefills the field only when the singleton's matching input flag is set.
 * saveValue validates the trimmed text for the chosen position, writes the value, raises the flag
 * and finishes with result code 18.
 */
package com.veldelio.multibeacon.batchset;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.melrelix.beaconset.batchconfig.BatchConfigInfo;
import com.veldelio.beaconset.R;

public class SetMeasuredPowerActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView  titleView;
    private EditText  valueInput;
    private TextView  saveButton;
    private TextView tipView;
    /**
     * Either 3 or 6, or -1 when the extra is absent.
     */
    private int position;
    private BatchConfigInfo configInfo;
    private int resultCode = 18;

    private void bindListeners() {
        saveButton.setOnClickListener(this);
    }

    /**
     * Runs after initViews because it writes into the views found there.
     */
    private void initContent() {
        position = getIntent().getIntExtra("position", -1);
        configInfo = BatchConfigInfo.getInstance();
        String title;
        String value;
        switch (position) {
            case 3:
                title = getString(R.string.measured_power);
                titleView.setText(title);
                if (!configInfo.isInputCalibratedTxPower()) { return; }
                value = String.valueOf(configInfo.getCalibratedTxPower());
                valueInput.setText(value);
                // Puts the cursor after the prefilled text.
                valueInput.setSelection(value.length());
                break;
            case 6:
                title = getString(R.string.ibeacon_name);
                titleView.setText(title);
                tipView.setText(getString(R.string.ibeacon_nametip));
                if (!configInfo.isInputDeviceName()) { return; }
                value = String.valueOf(configInfo.getDeviceName());
                valueInput.setText(value);
                valueInput.setSelection(value.length());
                break;
            default:
                break;
        }
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.measurpower_toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        titleView  = findViewById(R.id.majorminor);
        tipView  = findViewById(R.id.tip);
        valueInput = findViewById(R.id.curr_textview);
        saveButton = findViewById(R.id.btn_save);

        ImmersionBar.with(this).titleBar(toolbar,true).transparentStatusBar().hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR).init();
    }

    /**
     * Empty text gets a position-specific toast, while an unknown position returns silently.
     * Non-empty text for a position other than 3 or 6 skips every check and write, but it still
     * finishes with result code 18.
     */
    private void saveValue() {
        String valueStr = valueInput.getText().toString().trim();
        String noticeMsg = "";
        try {
            if (TextUtils.isEmpty(valueStr)) {
                switch (position) {
                    case 3:
                        noticeMsg = getString(R.string.txpower_not_empty);
                        break;
                    case 6:
                        noticeMsg = getString(R.string.notice_device_name);
                        break;
                    default:
                        return;
                }
                Toast.makeText(this, noticeMsg, Toast.LENGTH_SHORT).show();
                return;
            }
            switch (position) {
                case 3:
                    // Non-numeric text throws here and is caught by the outer handler, which shows
                    // the number prompt.
                    int value = Integer.parseInt(valueStr);
                    // Accepts -127 to 0 inclusive. Example: -59 and 0 are stored, while 1 and -128
                    // are rejected.
                    if (value > 0 || value <= -128) {
                        noticeMsg = getString(R.string.txpower_tip);
                        Toast.makeText(getApplicationContext(), noticeMsg, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The value and its flag are set together so initContent can prefill the field
                    // next time.
                    configInfo.setCalibratedTxPower(value);
                    configInfo.setInputCalibratedTxPower(true);
                    break;
                case 6://iBeacon
                    try{
                        // The limit counts characters after trimming: a 12-character name passes
                        // and a 13-character one fails, and the characters themselves are not
                        // checked.
                        if (valueStr.length() > 12) {
                            noticeMsg = getString(R.string.ibeacon_nametip);
                            Toast.makeText(getApplicationContext(), noticeMsg, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }catch (NumberFormatException e){
                        noticeMsg = getString(R.string.ibeacon_nametip);
                        Toast.makeText(getApplicationContext(), noticeMsg, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Stored as the trimmed text.
                    configInfo.setDeviceName(valueStr);
                    configInfo.setInputDeviceName(true);
                    break;
                default:
                    break;
            }
        } catch (NumberFormatException e) {
            noticeMsg = getString(R.string.inputnumber);
            Toast.makeText(getApplicationContext(), noticeMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        // Reached only when validation passed or the position matched neither case.
        setResult(resultCode);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.measured_power);
        initViews();
        bindListeners();
        initContent();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                saveValue();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Finishing here skips setResult, so the caller gets the default cancelled result.
        if(item.getItemId() == android.R.id.home ){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
