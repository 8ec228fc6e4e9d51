/*
 * Offers a fixed list of eight transmit power levels and stores the chosen one in the shared
 * BatchConfigInfo singleton. populatePowerList builds the entries, attaches the adapter and
 * stretches the ListView to show every row. It also marks the row whose value matches a previously
 * saved power. A row tap records selectedPosition, and Save parses that entry's value, writes it
 * with its input flag and finishes with result code 19.
 */
package com.veldelio.multibeacon.batchset;

import android.os.Bundle;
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
import com.melrelix.beaconset.batchconfig.BatchConfigInfo;
import com.veldelio.beaconset.R;
import com.dorlarix.BeaconConf.adapter.TransimssionPowerAdapter;
import com.dorlarix.BeaconConf.data.TransimssionPower;

import java.util.ArrayList;
import java.util.List;

public class SetTransmissionPowerActivity extends AppCompatActivity implements View.OnClickListener {

    private ListView powerListView;
    private TextView saveButton;
    private TransimssionPowerAdapter powerAdapter;
    private BatchConfigInfo configInfo;
    /**
     * A raw list of TransimssionPower entries, where index i holds the entry whose value is the
     * string of i.
     */
    List powerList = new ArrayList();
    /**
     * -1 means no row has been tapped on this screen, and Save does nothing while it stays
     * negative.
     */
    private int selectedPosition = -1;
    private int resultCode = 19;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Kept in the activity because saveTxPower reads the index from this field, not from
            // the adapter.
            selectedPosition = position;
            powerAdapter.setPosition(selectedPosition);
        }
    };


    /**
     * Each entry carries a meters label, a value from "0" to "7" that is what gets saved, and a
     * text label.
     */
    private void populatePowerList() {
        TransimssionPower power0 = new TransimssionPower();
        power0.setMeters("2");
        power0.setValue("0");
        power0.setText("-30");

        TransimssionPower power1 = new TransimssionPower();
        power1.setMeters("7");
        power1.setValue("1");
        power1.setText("-20");


        TransimssionPower power2 = new TransimssionPower();
        power2.setMeters("10");
        power2.setValue("2");
        power2.setText("-16");


        TransimssionPower power3 = new TransimssionPower();
        power3.setMeters("15");
        power3.setValue("3");
        power3.setText("-12");

        TransimssionPower power4 = new TransimssionPower();
        power4.setMeters("22");
        power4.setValue("4");
        power4.setText("-8");

        TransimssionPower power5 = new TransimssionPower();
        power5.setMeters("27");
        power5.setValue("5");
        power5.setText("-4");

        TransimssionPower power6 = new TransimssionPower();
        power6.setMeters("50");
        power6.setValue("6");
        power6.setText("0");

        TransimssionPower power7 = new TransimssionPower();
        power7.setMeters("90");
        power7.setValue("7");
        power7.setText("4");

        powerList.add(power0);
        powerList.add(power1);
        powerList.add(power2);
        powerList.add(power3);
        powerList.add(power4);
        powerList.add(power5);
        powerList.add(power6);
        powerList.add(power7);

        // The adapter must exist before fitListViewHeight, which measures its rows.
        powerAdapter = new TransimssionPowerAdapter(getApplicationContext(), powerList);
        powerListView.setAdapter(powerAdapter);
        // Starts from -1, so no row is marked unless the loop below finds a match.
        powerAdapter.setPosition(selectedPosition);
        fitListViewHeight(powerListView);
        configInfo = BatchConfigInfo.getInstance();
        // Compares each entry's parsed value with the saved power, e.g. a saved power of 3 marks
        // row 3. The loop has no break, so if several entries matched, the last one would win.
        if (configInfo.isInputTxPower()) {
            for (int i = 0; i < powerList.size(); i++) {
                if (Integer.parseInt(((TransimssionPower) powerList.get(i)).getValue()) == configInfo.getTxPower()) {
                    powerAdapter.setPosition(i);
                }
            }
        }
    }

    private void bindListeners() {
        saveButton.setOnClickListener(this);
        powerListView.setOnItemClickListener(itemClickListener);
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.transpower_toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        powerListView = findViewById(R.id.uuidlistview);
        saveButton = findViewById(R.id.btn_save);

        ImmersionBar.with(this).titleBar(toolbar,true).transparentStatusBar().hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR).init();
    }

    /**
     * Example: tapping the fifth row sets selectedPosition to 4, whose value "4" parses to 4 and
     * is written with setTxPower(4).
     */
    private void saveTxPower() {
        // nothing has been picked from the list yet
        if (selectedPosition < 0) {
            return;
        }
        String txpower = ((TransimssionPower) powerList.get(selectedPosition)).getValue();
        int txP = Integer.parseInt(txpower);
        configInfo.setTxPower(txP);
        configInfo.setInputTxPower(true);
        setResult(resultCode);
        finish();
    }

    /**
     * measure(0, 0) passes unspecified measure specs, so each row reports its natural height.
     * Example: eight rows of 120 px with a 2 px divider give 960 + 2 × 7 = 974 px.
     */
    public void fitListViewHeight(ListView listView) {
        TransimssionPowerAdapter adapter = (TransimssionPowerAdapter) listView.getAdapter();
        // Returns when no adapter is set, so calling this before setAdapter leaves the height
        // untouched.
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        android.view.ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, hence count - 1.
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transimssionpower);
        initViews();
        // Needs the views from initViews, and it also fetches configInfo, which saveTxPower relies
        // on.
        populatePowerList();
        bindListeners();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                saveTxPower();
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
