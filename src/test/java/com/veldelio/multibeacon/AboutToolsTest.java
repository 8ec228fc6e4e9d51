/*
 * Drives the about screen and the tool screens it opens, each test clicking a view on
 * AboutActivity and following the intent that click started into the next activity. The screens
 * covered are the version text, the privacy and record web pages, the long-press copy, the
 * automatic-setup form with its checks and saved choices, the automatic device list that writes
 * settings to beacons held by StandInHost, and the connection test list. Form choices travel
 * through the "mima" shared preferences, which a later screen reads back, and beacon writes are
 * checked on the StandInBeacon objects StandInHost keeps.
 */
package com.veldelio.multibeacon;

import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.veldelio.beaconset.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Locale;

import standin.StandInBeacon;
import standin.StandInHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutToolsTest extends AppTestBase {

    /**
     * Runs the activity through create, start and resume, so its views and click listeners exist
     * before a test clicks them.
     */
    private AboutActivity about() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        return about;
    }

    /**
     * Takes the one intent the activity queued, asserts it names the expected class, and builds
     * that class from the same intent so its extras reach it. If nothing was started, the intent
     * is null and the test fails on getComponent.
     */
    private <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void aboutShowsTheVersionAndOpensThePrivacyPageOnce() {
        AboutActivity about = about();
        assertEquals("Version: 1.0", ((android.widget.TextView) about.findViewById(R.id.verson)).getText().toString());
        about.findViewById(R.id.tv_statement).performClick();
        about.findViewById(R.id.tv_statement).performClick();
        // Only one started intent is consumed for two clicks, and the null check that follows
        // proves the second tap queued no second page.
        WebViewActivity page = next(about, WebViewActivity.class);
        assertNull(shadowOf(about).getNextStartedActivity());
        assertEquals("https://docs.vendor.example/app-static/BeaconSET/en/",
                shadowOf((WebView) page.findViewById(R.id.wv_html)).getLastLoadedUrl());
        // The page picks its address from the default locale when it is created, so a new activity
        // is built after switching. The finally restores US so later tests in this sandbox keep
        // the English texts they assert.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        try {
            WebViewActivity chinese = Robolectric.buildActivity(WebViewActivity.class).setup().get();
            assertEquals("https://docs.vendor.example/app-static/BeaconSET/",
                    shadowOf((WebView) chinese.findViewById(R.id.wv_html)).getLastLoadedUrl());
        } finally {
            Locale.setDefault(Locale.US);
        }
    }

    @Test
    public void icpPageShowsItsTitleAndGoesBackThroughHistory() {
        AboutActivity about = about();
        about.findViewById(R.id.tv_case_number).performClick();
        ICPWebViewActivity page = next(about, ICPWebViewActivity.class);
        WebView webView = page.findViewById(R.id.wv_html);
        assertEquals("http://beian.miit.gov.cn/", shadowOf(webView).getLastLoadedUrl());
        // Calls the chrome client the page registered, as a loading page would, to show that a
        // received title ends up in the toolbar.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "ICP record");
        assertEquals("ICP record", ((Toolbar) page.findViewById(R.id.detil_toolbar)).getTitle().toString());
        // With history available, back steps the web view back exactly once and leaves the
        // activity open instead of finishing it.
        shadowOf(webView).setCanGoBack(true);
        page.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(!page.isFinishing());
    }

    @Test
    public void longPressCopiesTheIcpNumber() {
        AboutActivity about = about();
        about.findViewById(R.id.tv_case_number).performLongClick();
        // Both the copied text and the toast are compared verbatim, so any change to those strings
        // must be made here too.
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ICP备00000000号-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("文本已复制到粘贴板", lastToast());
    }

    /**
     * Opens the automatic-setup screen and fills seven fields, pairing ids and values by index, so
     * the two arrays must stay in the same order. It returns without clicking, so callers can
     * change checkboxes first.
     */
    private AutoSettingsActivity autoSettings(String major, String minor, String serial, String name, String interval,
                                              String reset, String newPassword) {
        AboutActivity about = about();
        about.findViewById(R.id.tools_auto).performClick();
        AutoSettingsActivity settings = next(about, AutoSettingsActivity.class);
        int[] ids = {R.id.majoredittext, R.id.minoredittext, R.id.xuliehaoedittext, R.id.devicenameedittext,
                R.id.ed_broadcastinterval, R.id.resetedittext, R.id.change_passwordedittext};
        String[] values = {major, minor, serial, name, interval, reset, newPassword};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) settings.findViewById(ids[i])).setText(values[i]);
        }
        return settings;
    }

    @Test
    public void automaticSetupChecksEachField() {
        // Each row holds seven field values and the toast expected, with one field wrong per row.
        // For example, row one has major 70000, above 65535, and row two has an empty minor, which
        // gets the same range message.
        String[][] cases = {
                {"70000", "1", "1", "n", "5", "minew123", "abcdefgh", "The value must be 0 to 65535"},
                {"1", "", "1", "n", "5", "minew123", "abcdefgh", "The value must be 0 to 65535"},
                {"1", "1", "70000", "n", "5", "minew123", "abcdefgh", "The serial ID must be 0 to 65535"},
                {"1", "1", "1", "ThirteenChars", "5", "minew123", "abcdefgh", "The name can have at most 12 characters"},
                {"1", "1", "1", "n", "11", "minew123", "abcdefgh", "The broadcast interval must be 1 to 10"},
                {"1", "1", "1", "n", "5", "short", "abcdefgh", "password must be 8 characters"},
                {"1", "1", "1", "n", "5", "minew123", "short", "chang password must be 8 characters"}};
        for (String[] c : cases) {
            AutoSettingsActivity settings = autoSettings(c[0], c[1], c[2], c[3], c[4], c[5], c[6]);
            settings.findViewById(R.id.auto_button).performClick();
            assertEquals(c[7], lastToast());
            // A rejected form must not start the device list.
            assertNull(shadowOf(settings).getNextStartedActivity());
        }
        // A five-character new password passes once its checkbox is cleared, so that length check
        // applies only while the box is ticked.
        AutoSettingsActivity settings = autoSettings("1", "1", "1", "n", "5", "minew123", "short");
        ((CheckBox) settings.findViewById(R.id.change_passwordcheckedauto)).setChecked(false);
        settings.findViewById(R.id.auto_button).performClick();
        assertEquals(AutoDeviceListActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void automaticSetupSavesItsChoicesAndRemembersACustomUuid() {
        AutoSettingsActivity settings = autoSettings("100", "200", "5000", "Auto_", "3", "minew123", "abcdefgh");
        ((EditText) settings.findViewById(R.id.uuidedittext)).setText("11112222-3333-4444-5555-666677778888");
        ((CheckBox) settings.findViewById(R.id.majorchecked)).setChecked(true);
        ListView powers = settings.findViewById(R.id.transimssion_powerlistview);
        // The list has no child views until laid out. Clicking child 6 picks the seventh level,
        // which is saved as the string "6".
        layout(settings);
        powers.performItemClick(powers.getChildAt(6), 6, 6);
        settings.findViewById(R.id.auto_button).performClick();
        SharedPreferences prefs = app.getSharedPreferences("mima", Context.MODE_PRIVATE);
        assertEquals("100", prefs.getString("major", ""));
        assertEquals("Auto_", prefs.getString("devicenameauto", ""));
        assertEquals("6", prefs.getString("transimssion_poweredittextauto", ""));
        assertTrue(prefs.getBoolean("majorchecked", false));
        // The second major checkbox was never ticked, so both the saved flag and the box itself
        // must read false.
        assertTrue(!prefs.getBoolean("majorchecked1", false) && !((CheckBox) settings.findViewById(R.id.majorchecked1)).isChecked());
        assertEquals(8, prefs.getInt("autocount", 0));
        // A fresh screen reloads the saved choices. The UUID list grows to six entries, with the
        // typed UUID appended at index 5 followed by ";UUID", and the major field is refilled with
        // 100.
        AutoSettingsActivity again = Robolectric.buildActivity(AutoSettingsActivity.class).setup().get();
        ListView uuids = again.findViewById(R.id.uuidlistview);
        assertEquals(6, uuids.getAdapter().getCount());
        assertEquals("11112222-3333-4444-5555-666677778888;UUID", uuids.getAdapter().getItem(5));
        assertEquals("100", ((EditText) again.findViewById(R.id.majoredittext)).getText().toString());
    }

    @Test
    public void automaticDeviceListConfiguresEachCheckedBeaconInTurn() {
        // Added before the scan starts, so the list finds two configurable beacons.
        StandInBeacon second = new StandInBeacon("AC:23:3F:A0:00:05", StandInBeacon.Kind.CONFIGURABLE, "Beacon-A5");
        StandInHost.add(second);
        AutoSettingsActivity settings = autoSettings("100", "200", "5000", "Auto_", "3", "minew123", "abcdefgh");
        ((EditText) settings.findViewById(R.id.uuidedittext)).setText("11112222-3333-4444-5555-666677778888");
        ((CheckBox) settings.findViewById(R.id.majorchecked)).setChecked(true);
        settings.findViewById(R.id.auto_button).performClick();
        AutoDeviceListActivity devices = next(settings, AutoDeviceListActivity.class);
        // Gives the scan 1.5 s of looper time before the rows are read.
        idle(1500);
        ListView list = devices.findViewById(R.id.new_devices);
        layout(devices);
        assertEquals(2, list.getAdapter().getCount());
        // Before any write, the first row shows the beacon's original UUID without dashes.
        assertTrue(rows(list).get(0).contains("UUID:E2C56DB5DFFB48D2B060D0F5A71096E0"));
        // This first start runs before ckb_all is ticked, and the first beacon keeps its original
        // major of 10.
        devices.findViewById(R.id.btn_start).performClick();
        idle(3000);
        assertEquals(10, StandInHost.find(StandInHost.CONFIGURABLE_MAC).major);
        ((CheckBox) devices.findViewById(R.id.ckb_all)).setChecked(true);
        devices.findViewById(R.id.btn_start).performClick();
        // Ten seconds of looper time lets both beacons be connected and written one after the
        // other.
        idle(10000);
        StandInBeacon first = StandInHost.find(StandInHost.CONFIGURABLE_MAC);
        List<StandInBeacon> configured = List.of(first, second);
        // Major rises by one per beacon in list order, 100 then 101, while every other value
        // matches the form. The UUID is stored without dashes, and because no level was picked in
        // this form, tx power comes out 0.
        for (int i = 0; i < 2; i++) {
            StandInBeacon beacon = configured.get(i);
            assertEquals(100 + i, beacon.major);
            assertEquals(200, beacon.minor);
            assertEquals(5000, beacon.deviceId);
            assertEquals("Auto_", beacon.name);
            assertEquals("abcdefgh", beacon.password);
            assertEquals("11112222333344445555666677778888", beacon.uuid);
            assertEquals(3, beacon.interval);
            assertEquals(0, beacon.txPower);
        }
        // The last toast names the last beacon written.
        assertEquals("AC:23:3F:A0:00:05 Saved", lastToast());

        // An invalid UUID is written straight into the preferences so the next run fails. The
        // content view still holds a single child afterwards, and the second beacon keeps the 101
        // written before.
        app.getSharedPreferences("mima", Context.MODE_PRIVATE).edit().putString("uuidauto", "NOT-A-UUID-ZZ").commit();
        devices.findViewById(R.id.btn_start).performClick();
        idle(3000);
        assertEquals("AC:23:3F:A0:00:05 Setting failed", lastToast());
        assertEquals(1, ((ViewGroup) devices.findViewById(android.R.id.content)).getChildCount());
        assertEquals(101, second.major);
    }

    @Test
    public void connectionTestListsNamedDevicesAndStarts() {
        AboutActivity about = about();
        about.findViewById(R.id.tools_connect_auto).performClick();
        // The controller is kept so the loop below can pause and resume the activity, which is how
        // returning from each device's screen is simulated.
        ActivityController<ConnectTestDeviceListActivity> controller = Robolectric.buildActivity(
                ConnectTestDeviceListActivity.class, shadowOf(about).getNextStartedActivity()).setup();
        ConnectTestDeviceListActivity test = controller.get();
        idle(1500);
        layout(test);
        List<String> rows = rows(test.findViewById(R.id.new_devices));
        assertEquals(4, rows.size());
        // A row's texts are joined by "|" in view order, so this prefix fixes both the labels and
        // their order.
        assertTrue(rows.get(0).startsWith("Beacon-A1|RSSI|MAC:AC:23:3F:A0:00:01|UUID:E2C56DB5-DFFB-48D2-B060-D0F5A71096E0|Major:|10|Minor:|20"));
        test.findViewById(R.id.btn_start).performClick();
        assertTrue(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
        // Each return moves to the next device; past the last one, start begins again.
        for (int i = 0; i < 4; i++) {
            controller.pause().resume();
        }
        // Once the dialog is dismissed after the last device, a second start must show a new
        // progress dialog.
        ShadowDialog.getLatestDialog().dismiss();
        test.findViewById(R.id.btn_start).performClick();
        assertTrue(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
    }
}
