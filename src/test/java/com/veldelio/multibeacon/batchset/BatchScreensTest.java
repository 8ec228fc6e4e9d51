/*
 * Drives the batch-setting screens under Robolectric by typing into each screen's input field and
 * clicking save. After each step it checks the toast shown, whether the screen stays open, and the
 * values left in the BatchConfigInfo instance. Each screen gets a "position" extra, and one
 * activity class can edit different settings depending on it. A second activity opened for the
 * same position must show the saved value and change type again, so the screens have to restore
 * state from the config object rather than from earlier views.
 */
package com.veldelio.multibeacon.batchset;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melrelix.beaconset.batchconfig.BatchConfigInfo;
import com.veldelio.beaconset.R;
import com.veldelio.multibeacon.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BatchScreensTest extends AppTestBase {
    /**
     * The assertions read saved values from this object, so the screens must write to the instance
     * that getInstance returns.
     */
    private final BatchConfigInfo batch = BatchConfigInfo.getInstance();

    /**
     * setup() runs the activity through create, start, resume and visible, so its views and click
     * listeners exist before the test types.
     */
    private static <T extends Activity> T open(Class<T> type, int position) {
        return Robolectric.buildActivity(type, new Intent().putExtra("position", position)).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * setText fires any TextWatcher on the field, which is how the major screen can show a toast
     * before any save.
     */
    private static void type(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.curr_textview)).setText(text);
    }

    /**
     * performClick runs the save listener on the calling thread.
     */
    private static void save(Activity activity) {
        activity.findViewById(R.id.btn_save).performClick();
    }

    @Test
    public void uuidNeedsAChangeTypeAndAValidUuid() {
        SetUUIDActivity screen = open(SetUUIDActivity.class, 0);
        type(screen, "B9407F30-F5F8-466E-AFF9-25556B57FE6D");
        save(screen);
        // A valid UUID is refused while no change-type radio button is checked.
        assertEquals("Please choose a change type and enter a value", lastToast());
        ((RadioButton) screen.findViewById(R.id.rb_dizeng)).setChecked(true);
        // Eight digits are refused. The full value is 36 characters, and dropping its four hyphens
        // leaves the 32 hex digits the message names.
        type(screen, "B9407F30");
        save(screen);
        assertEquals("The UUID must be 32 hex digits", lastToast());
        type(screen, "B9407F30-F5F8-466E-AFF9-25556B57FE6D");
        save(screen);
        assertEquals("B9407F30-F5F8-466E-AFF9-25556B57FE6D", batch.getUuid());
        // Checking rb_dizeng is saved as change type 2.
        assertEquals(2, batch.getUuidChange());
        // This is a new activity, so it can only get the text and the radio choice back from the
        // config.
        SetUUIDActivity reopened = open(SetUUIDActivity.class, 0);
        assertEquals("B9407F30-F5F8-466E-AFF9-25556B57FE6D", text(reopened, R.id.curr_textview));
        assertTrue(((RadioButton) reopened.findViewById(R.id.rb_dizeng)).isChecked());
    }

    @Test
    public void majorAndMinorKeepTheirValueAndChangeType() {
        SetMajorMinorActivity major = open(SetMajorMinorActivity.class, 1);
        // 70000 is above the 16-bit maximum of 65535. The check fires while typing and leaves the
        // field empty.
        type(major, "70000");
        assertTrue(ShadowToast.showedToast("The value must be 0 to 65535"));
        assertEquals("", text(major, R.id.curr_textview));
        ((RadioButton) major.findViewById(R.id.rb_bubian)).setChecked(true);
        // Eleven digits exceed the int range (at most 2147483647), and the save must leave the
        // screen open.
        type(major, "99999999999");
        save(major);
        assertFalse(major.isFinishing());
        type(major, "1000");
        // The hex view shows the typed decimal in lowercase: 1000 = 3*256 + 14*16 + 8 = 0x3e8.
        assertEquals("3e8", text(major, R.id.shiliujinzi));
        save(major);
        // Position 2 opens the same activity for minor, with its label reading Minor.
        SetMajorMinorActivity minor = open(SetMajorMinorActivity.class, 2);
        assertEquals("Minor", text(minor, R.id.majorminor));
        type(minor, "7");
        save(minor);
        // No change type was chosen on this screen, so the save is refused and minor's change type
        // stays 0.
        assertEquals("Please choose a change type and enter a value", lastToast());
        assertEquals(1000, batch.getMajor());
        // rb_bubian is saved as change type 1.
        assertEquals(1, batch.getMajorChange());
        assertEquals(0, batch.getMinorChange());
        SetMajorMinorActivity reopened = open(SetMajorMinorActivity.class, 1);
        assertEquals("1000", text(reopened, R.id.curr_textview));
        assertTrue(((RadioButton) reopened.findViewById(R.id.rb_bubian)).isChecked());
    }

    @Test
    public void measuredPowerAndNameAreCheckedAndRestored() {
        SetMeasuredPowerActivity power = open(SetMeasuredPowerActivity.class, 3);
        // -128 is one below the lowest allowed value of -127.
        type(power, "-128");
        save(power);
        assertEquals("The measured power must be -127 to 0", lastToast());
        // Non-numeric text gets its own message rather than the range message.
        type(power, "abc");
        save(power);
        assertEquals("Please enter a number", lastToast());
        type(power, "-60");
        save(power);
        // Position 6 of the same activity edits the device name, and an empty field is refused on
        // save.
        SetMeasuredPowerActivity name = open(SetMeasuredPowerActivity.class, 6);
        save(name);
        assertEquals("Please enter a device name", lastToast());
        type(name, "Batch-Name");
        save(name);
        assertEquals(-60, batch.getCalibratedTxPower());
        assertEquals("Batch-Name", batch.getDeviceName());
        assertEquals("-60", text(open(SetMeasuredPowerActivity.class, 3), R.id.curr_textview));
        assertEquals("Batch-Name", text(open(SetMeasuredPowerActivity.class, 6), R.id.curr_textview));
    }

    @Test
    public void transmissionPowerNeedsATappedLevel() {
        SetTransmissionPowerActivity screen = open(SetTransmissionPowerActivity.class, 0);
        // With no level tapped, save stores nothing and the screen stays open.
        save(screen);
        assertFalse(screen.isFinishing());
        ListView levels = screen.findViewById(R.id.uuidlistview);
        // A ListView has no child rows before a layout pass, so getChildAt would give null without
        // this.
        layout(screen);
        // Clicks the sixth row (position 5, id 5). The saved tx power is this position.
        levels.performItemClick(levels.getChildAt(5), 5, 5);
        save(screen);
        assertEquals(5, batch.getTxPower());
        assertTrue(batch.isInputTxPower());
        SetTransmissionPowerActivity reopened = open(SetTransmissionPowerActivity.class, 0);
        layout(reopened);
        ListView marked = reopened.findViewById(R.id.uuidlistview);
        // On reopening, only the saved row shows its selection image, and row 0 checks that the
        // others stay hidden.
        assertEquals(View.VISIBLE, marked.getChildAt(5).findViewById(R.id.uuidselectimage).getVisibility());
        assertEquals(View.INVISIBLE, marked.getChildAt(0).findViewById(R.id.uuidselectimage).getVisibility());
    }

    @Test
    public void restartPasswordNeedsEightCharacters() {
        SetRestartPwsActivity screen = open(SetRestartPwsActivity.class, 0);
        save(screen);
        assertEquals("Please enter the password", lastToast());
        ((EditText) screen.findViewById(R.id.chang_textview)).setText("1234");
        save(screen);
        // Four characters are refused, while exactly eight are accepted.
        assertEquals("The password must be 8 characters", lastToast());
        ((EditText) screen.findViewById(R.id.chang_textview)).setText("12345678");
        save(screen);
        assertTrue(batch.isInputRestartPws());
        assertTrue(screen.isFinishing());
    }
}
