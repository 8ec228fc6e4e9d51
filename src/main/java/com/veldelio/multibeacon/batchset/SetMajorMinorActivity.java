/*
 * Lets the user set the batch major or minor value, chosen by the "position" extra (1 for major, 2
 * for minor), together with a change type picked from two radio buttons. onCreate binds the
 * listeners before initSelection. That way, prefilling the saved value and radio from the shared
 * BatchConfigInfo singleton goes through the same text watcher and radio callback as user input.
 * The text watcher keeps the decimal and hex previews in step with the field and blanks the field
 * above 65535. Save writes the value, the original value and the change type into the singleton,
 * then finishes with result code 18; the home button finishes without setting a result.
 */
package com.veldelio.multibeacon.batchset;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.melrelix.beaconset.batchconfig.BatchConfigInfo;
import com.veldelio.beaconset.R;

public class SetMajorMinorActivity extends AppCompatActivity
        implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private TextView titleView;
    private EditText valueInput;
    private TextView decimalView, hexView;
    private TextView saveButton;
    private RadioGroup changeGroup;
    private RadioButton keepRadio, increaseRadio;
    /**
     * 1 edits the major fields and 2 the minor fields. Any other value, including the -1 default
     * when the extra is absent, edits nothing.
     */
    private int mode;
    /**
     * Returned to the caller only after a successful save.
     */
    private int resultCode = 18;
    /**
     * Stays 0 until a radio button is checked, then holds 1 for keepRadio or 2 for increaseRadio;
     * saving refuses 0.
     */
    private int changeType;
    private BatchConfigInfo configInfo;

    /**
     * Must run before initSelection so that the prefill's setText and setChecked reach these
     * listeners.
     */
    private void bindListeners() {
        saveButton .setOnClickListener(this);
        changeGroup.setOnCheckedChangeListener(this);
        valueInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field, typed or cleared below, shows no value and is no error.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    decimalView.setText("");
                    hexView.setText("");
                    return;
                }
                try {
                    // The text is parsed trimmed. Non-numeric text, or text outside int range,
                    // goes to the catch, which shows a toast and leaves the previews as they were.
                    int minMajor = Integer.parseInt(s.toString().trim());
                    // Example: 300 shows decimal 300 and hex 12c, and 65535 shows ffff, while
                    // 65536 shows a toast and clears the field.
                    if(minMajor > 65535){
                        Toast.makeText(getApplicationContext(),getString(R.string.majortip),Toast.LENGTH_SHORT).show();
                        // Clearing re-enters afterTextChanged with empty text, which blanks both
                        // previews through the early return above.
                        valueInput.setText("");
                    }else {
                        decimalView.setText(s.toString());
                        int i = Integer.parseInt(s.toString());
                        // The hex preview is lowercase with no prefix or padding, e.g. 10 gives
                        // "a".
                        hexView.setText(Integer.toHexString(i));
                    }
                }catch (NumberFormatException e){
                    Toast.makeText(getApplicationContext(),getString(R.string.majorerror),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.majorminor_toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        saveButton  = findViewById(R.id.btn_save);
        changeGroup = findViewById(R.id.rg_change);
        keepRadio   = findViewById(R.id.rb_bubian);
        increaseRadio = findViewById(R.id.rb_dizeng);
        titleView   = findViewById(R.id.majorminor);
        valueInput  = findViewById(R.id.curr_textview);
        decimalView = findViewById(R.id.shijinzi);
        hexView     = findViewById(R.id.shiliujinzi);

       ImmersionBar.with(this).titleBar(toolbar,true).transparentStatusBar().hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR).init();
    }

    /**
     * The title is set even when the change flag is 0; in that case the field and radios stay
     * empty.
     */
    private void initSelection() {
        mode = getIntent().getIntExtra("position", -1);
        configInfo = BatchConfigInfo.getInstance();
        switch (mode) {
            case 1:
                titleView.setText(R.string.major);
                if (configInfo.getMajorChange() == 0) { return; }
                // This goes through the text watcher, so the decimal and hex previews fill as
                // well.
                valueInput.setText(String.valueOf(configInfo.getOrginMajor()));
                switch (configInfo.getMajorChange()) {
                    case 1:
                        // Checking fires onCheckedChanged, which restores changeType to 1, so
                        // saving again without touching the radios succeeds.
                        keepRadio.setChecked(true);
                        break;
                    case 2:
                        increaseRadio.setChecked(true);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                titleView.setText(R.string.minor);
                if (configInfo.getMinorChange() == 0) { return; }
                valueInput.setText(String.valueOf(configInfo.getOrginMinor()));
                switch (configInfo.getMinorChange()) {
                    case 1:
                        keepRadio.setChecked(true);
                        break;
                    case 2:
                        increaseRadio.setChecked(true);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Needs a checked radio and a non-empty field, and mode picks which pair of singleton fields
     * is written. Example: mode 2, field "42" and increaseRadio checked give setMinor(42),
     * setOrginMinor(42) and setMinorChange(2). A mode other than 1 or 2 writes nothing but still
     * returns result code 18.
     */
    private void saveSettings() {
        String valueStr = valueInput.getText().toString().trim();
        if (changeType == 0 || TextUtils.isEmpty(valueStr)) {
            Toast.makeText(getApplicationContext(),getString(R.string.no_select),Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            int value = Integer.parseInt(valueStr);
            if (mode == 1) {
                configInfo.setMajor(value);
                configInfo.setOrginMajor(value);
                configInfo.setMajorChange(changeType);
            }
            else if (mode == 2) {
                configInfo.setMinor(value);
                configInfo.setOrginMinor(value);
                configInfo.setMinorChange(changeType);
            }
        } catch (NumberFormatException e) {
            // A value too big for int, e.g. "99999999999", lands here and keeps the screen open
            // without touching the singleton.
            Toast.makeText(getApplicationContext(),getString(R.string.majorerror),Toast.LENGTH_SHORT).show();
            return;
        }
        // Set only after the singleton has been updated, so the caller can tell a saved edit from
        // a back press.
        setResult(resultCode);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_major_minor);
        initViews();
        bindListeners();
        initSelection();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkId) {
        // A radio id other than the two known ones leaves changeType unchanged.
        switch (checkId) {
            case R.id.rb_bubian:
                changeType = 1;
                break;
            case R.id.rb_dizeng:
                changeType = 2;
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                saveSettings();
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
