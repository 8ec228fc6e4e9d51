/*
 * Builds the choice list for the requested type, marks the entry matching the beacon's current
 * value, and lets the user select another. Selecting a row only moves the highlight. Save writes
 * the chosen value into the shared connection's setting, whose setter raises the change flag if
 * the value differs. Back leaves the setting untouched.
 */
package com.veldelio.multibeacon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.melrelix.beaconset.MinewBeaconConnection;
import com.veldelio.beaconset.R;
import com.dorlarix.BeaconConf.adapter.BroadCastingIntervalAdapter;
import com.dorlarix.BeaconConf.data.BroadCastingInterval;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the broadcast interval ("type" 6, 1 to 10 steps of 100 ms) or the connection mode
 * ("type" 10) of the connected beacon from a list with the current value marked.
 */
public class BroadCastingIntervalActivity extends FinishActivity {

    private final List<BroadCastingInterval> choices = new ArrayList<>();
    private BroadCastingIntervalAdapter adapter;
    /**
     * Looked up by MAC in MinewBeaconConnection's shared map; the connection must still be there,
     * or loadChoices throws a NullPointerException.
     */
    private MinewBeaconConnection connection;
    /**
     * Any type other than 6 is treated as the connection mode.
     */
    private int type;
    /**
     * The selected row, or -1 when nothing is selected.
     */
    private int position = -1;

    private void loadChoices() {
        int current;
        if (type == 6) {
            for (int i = 1; i <= 10; i++) {
                // The stored value is the step count; for example, value 3 shows as 300 ms.
                choices.add(new BroadCastingInterval(getString(R.string.interval_ms, i * 100), i));
            }
            current = connection.setting.getBroadcastInterval();
        } else {
            choices.add(new BroadCastingInterval(getString(R.string.always_connectable), 0));
            choices.add(new BroadCastingInterval(getString(R.string.connectable_after_press), 1));
            current = connection.setting.getMode();
        }
        // A current value outside the list, such as interval 15, leaves position at -1 with no row
        // marked.
        for (int i = 0; i < choices.size(); i++) {
            if (choices.get(i).getValue() == current) {
                position = i;
            }
        }
    }

    private void initViews() {
        ((TextView) findViewById(R.id.name)).setText(type == 6 ? R.string.broadcasting_interval : R.string.connection_mode);
        ((TextView) findViewById(R.id.tip)).setText("");
        ListView listView = findViewById(R.id.uuidlistview);
        adapter = new BroadCastingIntervalAdapter(getApplicationContext(), choices);
        listView.setAdapter(adapter);
        adapter.setPosition(position);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                position = i;
                adapter.setPosition(position);
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, Save only closes the screen and changes nothing.
                if (position >= 0) {
                    int value = choices.get(position).getValue();
                    if (type == 6) {
                        connection.setting.setBroadcastInterval(value);
                    } else {
                        connection.setting.setMode(value);
                    }
                }
                finish();
            }
        });
        Toolbar toolbar = findViewById(R.id.broadcastinter_toolbar);
        // Pads the toolbar below a transparent status bar and hides the navigation bar.
        ImmersionBar.with(this).titleBar(toolbar, true).transparentStatusBar().hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR).init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.broadcastinginterval);
        Intent intent = getIntent();
        connection = MinewBeaconConnection.minewBeaconConnections.get(intent.getStringExtra("mac"));
        type = intent.getIntExtra("type", 6);
        loadChoices();
        initViews();
        connection.setMinewBeaconConnectionListener(new FinishOnDisconnect(this));
    }
}
