/*
 * Lets the user set the batch UUID with a change type, either by typing or by tapping one of five
 * preset entries. Each preset string holds a UUID and a label separated by ";", and a tap copies
 * the part before ";" into the field. onCreate binds the radio listener before loadUuids, so
 * restoring an earlier choice from the shared BatchConfigInfo singleton also restores changeType.
 * Save checks the hyphen-free text with Tools.checkUuid, stores the text as typed and finishes
 * with result code 17.
 */
package com.veldelio.multibeacon.batchset;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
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
import com.dorlarix.BeaconConf.adapter.UUIDAdapter;
import com.dorlarix.BeaconConf.tools.Tools;

import java.util.ArrayList;
import java.util.List;

public class SetUUIDActivity extends AppCompatActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private UUIDAdapter uuidAdapter;
    private TextView  saveButton;
    private RadioGroup changeGroup;
    private RadioButton keepRadio, increaseRadio;
    private EditText uuidInput;
    /**
     * 0 until a radio is checked, then 1 for keepRadio or 2 for increaseRadio; saving refuses 0.
     */
    private int changeType;
    private ListView uuidListView;
    private int resultCode = 17;
    private BatchConfigInfo configInfo;

    private List uuidList = new ArrayList();
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            uuidAdapter.setPosition(position);
            // A preset of the form "UUID;label" splits into two parts, and only index 0, the UUID,
            // is put into the field.
            String uuidFullText = (String) uuidList.get(position);

            String[] strList = uuidFullText.split(";");
            String uuidStr = strList[0].toString();
            uuidInput.setText(uuidStr);
            // The cursor goes after the copied text.
            uuidInput.setSelection(uuidStr.length());

        }
    };

    private  void loadUuids(){
        uuidList.add("E2C56DB5-DFFB-48D2-B060-D0F5A71096E0;"+getString(R.string.airlocate));
        uuidList.add("FDA50693-A4E2-4FB1-AFCF-C6EB07647825;"+getString(R.string.weixin));
        uuidList.add("B9407F30-F5F8-466E-AFF9-25556B57FE6D;"+getString(R.string.estimote));
        uuidList.add("74278BDA-B644-4520-8F0C-720EAF059935;"+getString(R.string.uuid));
        uuidList.add("AB8190D5-D11E-4941-ACC4-42F30510B408;"+getString(R.string.uuid));
        uuidAdapter = new UUIDAdapter(this, uuidList);
        uuidListView.setAdapter(uuidAdapter);
        uuidListView.setOnItemClickListener(itemClickListener);
        configInfo = BatchConfigInfo.getInstance();
        // 0 leaves the field and radios empty. 1 checks keepRadio, and any other non-zero value
        // checks increaseRadio.
        int mode = configInfo.getUuidChange();
        if (mode == 0) { return; }
        String originUuid = configInfo.getOrginUuid();
        uuidInput.setText(originUuid);
        uuidInput.setSelection(originUuid.length());
        switch (mode) {
            case 1:
                // Checking fires onCheckedChanged, which sets changeType from the stored mode, so
                // saving again without touching the radios succeeds.
                keepRadio.setChecked(true);
                break;
            default:
                increaseRadio.setChecked(true);
                break;
        }
        for (int i = 0; i < uuidList.size(); i++) {
            // A substring match against the full "UUID;label" string. The stored text must appear
            // exactly as in a preset, hyphens and letter case included, for a row to be marked.
            if (uuidList.get(i).toString().contains(originUuid)) {
                uuidAdapter.setPosition(i);
            }
        }
    }

    private void bindListeners(){
        saveButton.setOnClickListener(this);
        changeGroup.setOnCheckedChangeListener(this);
    }

    private void initViews(){
        Toolbar toolbar = findViewById(R.id.uuid_toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        uuidInput = findViewById(R.id.curr_textview);
        saveButton = findViewById(R.id.btn_save);
        uuidListView = findViewById(R.id.uuidlistview);
        changeGroup  = findViewById(R.id.rg_change);
        keepRadio    = findViewById(R.id.rb_bubian);
        increaseRadio = findViewById(R.id.rb_dizeng);
        ImmersionBar.with(this).titleBar(toolbar,true).transparentStatusBar().hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR).init();
    }

    private void saveUuid() {
        String uuidStr = uuidInput.getText().toString().trim();
        // Hyphens are removed only for the emptiness and format checks, so a field holding only
        // hyphens counts as empty.
        String uuidWithoutSign = uuidStr.replaceAll("-","");

        if (changeType == 0 || TextUtils.isEmpty(uuidWithoutSign)) {
            Toast.makeText(getApplicationContext(),getString(R.string.no_select),Toast.LENGTH_SHORT).show();
            return;
        }
        if(!Tools.checkUuid(uuidWithoutSign)){
            Toast.makeText(getApplicationContext(), getString(R.string.uuid_tip), Toast.LENGTH_SHORT).show();
            return;
        }
        // The text as typed, hyphens included, is stored in both the current and the original
        // slot.
        configInfo.setUuid(uuidStr);
        configInfo.setOrginUuid(uuidStr);
        configInfo.setUuidChange(changeType);

        // Set after the singleton update, so the caller can tell a save from a back press.
        setResult(resultCode);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_uuid);
        initViews();
        bindListeners();
        loadUuids();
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
                saveUuid();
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
