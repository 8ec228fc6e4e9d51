/*
 * Stores a new restart password in the shared BatchConfigInfo singleton. The save click trims the
 * second input and requires exactly eight characters. It then writes the password, raises its
 * input flag and finishes without setting a result code. Nothing is prefilled from an earlier
 * save.
 */
package com.veldelio.multibeacon.batchset;

import android.os.Bundle;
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

public class SetRestartPwsActivity extends AppCompatActivity {

    private EditText currentPwdInput;
    private EditText newPwdInput;
    private TextView saveButton;
    private BatchConfigInfo configInfo;

    private void bindSaveListener() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPwdInput.getText().toString().trim();
                String newPwd = newPwdInput.getText().toString().trim();
                // Checked before the length so that empty input gets its own message.
                if (newPwd.equals("")) {
                    Toast.makeText(getApplicationContext(),getString(R.string.number_err),Toast.LENGTH_SHORT).show();
                    return;
                }
                // Counts characters after trimming and does not look at which characters they are:
                // "12345678" and "abcdefgh" both pass, while "1234567" fails.
                if (newPwd.length() != 8){
                    Toast.makeText(getApplicationContext(),getString(R.string.number_format),Toast.LENGTH_SHORT).show();
                    return;
                }
                configInfo.setRestartPws(newPwd);
                configInfo.setInputRestartPws(true);
                // There is no setResult call, so the caller receives the default cancelled result
                // code.
                finish();
            }
        });
    }

    private void loadConfig() {
        configInfo = BatchConfigInfo.getInstance();
        if (!configInfo.isInputRestartPws()) { return; }
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.changepass_toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        currentPwdInput = findViewById(R.id.curr_textview);
        newPwdInput     = findViewById(R.id.chang_textview);
        saveButton      = findViewById(R.id.btn_save);
        ImmersionBar.with(this).titleBar(toolbar,true).transparentStatusBar().hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR).init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_restartpws);
        // Fetches the singleton before the click listener that writes to it is bound.
        loadConfig();
        initViews();
        bindSaveListener();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Leaving through the home button leaves the singleton untouched.
        if(item.getItemId() == android.R.id.home ){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
