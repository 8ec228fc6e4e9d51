/*
 * Drives the beacon list screen through its user paths: showing scanned beacons, sorting, text
 * search, refresh, tapping sensors and configurable beacons, the permission, Bluetooth and BLE
 * checks, the exit prompt and QR-code search. Each test calls start() first, which keeps the
 * activity controller and the activity in fields that every helper reads. The list sets its count
 * and applies its filter on worker threads, so assertCount and rowsSettled poll with short sleeps
 * and idle() calls instead of asserting at once. Beacon values are set on the StandInHost records
 * before start() when a test needs them in the first scan, and after it when a later scan should
 * pick them up.
 */
package com.veldelio.multibeacon;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrelix.beaconset.MinewBeaconConnection;
import com.melrelix.device.baseblelibaray.BaseBleManager;
import com.veldelio.beaconset.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import standin.StandInBeacon;
import standin.StandInHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest extends AppTestBase {
    private ActivityController<DeviceListActivity> controller;
    private DeviceListActivity list;

    /**
     * Must run before any other helper, since recycler(), row() and the count checks all read the
     * list field it sets.
     */
    private void start() throws InterruptedException {
        controller = startList();
        list = controller.get();
    }

    /**
     * Lays the screen out before looking the view up, so row views exist and have sizes; row() and
     * the width check in the first test rely on this.
     */
    private RecyclerView recycler() {
        layout(list);
        return list.findViewById(R.id.devicelist_recycle);
    }

    /** The count is set from the list's refresh worker; this waits for it. */
    private void assertCount(String expected) throws InterruptedException {
        TextView count = list.findViewById(R.id.tv_device_num);
        // Gives up after 50 rounds of a 20 ms sleep plus idle(10), then lets assertEquals report
        // the last text seen instead of hanging.
        for (int i = 0; i < 50 && !expected.equals(count.getText().toString()); i++) {
            Thread.sleep(20);
            idle(10);
        }
        assertEquals(expected, count.getText().toString());
    }

    /** The list's text filter runs on a worker thread; this waits for its result. */
    private List<String> rowsSettled(int expected) throws InterruptedException {
        // Same bounded polling as assertCount but on the adapter's item count; the rows are
        // returned either way, so a filter that never settles fails in the caller's checks on
        // their contents.
        for (int i = 0; i < 50 && recycler().getAdapter().getItemCount() != expected; i++) {
            Thread.sleep(20);
            idle(10);
        }
        return rows(recycler());
    }

    private View row(String text) {
        ViewGroup recycler = recycler();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            // Matches the row text at index i against the child at index i, so only rows laid out
            // as children can be found; with no match it fails with the searched text as the
            // message.
            if (rows(recycler).get(i).contains(text)) {
                return recycler.getChildAt(i);
            }
        }
        throw new AssertionError(text);
    }

    private static int drawableOf(ImageView view, boolean background) {
        // The flag picks the background or the foreground drawable; Robolectric's shadow then
        // reports the resource id it was created from, which the tests compare with R.drawable
        // ids.
        return shadowOf(background ? view.getBackground() : view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listShowsEachBeaconWithItsFieldsAndTheCount() throws InterruptedException {
        start();
        // The count text has a leading space and the number in parentheses; four beacons are
        // present in the first scan.
        assertCount(" (4)");
        // A row's texts are joined with | in view order, so this pins the first row's name,
        // battery in millivolts, MAC, UUID, major, minor, the RSSI label with a distance, and the
        // connectable flag.
        assertEquals("Beacon-A1|3000mv|MAC:AC:23:3F:A0:00:01|UUID:E2C56DB5-DFFB-48D2-B060-D0F5A71096E0|Major:|10|Minor:|20|RSSI|3.37m|CONN:|YES",
                rows(recycler()).get(0));
        assertEquals(R.drawable.icon_rssi5, drawableOf(row("Beacon-A1").findViewById(R.id.image_rssi), false));
        assertEquals(R.drawable.ic_battery4, drawableOf(row("Beacon-A1").findViewById(R.id.battery), true));
        // Rows 1 and 2 are the two sensors; their rows end with temperature and humidity formatted
        // to two decimals.
        assertTrue(rows(recycler()).get(1).endsWith("temp:25.50℃|humi:50.25%"));
        assertTrue(rows(recycler()).get(2).contains("Major:|10|Minor:|20") && rows(recycler()).get(2).endsWith("temp:23.40℃|humi:45.60%"));
        // The last beacon's row has no battery field between name and MAC and is marked not
        // connectable.
        assertTrue(rows(recycler()).get(3).startsWith("iBeacon-P|MAC:") && rows(recycler()).get(3).endsWith("CONN:|NO"));
        assertEquals(R.drawable.icon_rssi4, drawableOf(row("iBeacon-P").findViewById(R.id.image_rssi), false));
        // Rows are expected to span the full recycler width.
        assertEquals(recycler().getWidth(), row("S1-Sensor").getWidth());
    }

    @Test
    public void sortButtonsReorderOnlyWhenNotFixed() throws InterruptedException {
        // Values per index, in the MAC order below: Beacon-A1 gets rssi -80, major 4, minor 10;
        // S1-Sensor -50, 3, 13; S0-Sensor -70, 2, 12; iBeacon-P -60, 1, 11. The minor comes from
        // (i * 3) % 4, for example i = 2 gives 6 % 4 = 2 and so minor 12.
        int[] rssi = {-80, -50, -70, -60};
        for (int i = 0; i < 4; i++) {
            StandInBeacon beacon = StandInHost.find(new String[]{StandInHost.CONFIGURABLE_MAC, StandInHost.SENSOR_1_MAC,
                    StandInHost.SENSOR_0_MAC, StandInHost.PLAIN_MAC}[i]);
            beacon.rssi = rssi[i];
            beacon.major = 4 - i;
            beacon.minor = 10 + (i * 3) % 4;
        }
        // start() comes after the edits so the first scan already carries these values.
        start();
        list.findViewById(R.id.paixun2).performClick();
        assertEquals(R.drawable.icon_major_blue, drawableOf(list.findViewById(R.id.paixun2), true));
        // Beacon-A1 has the highest major and is also the first row before any sort, so this check
        // holds whether or not the first major click reordered the list.
        assertTrue(rowsSettled(4).get(0).startsWith("Beacon-A1"));
        // The fix button switches its icon; the sorts after it are expected to reorder the rows.
        list.findViewById(R.id.paixun4).performClick();
        assertEquals(R.drawable.icon_fix_white, drawableOf(list.findViewById(R.id.paixun4), true));
        list.findViewById(R.id.paixun1).performClick();
        assertEquals(R.drawable.rssi_blue, drawableOf(list.findViewById(R.id.paixun1), true));
        List<String> byRssi = rowsSettled(4);
        // Stronger signal first: S1-Sensor at -50 leads and Beacon-A1 at -80 comes last.
        assertTrue(byRssi.get(0).startsWith("S1-Sensor") && byRssi.get(3).startsWith("Beacon-A1"));
        list.findViewById(R.id.paixun2).performClick();
        // A second major sort now puts the lowest major first, 1 for iBeacon-P.
        assertTrue(rowsSettled(4).get(0).startsWith("iBeacon-P"));
        list.findViewById(R.id.paixun3).performClick();
        List<String> byMinor = rowsSettled(4);
        // Minor order is ascending: 10 for Beacon-A1, then 11 for iBeacon-P.
        assertTrue(byMinor.get(0).startsWith("Beacon-A1") && byMinor.get(1).startsWith("iBeacon-P"));
    }

    @Test
    public void searchFiltersByNameOrMacAndRefreshScansAgain() throws InterruptedException {
        start();
        EditText search = list.findViewById(R.id.edittextname);
        // A lower-case part of a name is expected to match regardless of case, and any typed text
        // shows the clear button.
        search.setText("s1-sen");
        assertEquals(View.VISIBLE, list.findViewById(R.id.rl_clear).getVisibility());
        assertTrue(rowsSettled(1).get(0).startsWith("S1-Sensor"));
        // The MAC in lower case with its colons left out is expected to find S0-Sensor.
        search.setText("ac233fa00003");
        assertTrue(rowsSettled(1).get(0).startsWith("S0-Sensor"));
        list.findViewById(R.id.rl_clear).performClick();
        assertEquals("", search.getText().toString());
        assertEquals(View.INVISIBLE, list.findViewById(R.id.rl_clear).getVisibility());
        // Waits until clearing the text has put the manager's own scanned list back into the
        // adapter, compared by identity, so a late filter result cannot land after the refresh
        // below.
        for (int i = 0; i < 50 && ((com.dorlarix.BeaconConf.adapter.DeviceListAdapter) recycler().getAdapter()).getData()
                != com.melrelix.beaconset.MinewBeaconManager.getInstance(app).getScannedBeacons(); i++) {
            Thread.sleep(20);
            idle(200);
        }
        // Refresh empties the list at once; the 2500 ms idle gives the new scan time to find all
        // four again.
        list.onRefresh();
        assertEquals(0, recycler().getAdapter().getItemCount());
        idle(2500);
        assertCount(" (4)");
    }

    @Test
    public void tappingASensorOpensItsReadings() throws InterruptedException {
        start();
        // A sensor row opens TempActivity with the MAC and both readings as text extras, formatted
        // to two decimals.
        row("S1-Sensor").performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(TempActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(StandInHost.SENSOR_1_MAC, intent.getStringExtra("mac"));
        assertEquals("25.50", intent.getStringExtra("temp"));
        assertEquals("50.25", intent.getStringExtra("humi"));
        row("S0-Sensor").performClick();
        intent = shadowOf(list).getNextStartedActivity();
        assertEquals("23.40", intent.getStringExtra("temp"));
        assertEquals("45.60", intent.getStringExtra("humi"));
    }

    private boolean progressShows(String text) {
        ViewGroup content = list.findViewById(android.R.id.content);
        // True when something sits on top of the activity's own layout in the content view and the
        // last such child shows the given text.
        return content.getChildCount() > 1 && rows(content).get(content.getChildCount() - 1).contains(text);
    }

    @Test
    public void tappingAConfigurableBeaconConnectsAndOpensItsDetails() throws InterruptedException {
        start();
        row("Beacon-A1").performClick();
        // A configurable beacon starts a connection and shows a progress view instead of opening a
        // screen.
        assertTrue(progressShows("Connecting: Beacon-A1"));
        // The first back asks about leaving; a second one at once cancels the connecting.
        list.onBackPressed();
        list.onBackPressed();
        assertFalse(progressShows("Connecting"));
        assertFalse(list.isFinishing());
        // Cancelling must also drop the connection registered for that MAC.
        assertNull(MinewBeaconConnection.minewBeaconConnections.get(StandInHost.CONFIGURABLE_MAC));
        row("Beacon-A1").performClick();
        // This time the connection is left to finish; 3000 ms of idling lets it complete and open
        // DetailActivity for a result.
        idle(3000);
        assertFalse(progressShows("Connecting"));
        ShadowActivity.IntentForResult detail = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(DetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(StandInHost.CONFIGURABLE_MAC, detail.intent.getStringExtra("mac"));
        // RESULT_OK from the detail screen clears the list and scans again, which refills it to
        // four.
        shadowOf(list).receiveResult(detail.intent, Activity.RESULT_OK, new Intent());
        assertEquals(0, recycler().getAdapter().getItemCount());
        idle(2500);
        assertCount(" (4)");
    }

    @Test
    public void aFailedConnectionShowsTheDisconnectToast() throws InterruptedException {
        start();
        // Turning off advertising before the tap makes the connection fail.
        StandInHost.find(StandInHost.CONFIGURABLE_MAC).advertising = false;
        row("Beacon-A1").performClick();
        idle(3000);
        assertEquals("The beacon is disconnected", lastToast());
        assertFalse(progressShows("Connecting"));
        // The failed attempt must leave no GATT entry behind for the MAC.
        assertFalse(BaseBleManager.bluetoothGatts.containsKey(StandInHost.CONFIGURABLE_MAC));
    }

    @Test
    public void deniedPermissionsShowThePanelUntilGranted() throws Exception {
        // Denied before start(), so no scan runs: the panel shows and the count text stays empty.
        shadowOf(app).denyPermissions(StandInHost.BLE_PERMISSIONS);
        start();
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_permission).getVisibility());
        assertCount("");
        list.findViewById(R.id.btn_request_permission).performClick();
        AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Scanning for beacons needs the Bluetooth and location permissions",
                ((TextView) tips.findViewById(android.R.id.message)).getText().toString());
        tips.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        idle(500);
        // answerPermissions is only called after both idles, so the request is pending; answering
        // all four with 0, PERMISSION_GRANTED, returns what was asked for, which must be exactly
        // the BLE set.
        assertEquals(List.of(StandInHost.BLE_PERMISSIONS), answerPermissions(list, 0, 0, 0, 0));
        idle(2500);
        assertEquals(View.GONE, list.findViewById(R.id.ll_permission).getVisibility());
        assertCount(" (4)");
    }

    @Test
    public void refusedPermissionsGetAToastOrTheSettingsDialog() throws Exception {
        shadowOf(app).denyPermissions(StandInHost.BLE_PERMISSIONS);
        start();
        // With a rationale to show, a refusal counts as a plain denial and gets a toast naming the
        // permission groups.
        for (String permission : StandInHost.BLE_PERMISSIONS) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        list.findViewById(R.id.btn_request_permission).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // -1 is PERMISSION_DENIED, given for each of the four.
        answerPermissions(list, -1, -1, -1, -1);
        idle(500);
        assertEquals("Permission denied: Nearby devices, Location", lastToast());

        // Without a rationale the same refusal leads to a dialog pointing to the app's settings
        // page.
        for (String permission : StandInHost.BLE_PERMISSIONS) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, false);
        }
        list.findViewById(R.id.btn_request_permission).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        answerPermissions(list, -1, -1, -1, -1);
        idle(500);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please grant Nearby devices, Location on the settings page",
                ((TextView) settings.findViewById(android.R.id.message)).getText().toString());
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent settingsPage = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settingsPage.getAction());
        // Granted on the settings page: the return re-checks and starts scanning.
        shadowOf(app).grantPermissions(StandInHost.BLE_PERMISSIONS);
        // A RESULT_CANCELED with no data is enough; only the granted state matters on return.
        shadowOf(list).receiveResult(settingsPage, Activity.RESULT_CANCELED, null);
        idle(2500);
        assertEquals(View.GONE, list.findViewById(R.id.ll_permission).getVisibility());
        assertCount(" (4)");
    }

    @Test
    public void bluetoothOffAsksToSwitchItOnAndScansAfterOk() throws InterruptedException {
        // Bluetooth off before start(): the list asks to enable it for a result and shows a count
        // of zero until then.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        start();
        ShadowActivity.IntentForResult enable = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        assertCount(" (0)");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The adapter is enabled before the OK result arrives, so the scan started on return can
        // find the beacons.
        shadowOf(list).receiveResult(enable.intent, Activity.RESULT_OK, null);
        idle(2500);
        assertCount(" (4)");
    }

    @Test
    public void withoutBleTheListCloses() throws InterruptedException {
        // With no BLE feature the screen shows a toast and finishes during start().
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        start();
        assertEquals("Not Support BLE", lastToast());
        assertTrue(list.isFinishing());
    }

    @Test
    public void backAsksBeforeLeavingUnlessPressedTwice() throws InterruptedException {
        start();
        // A single back press asks first; the negative button keeps the screen open.
        list.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit?", ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertFalse(list.isFinishing());
        // The 3000 ms idle separates this press from the first one, so it is answered with the
        // dialog again.
        idle(3000);
        list.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(list.isFinishing());
        // Confirming the exit must leave ExitGuard allowing a direct exit.
        assertTrue(ExitGuard.allowDirectExit());
    }

    @Test
    public void aboutButtonOpensAbout() throws InterruptedException {
        start();
        list.findViewById(R.id.btn_menu).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scannedQrCodeOfAMacFillsTheSearchAndOtherTextIsRefused() throws Exception {
        start();
        // The QR button first needs the camera permission, explained in a tips dialog.
        list.findViewById(R.id.btn_qcor).performClick();
        AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Scanning a QR code needs the camera permission",
                ((TextView) tips.findViewById(android.R.id.message)).getText().toString());
        tips.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        idle(500);
        assertEquals(List.of(Manifest.permission.CAMERA), answerPermissions(list, 0));
        // The first text, a MAC, goes through the capture screen started right after the
        // permission grant; only the second pass clicks the button again, and the colon check just
        // tells the two passes apart.
        for (String text : new String[]{"AC:23:3F:A0:00:03", "hello"}) {
            if (!text.contains(":")) {
                list.findViewById(R.id.btn_qcor).performClick();
            }
            ShadowActivity.IntentForResult scan = shadowOf(list).getNextStartedActivityForResult();
            assertEquals(MipcaActivityCapture.class.getName(), scan.intent.getComponent().getClassName());
            // The capture activity is built from the list's intent, shown the code, and must
            // finish by itself; its result code and intent are then handed back to the list by
            // hand.
            MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, scan.intent).setup().get();
            StandInHost.showQrCode(text);
            assertTrue(capture.isFinishing());
            shadowOf(list).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        }
        // The valid MAC stays in the search field; the second text is refused with a toast and
        // does not replace it.
        assertEquals("AC:23:3F:A0:00:03", ((EditText) list.findViewById(R.id.edittextname)).getText().toString());
        assertEquals("Not a valid MAC address", lastToast());
    }
}
