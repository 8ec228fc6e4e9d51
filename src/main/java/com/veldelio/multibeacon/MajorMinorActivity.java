/*
 * Edits one 16-bit value of a connected beacon in its settings object. onCreate reads the "mac"
 * and "type" extras, sets up the views and attaches the listeners. Only then does it load the
 * current major or minor into the field, and that setText goes through the text watcher, which
 * fills the decimal and hex views. The save button parses and range-checks the field again before
 * it writes the setting and closes. A FinishOnDisconnect listener closes the screen if the link
 * drops.
 */
package com.veldelio.multibeacon;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.melrelix.beaconset.MinewBeaconConnection;
import com.veldelio.beaconset.R;
import com.dorlarix.BeaconConf.tools.ToastUtil;

/**
 * Edits the major ("type" 2) or the minor ("type" 3) of the connected beacon, 0 to 65535, and
 * shows the value in decimal and hex while it is typed.
 */
public class MajorMinorActivity extends AppCompatActivity {

    private EditText valueInput;
    private TextView decimalView, hexView;
    private TextView saveButton;
    private MinewBeaconConnection connection;
    private int type;

    private void loadConnection() {
        Intent intent = getIntent();
        connection = MinewBeaconConnection.minewBeaconConnections.get(intent.getStringExtra("mac"));
        // Defaults to 2, and any type other than 2 is treated as the minor when loading and
        // saving.
        type = intent.getIntExtra("type", 2);
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.majorminor_toolbar);
        toolbar.setTitle("");
        ImmersionBar.with(this).titleBar(toolbar, true).transparentStatusBar().hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR).init();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The keep/increase choice belongs to the batch screen only.
        findViewById(R.id.rg_change).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.majorminor)).setText(type == 2 ? R.string.major : R.string.minor);
        valueInput = findViewById(R.id.curr_textview);
        decimalView = findViewById(R.id.shijinzi);
        hexView = findViewById(R.id.shiliujinzi);
        saveButton = findViewById(R.id.btn_save);
    }

    private void bindListeners() {
        valueInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                try {
                    // parseInt throws for text beyond the int range as well as for non-digits.
                    // Both give the error toast without clearing the field.
                    int value = Integer.parseInt(text);
                    if (value > 65535) {
                        ToastUtil.showToast(getString(R.string.majortip));
                        // Clearing the field calls this watcher again with empty text, which
                        // returns at once, so the decimal and hex views keep the last valid value.
                        valueInput.setText("");
                    } else {
                        decimalView.setText(text);
                        // Lowercase hex without padding: 300 shows as 12c and 65535 as ffff.
                        hexView.setText(Integer.toHexString(value));
                    }
                } catch (NumberFormatException e) {
                    ToastUtil.showToast(getString(R.string.majorerror));
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int value;
                try {
                    // Parsed again rather than taken from the watcher's views, so an empty field
                    // also ends here with the error toast.
                    value = Integer.parseInt(valueInput.getText().toString().trim());
                } catch (NumberFormatException e) {
                    ToastUtil.showToast(getString(R.string.majorerror));
                    return;
                }
                // The save path also refuses negative values, which the watcher does not check.
                if (value < 0 || value > 65535) {
                    ToastUtil.showToast(getString(R.string.majortip));
                    return;
                }
                if (type == 2) {
                    connection.setting.setMajor(value);
                } else {
                    connection.setting.setMinor(value);
                }
                finish();
            }
        });

        connection.setMinewBeaconConnectionListener(new FinishOnDisconnect(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_major_minor);
        loadConnection();
        initViews();
        bindListeners();
        // Runs after bindListeners, so setting the text fires the watcher and fills both number
        // views; the cursor then goes to the end.
        String value = String.valueOf(type == 2 ? connection.setting.getMajor() : connection.setting.getMinor());
        valueInput.setText(value);
        valueInput.setSelection(value.length());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
