/*
 * Collects a new beacon password and stores it in the connection's settings object; nothing is
 * sent from this screen. The connection comes from the static
 * MinewBeaconConnection.minewBeaconConnections map, keyed by the "mac" extra. The save button
 * trims the input and refuses it unless it is exactly 8 characters; otherwise it sets the password
 * and closes the screen. A FinishOnDisconnect listener closes the screen if the link drops first.
 */
package com.veldelio.multibeacon;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.melrelix.beaconset.MinewBeaconConnection;
import com.veldelio.beaconset.R;
import com.dorlarix.BeaconConf.tools.ToastUtil;

/**
 * Sets the new password of the connected beacon, exactly 8 characters. It is written with the
 * other changes when the detail screen saves.
 */
public class ChangPassWordActivity extends AppCompatActivity {

    private EditText newPwdInput;
    private MinewBeaconConnection connection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_restartpws);
        // Requires the "mac" extra to name a connection already in the map, since setting and the
        // listener are used on it without a check.
        connection = MinewBeaconConnection.minewBeaconConnections.get(getIntent().getStringExtra("mac"));
        Toolbar toolbar = findViewById(R.id.changepass_toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ImmersionBar.with(this).titleBar(toolbar, true).transparentStatusBar().hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR).init();
        // The beacon's current password is asked for when saving, not here.
        findViewById(R.id.curr_textview).setVisibility(View.GONE);
        newPwdInput = findViewById(R.id.chang_textview);
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so " abcd1234 " counts as 8 characters and is stored without the
                // spaces.
                String newPwd = newPwdInput.getText().toString().trim();
                if (TextUtils.isEmpty(newPwd)) {
                    ToastUtil.showToast(getString(R.string.password_notnull));
                    return;
                }
                // Only the length is checked, so any characters pass; 7 or 9 characters get the
                // same message.
                if (newPwd.length() != 8) {
                    ToastUtil.showToast(getString(R.string.pwd_length_8));
                    return;
                }
                connection.setting.setPassword(newPwd);
                finish();
            }
        });
        // Registered after the views are set up, so a disconnect reported from now on finishes
        // this screen.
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
