/*
 * Lets the user edit a set of beacon values (major, minor, serial, UUID, device name, passwords,
 * broadcast interval, transmission power) and choose which of them to apply automatically, keeping
 * everything in the private "mima" preferences file. onCreate loads each widget from preferences,
 * wires pairs of checkboxes that mirror each other, fills the UUID and power lists and sizes both
 * lists to their full height. The save button checks the inputs, writes all values through one
 * shared editor, counts the selected auto fields into "autocount" and then opens
 * AutoDeviceListActivity. Clicks on list rows take effect at once, and the power list click writes
 * through the same editor field.
 */
package com.veldelio.multibeacon;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.veldelio.beaconset.R;
import com.dorlarix.BeaconConf.adapter.AutoTransimssionPowerAdapter;
import com.dorlarix.BeaconConf.adapter.AutoUUIDAdapter;
import com.dorlarix.BeaconConf.data.TransimssionPower;

import java.util.ArrayList;
import java.util.List;

public class AutoSettingsActivity extends AppCompatActivity {

	EditText uuidEditText;
    /**
     * Every read and write in this activity goes through this one preferences file, and the
     * defaults passed to each getter apply when a key was never saved.
     */
    SharedPreferences prefs;
    /**
     * The editor is created once in onCreate and shared by every listener, so a commit() from any
     * of them also writes whatever puts the others have left pending.
     */
    SharedPreferences.Editor editor;
    /**
     * Each box marks one field for automatic configuration; its state is loaded with a default of
     * true and is saved only by the save button.
     */
    CheckBox majorAutoCheck,minorAutoCheck,serialAutoCheck,uuidAutoCheck,deviceNameAutoCheck,passwordAutoCheck,powerAutoCheck;
    private CheckBox broadcastIntervalAutoCheck;

    /**
     * Entries are "UUID;label" strings: five built-in ones first, then custom UUIDs restored from
     * the keys "uuid0" onward. The slot arithmetic on save relies on there being exactly five
     * built-in entries.
     */
    List uuidList = new ArrayList();
	/**
	 * Holds eight TransimssionPower entries whose value string equals their list index, which lets
	 * a stored value be used directly as an adapter position.
	 */
	List powerList = new ArrayList();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_autosettings);
		applyAutoState(false);
		ImageButton btnBack = findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		prefs = getSharedPreferences("mima", Context.MODE_PRIVATE);
		majorAutoCheck=findViewById(R.id.majorcheckedauto);
		majorAutoCheck.setChecked(prefs.getBoolean("majorcheckedauto", true));
		minorAutoCheck=findViewById(R.id.minorcheckedauto);
		minorAutoCheck.setChecked(prefs.getBoolean("minorcheckedauto", true));
		serialAutoCheck=findViewById(R.id.xuliehaocheckedauto);
		serialAutoCheck.setChecked(prefs.getBoolean("xuliehaocheckedauto", true));
		deviceNameAutoCheck=findViewById(R.id.devicenamecheckedauto);
		deviceNameAutoCheck.setChecked(prefs.getBoolean("devicenamecheckedauto", true));
		uuidAutoCheck=findViewById(R.id.uuidcheckedauto);
		uuidAutoCheck.setChecked(prefs.getBoolean("uuidcheckedauto", true));
		powerAutoCheck=findViewById(R.id.transimssion_powercheckedauto);
		powerAutoCheck.setChecked(prefs.getBoolean("transimssion_powercheckedauto", true));
		passwordAutoCheck=findViewById(R.id.change_passwordcheckedauto);
		passwordAutoCheck.setChecked(prefs.getBoolean("change_passwordcheckedauto", true));
		broadcastIntervalAutoCheck=findViewById(R.id.ckb_broadcastinterval);
		broadcastIntervalAutoCheck.setChecked(prefs.getBoolean("broadcastintervalauto", true));
		final CheckBox majorChecked=findViewById(R.id.majorchecked);
		final CheckBox minorChecked=findViewById(R.id.minorchecked);
		final CheckBox xuliehaoChecked=findViewById(R.id.xuliehaochecked);
		final CheckBox majorUncheck=findViewById(R.id.majorchecked1);
		final CheckBox minorUncheck=findViewById(R.id.minorchecked1);
		final CheckBox xuliehaoUncheck=findViewById(R.id.xuliehaochecked1);
		final EditText majorEdittext  = findViewById(R.id.majoredittext);
		final EditText minorEdittext  = findViewById(R.id.minoredittext);
		final EditText xuliehaoEdittext  = findViewById(R.id.xuliehaoedittext);
		final EditText deviceNameEdittext =findViewById(R.id.devicenameedittext);
		final EditText passwordEdittext  = findViewById(R.id.resetedittext);
		final EditText change_passwordEdittext  = findViewById(R.id.change_passwordedittext);
		final EditText broadcastIntervalEdittext = findViewById(R.id.ed_broadcastinterval);
		uuidEditText=findViewById(R.id.uuidedittext);
		// The text fields show the last saved values; the device name falls back to "xxxxx_" and
		// every other field to empty text.
		majorEdittext.setText(prefs.getString("major", ""));
		minorEdittext.setText(prefs.getString("minor", ""));
		xuliehaoEdittext.setText(prefs.getString("xuliehaoauto", ""));
		uuidEditText.setText(prefs.getString("uuidauto", ""));
		passwordEdittext.setText(prefs.getString("resetauto", ""));
		deviceNameEdittext.setText(prefs.getString("devicenameauto", "xxxxx_"));
		change_passwordEdittext.setText(prefs.getString("change_passwordedittextauto", ""));
		broadcastIntervalEdittext.setText(prefs.getString("broadcastinterval",""));
		// The editor has to exist before any listener below can fire, since they all use it.
		editor= prefs.edit();
		// Major, minor and serial each have a pair of boxes kept opposite: the plain box shows the
		// stored flag (default false) and the "1" box shows its inverse. These states are set
		// before the listeners are attached, so loading them writes nothing back to preferences.
		majorChecked.setChecked(prefs.getBoolean("majorchecked", false));
		minorChecked.setChecked(prefs.getBoolean("minorchecked", false));
		xuliehaoChecked.setChecked(prefs.getBoolean("xuliehaochecked", false));
		majorUncheck.setChecked(!prefs.getBoolean("majorchecked", false));
		minorUncheck.setChecked(!prefs.getBoolean("minorchecked", false));
		xuliehaoUncheck.setChecked(!prefs.getBoolean("xuliehaochecked", false));
		// Toggling this box flips its partner, and the partner's listener then stores the same
		// value again and sets this box to the state it already has. CompoundButton does not
		// notify when the state is unchanged, so the exchange stops after one round. For example,
		// checking majorChecked stores true and unchecks majorUncheck, whose listener stores true
		// again.
		majorChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				editor.putBoolean("majorchecked", isChecked);
				majorUncheck.setChecked(!isChecked);
				editor.commit();
			}
		});
		// This is the mirror of the listener above: the stored flag is the inverse of this box's
		// state.
		majorUncheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				editor.putBoolean("majorchecked", !isChecked);
				majorChecked.setChecked(!isChecked);
				editor.commit();
			}
		});
		minorChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				editor.putBoolean("minorchecked", isChecked);
				minorUncheck.setChecked(!isChecked);
				editor.commit();
			}
		});
		minorUncheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				editor.putBoolean("minorchecked", !isChecked);
				minorChecked.setChecked(!isChecked);
				editor.commit();
			}
		});
		xuliehaoChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				editor.putBoolean("xuliehaochecked", isChecked);
				xuliehaoUncheck.setChecked(!isChecked);
				editor.commit();
			}
		});
		xuliehaoUncheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				editor.putBoolean("xuliehaochecked", !isChecked);
				xuliehaoChecked.setChecked(!isChecked);
				editor.commit();
			}
		});
		//uuid 列表
		uuidList.add("E2C56DB5-DFFB-48D2-B060-D0F5A71096E0;"+getString(R.string.airlocate));
		uuidList.add("FDA50693-A4E2-4FB1-AFCF-C6EB07647825;"+getString(R.string.weixin));
		uuidList.add("B9407F30-F5F8-466E-AFF9-25556B57FE6D;"+getString(R.string.estimote));
		uuidList.add("74278BDA-B644-4520-8F0C-720EAF059935;"+getString(R.string.uuid));
		uuidList.add("AB8190D5-D11E-4941-ACC4-42F30510B408;"+getString(R.string.uuid));
		//如果保存有自定义uuid
		int uuidsize = prefs.getInt("uuidsize", 0);
		// Custom UUIDs are stored under "uuid0" to "uuid{uuidsize-1}"; with uuidsize 2, list
		// entries 5 and 6 come from "uuid0" and "uuid1".
		for (int i = 0; i < uuidsize; i++) {
			uuidList.add(prefs.getString("uuid"+i, "")+";"+getString(R.string.uuid));
		}
		//UUID
		ListView uuidListView =  findViewById(R.id.uuidlistview);
		// The adapter holds the same list object, so entries added on save appear once
		// notifyDataSetChanged is called.
		AutoUUIDAdapter uuidAdapter = new AutoUUIDAdapter(getApplicationContext(),uuidList,true);
		uuidListView.setAdapter(uuidAdapter);
		// This runs after setAdapter because it measures the rows through the adapter.
		setUuidListHeight(uuidListView);
		uuidListView.setOnItemClickListener(uuidItemClickListener);
		//发射功率
		populatePowerList();
		ListView powerListView =  findViewById(R.id.transimssion_powerlistview);
		// populatePowerList must run first so that the adapter is built over the filled list.
		AutoTransimssionPowerAdapter powerAdapter = new AutoTransimssionPowerAdapter(getApplicationContext(),powerList);
		powerListView.setAdapter(powerAdapter);
		// The stored power value is used as the selected position; with nothing stored, "0"
		// selects the first row. For example, a stored "3" marks the fourth row, whose text is
		// -12.
		powerAdapter.setPosition(Integer.parseInt(prefs.getString("transimssion_poweredittextauto", "0")));
		setPowerListHeight(powerListView);
		powerListView.setOnItemClickListener(powerItemClickListener);

		Button btn_check = findViewById(R.id.auto_button);
		btn_check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each check shows a toast and returns before any put, so invalid input saves
				// nothing. Major, minor and serial must parse as integers from 0 to 65535, and
				// empty text fails parsing and counts as invalid.
				try {
					int major = Integer.parseInt(majorEdittext.getText().toString().trim());
					if (major < 0 || major > 65535) {
						Toast.makeText(getApplicationContext(), getString(R.string.majortip), Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (NumberFormatException e) {
					Toast.makeText(getApplicationContext(), getString(R.string.majortip), Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					int minor = Integer.parseInt(minorEdittext.getText().toString().trim());
					if (minor < 0 || minor > 65535) {
						Toast.makeText(getApplicationContext(), getString(R.string.majortip), Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (NumberFormatException e) {
					Toast.makeText(getApplicationContext(), getString(R.string.majortip), Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					int xuliehao = Integer.parseInt(xuliehaoEdittext.getText().toString().trim());
					if (xuliehao < 0 || xuliehao > 65535) {
						Toast.makeText(getApplicationContext(), getString(R.string.serialidtip), Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (NumberFormatException e) {
					Toast.makeText(getApplicationContext(), getString(R.string.serialidtip), Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					// Only the length is checked: at most 12 characters after trimming, and empty
					// text passes.
					int devicename = deviceNameEdittext.getText().toString().trim().length();
					if (devicename > 12) {
						Toast.makeText(getApplicationContext(), getString(R.string.ibeacon_nametip), Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (NumberFormatException e) {
					Toast.makeText(getApplicationContext(), getString(R.string.ibeacon_nametip), Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					// The broadcast interval must be an integer from 1 to 10.
					int i=Integer.parseInt(broadcastIntervalEdittext.getText().toString().trim());
					if(i<1||i>10){
						Toast.makeText(getApplicationContext(), getString(R.string.broadcasting_interval_tip), Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (NumberFormatException e) {
					Toast.makeText(getApplicationContext(), getString(R.string.broadcasting_interval_tip), Toast.LENGTH_SHORT).show();
					return;
				}
				// The reset password must be exactly 8 characters after trimming; its content is
				// not checked.
				if (passwordEdittext.getText().toString().trim().length()!=8) {
					Toast.makeText(getApplicationContext(), "password "+getString(R.string.changpasswordtip2), Toast.LENGTH_SHORT).show();
					return;
				}
				// Every field is written trimmed, and nothing is committed until the auto-field
				// counting below has passed.
				editor.putString("major", majorEdittext.getText().toString().trim());
				editor.putString("minor", minorEdittext.getText().toString().trim());
				editor.putString("xuliehaoauto", xuliehaoEdittext.getText().toString().trim());
				editor.putString("uuidauto", uuidEditText.getText().toString().trim());
				editor.putString("resetauto", passwordEdittext.getText().toString().trim());
				editor.putString("devicenameauto", deviceNameEdittext.getText().toString().trim());
				editor.putString("change_passwordedittextauto", change_passwordEdittext.getText().toString().trim());
				editor.putString("broadcastinterval",broadcastIntervalEdittext.getText().toString().trim());
				//自定义uuid
				boolean newUuid = false;
				// Scans the list for the entered UUID: a match breaks out of the loop, and only
				// reaching the last index without a match stores the UUID as a new custom entry.
				// With five built-ins and two custom entries (size 7), a new UUID goes to "uuid2"
				// and uuidsize becomes 3.
				for (int i = 0; i < uuidList.size(); i++) {
					if (((String)uuidList.get(i)).split(";")[0].equals(uuidEditText.getText().toString().trim())) {
						break;
					}
					if (i == uuidList.size()-1) {
						editor.putString("uuid"+(uuidList.size()-5), uuidEditText.getText().toString().trim());
						editor.putInt("uuidsize", uuidList.size()-4);
						newUuid = true;
					}
				}
				// The auto flags are saved along with the values, under the same keys that
				// onCreate reads.
				editor.putBoolean("majorcheckedauto", majorAutoCheck.isChecked());
				editor.putBoolean("minorcheckedauto", minorAutoCheck.isChecked());
				editor.putBoolean("xuliehaocheckedauto", serialAutoCheck.isChecked());
				editor.putBoolean("uuidcheckedauto", uuidAutoCheck.isChecked());
				editor.putBoolean("devicenamecheckedauto", deviceNameAutoCheck.isChecked());
				editor.putBoolean("change_passwordcheckedauto", passwordAutoCheck.isChecked());
				editor.putBoolean("transimssion_powercheckedauto", powerAutoCheck.isChecked());
				editor.putBoolean("broadcastintervalauto", broadcastIntervalAutoCheck.isChecked());
				// autoConfCount counts the selected auto fields and ranges from 0 to 8; with only
				// major, UUID and power checked it is 3.
				int autoConfCount = 0;
				if (majorAutoCheck.isChecked()) {
					++autoConfCount;
				}
				if (minorAutoCheck.isChecked()) {
					++autoConfCount;
				}
				if (serialAutoCheck.isChecked()) {
					++autoConfCount;
				}
				if (uuidAutoCheck.isChecked()) {
					++autoConfCount;
				}
				if (deviceNameAutoCheck.isChecked()) {
					++autoConfCount;
				}
				if (passwordAutoCheck.isChecked()) {
					// The change password is only checked when that field is selected. Returning
					// here skips commit(), and a fresh editor drops the puts above, so no later
					// commit() writes them.
					if (change_passwordEdittext.getText().toString().trim().length() != 8) {
						Toast.makeText(getApplicationContext(), "chang password "+getString(R.string.changpasswordtip2), Toast.LENGTH_SHORT).show();
						editor = prefs.edit();
						return;
					}
					++autoConfCount;
				}
				if (powerAutoCheck.isChecked()) {
					++autoConfCount;
				}
				if (broadcastIntervalAutoCheck.isChecked()){
					++autoConfCount;
				}
				editor.putInt("autocount", autoConfCount);
				// This single commit writes the values, the flags, any new UUID and the count
				// together, along with any puts still pending on the shared editor.
				editor.commit();
				// Once saved, the list holds the new UUID too, so a second new one gets the next slot.
				if (newUuid) {
					uuidList.add(uuidEditText.getText().toString().trim()+";"+getString(R.string.uuid));
					uuidAdapter.notifyDataSetChanged();
					setUuidListHeight(uuidListView);
				}
				// AutoDeviceListActivity opens after every successful save, and this screen stays
				// on the back stack beneath it.
				Intent intent=new Intent(AutoSettingsActivity.this, AutoDeviceListActivity.class);
				startActivity(intent);
			}
		});
	}
	private void applyAutoState(boolean beforeEnable) {

	}
	//发射功率列表
	private void populatePowerList() {
		// Each entry carries a meters string, a value string and a text string. They are added in
		// order of value 0 to 7, so list position and value always match.
		TransimssionPower transimssionPower = new TransimssionPower();
		TransimssionPower transimssionPower1 = new TransimssionPower();
		TransimssionPower transimssionPower2 = new TransimssionPower();
		TransimssionPower transimssionPower3 = new TransimssionPower();
		TransimssionPower transimssionPower4 = new TransimssionPower();
		TransimssionPower transimssionPower5 = new TransimssionPower();
		TransimssionPower transimssionPower6 = new TransimssionPower();
		TransimssionPower transimssionPower7 = new TransimssionPower();
		transimssionPower.setMeters("2");
		transimssionPower.setValue("0");
		transimssionPower.setText("-30");
		transimssionPower1.setMeters("7");
		transimssionPower1.setValue("1");
		transimssionPower1.setText("-20");
		transimssionPower2.setMeters("10");
		transimssionPower2.setValue("2");
		transimssionPower2.setText("-16");
		transimssionPower3.setMeters("15");
		transimssionPower3.setValue("3");
		transimssionPower3.setText("-12");
		transimssionPower4.setMeters("22");
		transimssionPower4.setValue("4");
		transimssionPower4.setText("-8");
		transimssionPower5.setMeters("27");
		transimssionPower5.setValue("5");
		transimssionPower5.setText("-4");
		transimssionPower6.setMeters("50");
		transimssionPower6.setValue("6");
		transimssionPower6.setText("0");
		transimssionPower7.setMeters("90");
		transimssionPower7.setValue("7");
		transimssionPower7.setText("4");
		powerList.add(transimssionPower);
		powerList.add(transimssionPower1);
		powerList.add(transimssionPower2);
		powerList.add(transimssionPower3);
		powerList.add(transimssionPower4);
		powerList.add(transimssionPower5);
		powerList.add(transimssionPower6);
		powerList.add(transimssionPower7);
	}
	//发射功率条目点击
	private AdapterView.OnItemClickListener powerItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The selection is saved at once, independent of the save button, and this commit also
			// writes any other puts pending on the shared editor.
			editor.putString("transimssion_poweredittextauto", ((TransimssionPower)powerList.get(position)).getValue());
			editor.commit();
			((AutoTransimssionPowerAdapter)parent.getAdapter()).setPosition(position);
		}
	};
	//UUID条目点击
	private AdapterView.OnItemClickListener uuidItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only the UUID part before ";" is copied into the text field; nothing is stored until
			// save.
			uuidEditText.setText(((String)uuidList.get(position)).split(";")[0]);
		}
	};
	//计算总高度
	public void setUuidListHeight(ListView listView) {
		// Measures every row at unspecified size (measure(0, 0)) and adds a divider between each
		// pair of rows; 5 rows of 48 px with a 1 px divider give 240 + 4 = 244 px.
		AutoUUIDAdapter listAdapter = (AutoUUIDAdapter) listView.getAdapter();
		// Without an adapter, the list keeps its current height.
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			View listViewItem = listAdapter.getView(i, null, listView);
			listViewItem.measure(0, 0);
			totalHeight += listViewItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}
	/**
	 * Sizes the power list the same way as setUuidListHeight; its eight rows add seven divider
	 * heights.
	 */
	public void setPowerListHeight(ListView listView) {
		AutoTransimssionPowerAdapter listAdapter = (AutoTransimssionPowerAdapter) listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			View listViewItem = listAdapter.getView(i, null, listView);
			listViewItem.measure(0, 0);
			totalHeight += listViewItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}



}
