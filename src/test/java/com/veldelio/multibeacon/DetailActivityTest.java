/*
 * Covers the beacon detail screen and the editors it opens. openDetail starts the device list,
 * clicks the configurable beacon's row, waits for the connection, and builds DetailActivity from
 * the intent the list started for a result. openRow then clicks a detail row and builds the editor
 * from the intent that click started. Edits are checked on the setting object kept in the open
 * connection, and writes are checked on the StandInBeacon after saving. back pauses and resumes
 * the detail screen, as returning from an editor does, which is when its rows show the edited
 * values.
 */
package com.veldelio.multibeacon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melrelix.beaconset.MinewBeaconConnection;
import com.melrelix.beaconset.MinewBeaconSetting;
import com.veldelio.beaconset.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.StandInBeacon;
import standin.StandInHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest extends AppTestBase {
    /**
     * Set by openDetail and kept so back can pause and resume the same detail activity.
     */
    private ActivityController<DetailActivity> controller;
    private DetailActivity detail;

    /** Taps the configurable beacon on the list and opens the screen the list starts. */
    private void openDetail() throws InterruptedException {
        DeviceListActivity list = startList().get();
        clickRow(list, list.findViewById(R.id.devicelist_recycle), StandInHost.CONFIGURABLE_MAC);
        // Three seconds of looper time lets the connection finish and the settings be read before
        // the list starts the detail screen.
        idle(3000);
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        controller = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        detail = controller.get();
        layout(detail);
    }

    private ViewGroup detailRows() {
        // Laid out on each call, so the rows reflect the adapter's latest data.
        layout(detail);
        return detail.findViewById(R.id.detil_recycle);
    }

    private MinewBeaconSetting setting() {
        // Reads the setting from the static connection map, so it throws NullPointerException once
        // a disconnect has removed the entry.
        return MinewBeaconConnection.minewBeaconConnections.get(StandInHost.CONFIGURABLE_MAC).setting;
    }

    /**
     * Clicks the detail row whose text holds the label, checks which editor the click started, and
     * builds that editor from its intent with a layout pass.
     */
    private <T extends Activity> T openRow(String row, Class<T> type) {
        clickRow(detail, detailRows(), row);
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T editor = Robolectric.buildActivity(type, intent).setup().get();
        layout(editor);
        return editor;
    }

    private void back() {
        controller.pause().resume();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void save(Activity activity) {
        activity.findViewById(R.id.btn_save).performClick();
    }

    /**
     * Relies on the click opening a new password dialog, since the latest dialog is taken. After
     * confirming, 3 s of looper time lets the write and its reply finish.
     */
    private void savePassword(String password) {
        detail.findViewById(R.id.beacon_save).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_data)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(3000);
    }

    /**
     * The confirmation is an androidx dialog, unlike the platform AlertDialog used for passwords,
     * which is why it is looked up through ShadowDialog and cast differently.
     */
    private void confirmPowerOff() {
        clickRow(detail, detailRows(), "Power off");
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    @Test
    public void detailListsTheSettingsOfTheConnectedBeacon() throws InterruptedException {
        openDetail();
        // The row order is fixed, and values appear as read from the beacon, with the UUID and MAC
        // shown without separators.
        assertEquals(List.of("Battery|95", "UUID|E2C56DB5DFFB48D2B060D0F5A71096E0", "Major|10", "Minor|20",
                "Measured power|-59", "Transmission power|3", "Broadcast interval|5", "Serial ID|1001",
                "MAC address|AC233FA00001", "Device name|Beacon-A1", "Connection mode|0", "Change password",
                "Device information", "Power off"), rows(detailRows()));
        // Row 1 must span the full width of the list.
        assertEquals(detailRows().getWidth(), detailRows().getChildAt(1).getWidth());
    }

    @Test
    public void uuidEditorTakesAPresetOrAValidTypedUuid() throws InterruptedException {
        openDetail();
        UUIDActivity editor = openRow("UUID", UUIDActivity.class);
        // "1234" has 4 of the 32 hex digits needed and is rejected, while the preset row starting
        // FDA50693 is accepted and closes the editor.
        type(editor, R.id.curr_textview, "1234");
        save(editor);
        assertEquals("The UUID must be 32 hex digits", lastToast());
        clickRow(editor, editor.findViewById(R.id.uuidlistview), "FDA50693");
        save(editor);
        assertTrue(editor.isFinishing());
        back();
        assertTrue(rows(detailRows()).contains("UUID|FDA50693A4E24FB1AFCFC6EB07647825"));
        assertTrue(setting().uuidChange);
    }

    @Test
    public void majorMinorEditorChecksTheRange() throws InterruptedException {
        openDetail();
        MajorMinorActivity editor = openRow("Major", MajorMinorActivity.class);
        // The range message appears as soon as the text changes, before any save.
        type(editor, R.id.curr_textview, "70000");
        assertEquals("The value must be 0 to 65535", lastToast());
        type(editor, R.id.curr_textview, "");
        save(editor);
        assertEquals("Please enter a number", lastToast());
        type(editor, R.id.curr_textview, "300");
        // The shiliujinzi view follows the typed value: 300 shows as "12c", since 1×256 + 2×16 +
        // 12 = 300.
        assertEquals("12c", ((TextView) editor.findViewById(R.id.shiliujinzi)).getText().toString());
        save(editor);
        assertEquals(300, setting().getMajor());
        MajorMinorActivity minor = openRow("Minor", MajorMinorActivity.class);
        type(minor, R.id.curr_textview, "7");
        save(minor);
        back();
        assertTrue(rows(detailRows()).containsAll(List.of("Major|300", "Minor|7")));
    }

    @Test
    public void measuredPowerSerialAndNameEditorsCheckTheirInput() throws InterruptedException {
        openDetail();
        // One editor class serves the measured power, serial ID and name rows, applying each row's
        // own check. Here "5" is rejected as above 0.
        Measured_PowerActivity power = openRow("Measured power", Measured_PowerActivity.class);
        type(power, R.id.curr_textview, "5");
        save(power);
        assertEquals("The measured power must be -127 to 0", lastToast());
        type(power, R.id.curr_textview, "");
        save(power);
        assertEquals("Please enter the measured power", lastToast());
        type(power, R.id.curr_textview, "-40");
        save(power);
        Measured_PowerActivity serial = openRow("Serial ID", Measured_PowerActivity.class);
        type(serial, R.id.curr_textview, "70000");
        save(serial);
        assertEquals("The serial ID must be 0 to 65535", lastToast());
        type(serial, R.id.curr_textview, "4242");
        save(serial);
        Measured_PowerActivity name = openRow("Device name", Measured_PowerActivity.class);
        type(name, R.id.curr_textview, "ThirteenChars");
        save(name);
        assertEquals("The name can have at most 12 characters", lastToast());
        type(name, R.id.curr_textview, "Room-7");
        save(name);
        // These three values are checked only at the end, showing that each save survives opening
        // the next editor.
        assertEquals(-40, setting().getCalibratedTxPower());
        assertEquals(4242, setting().getDeviceId());
        assertEquals("Room-7", setting().getName());
    }

    @Test
    public void transmissionPowerEditorMarksTheCurrentLevel() throws InterruptedException {
        openDetail();
        TransmissionPowerActivity editor = openRow("Transmission power", TransmissionPowerActivity.class);
        ListView levels = editor.findViewById(R.id.uuidlistview);
        assertEquals(8, levels.getAdapter().getCount());
        // The current level, 3, is marked at child 3. Clicking child 6 then saves level 6.
        assertEquals(android.view.View.VISIBLE, levels.getChildAt(3).findViewById(R.id.uuidselectimage).getVisibility());
        levels.performItemClick(levels.getChildAt(6), 6, 6);
        save(editor);
        assertEquals(6, setting().getTxPower());
        assertTrue(setting().txpowerChange);
    }

    @Test
    public void intervalAndModeEditorsPickFromTheirLists() throws InterruptedException {
        openDetail();
        BroadCastingIntervalActivity interval = openRow("Broadcast interval", BroadCastingIntervalActivity.class);
        ListView choices = interval.findViewById(R.id.uuidlistview);
        assertEquals(10, choices.getAdapter().getCount());
        // The current interval of 5 is marked at index 4. Choosing "100 ms" stores 1, and the
        // "button" mode also stores 1.
        assertEquals(android.view.View.VISIBLE, choices.getChildAt(4).findViewById(R.id.uuidselectimage).getVisibility());
        clickRow(interval, choices, "100 ms");
        save(interval);
        BroadCastingIntervalActivity mode = openRow("Connection mode", BroadCastingIntervalActivity.class);
        clickRow(mode, mode.findViewById(R.id.uuidlistview), "button");
        save(mode);
        assertEquals(1, setting().getBroadcastInterval());
        assertEquals(1, setting().getMode());
    }

    @Test
    public void passwordEditorNeedsEightCharacters() throws InterruptedException {
        openDetail();
        ChangPassWordActivity editor = openRow("Change password", ChangPassWordActivity.class);
        // Saving with the field left empty gets the empty-password message before the length
        // check.
        save(editor);
        assertEquals("The password cannot be empty", lastToast());
        type(editor, R.id.chang_textview, "123");
        save(editor);
        assertEquals("The password must be 8 characters", lastToast());
        type(editor, R.id.chang_textview, "abcdefgh");
        save(editor);
        assertEquals("abcdefgh", setting().getPassword());
    }

    @Test
    public void deviceInformationShowsTheReadValues() throws InterruptedException {
        openDetail();
        SystemInfoActivity info = openRow("Device information", SystemInfoActivity.class);
        assertEquals(List.of("Manufacturer|Stand-in Beacons", "Firmware revision|1.0.1.0",
                "System ID|AC233FA000010000", "Certification data|FE00"), rows(info.findViewById(R.id.detil_recycle)));
    }

    @Test
    public void saveAsksForThePasswordAndRestartsTheBeacon() throws InterruptedException {
        openDetail();
        detail.findViewById(R.id.beacon_save).performClick();
        // With nothing edited, save only shows a toast and opens no dialog.
        assertEquals("Nothing was changed", lastToast());
        StandInBeacon beacon = StandInHost.find(StandInHost.CONFIGURABLE_MAC);
        // The minor is changed on the beacon itself while only the major is edited on the screen.
        // After a good save the beacon has both changes, so its minor is not overwritten with the
        // 20 the screen read.
        beacon.minor = 99;
        setting().setMajor(777);
        savePassword("");
        assertEquals("The password cannot be empty", lastToast());
        savePassword("123");
        assertEquals("The password must be 8 characters", lastToast());
        // A wrong password leaves the beacon's major at 10 and keeps the screen open.
        savePassword("wrongpwd");
        assertEquals("Setting failed", lastToast());
        assertEquals(10, beacon.major);
        assertFalse(detail.isFinishing());
        // The accepted password finishes the screen with RESULT_OK and is stored under "resortpwd"
        // in the default preferences.
        savePassword("minew123");
        assertEquals("Saved", lastToast());
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals(777, beacon.major);
        assertEquals(99, beacon.minor);
        assertEquals("minew123", PreferenceManager.getDefaultSharedPreferences(app).getString("resortpwd", ""));
    }

    @Test
    public void powerOffAsksForThePasswordOnNewerFirmware() throws InterruptedException {
        // A password stored under "resortpwd" is prefilled in the power-off dialog.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("resortpwd", "minew123").commit();
        openDetail();
        confirmPowerOff();
        AlertDialog passwordDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("minew123", ((EditText) passwordDialog.findViewById(R.id.et_data)).getText().toString());
        passwordDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(3000);
        assertEquals("Powered off", lastToast());
        assertFalse(StandInHost.find(StandInHost.CONFIGURABLE_MAC).advertising);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void olderFirmwarePowersOffWithoutPasswordAndAWrongPasswordFails() throws InterruptedException {
        StandInBeacon beacon = StandInHost.find(StandInHost.CONFIGURABLE_MAC);
        beacon.firmware = "1.0.0.5";
        openDetail();
        confirmPowerOff();
        idle(3000);
        assertEquals("Powered off", lastToast());
        assertFalse(beacon.advertising);

        beacon.advertising = true;
        beacon.firmware = "1.0.1.0";
        openDetail();
        confirmPowerOff();
        AlertDialog passwordDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) passwordDialog.findViewById(R.id.et_data)).setText("wrongpwd");
        passwordDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(3000);
        assertEquals("Power off failed", lastToast());
        assertTrue(beacon.advertising);
    }

    @Test
    public void leavingTheScreenDisconnects() throws InterruptedException {
        openDetail();
        // The home menu item leaves the screen, and 500 ms lets the disconnect remove the
        // connection from the static map.
        shadowOf(detail).clickMenuItem(android.R.id.home);
        idle(500);
        assertNull(MinewBeaconConnection.minewBeaconConnections.get(StandInHost.CONFIGURABLE_MAC));
        assertTrue(detail.isFinishing());
    }
}
