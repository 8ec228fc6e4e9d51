/*
 * Gives every activity test a freshly set-up StandInHost and tears down the static state that
 * would otherwise carry over inside one Robolectric sandbox. Between those two steps, tests drive
 * screens with its helpers. idle advances the main looper's clock, and layout forces a fixed-size
 * pass so list rows exist. Row text is read back as "|"-joined strings, which clickRow also uses
 * to find the row to click, and permission requests are answered as the system would answer them.
 */
package com.veldelio.multibeacon;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import androidx.recyclerview.widget.RecyclerView;

import com.melrelix.beaconset.MinewBeaconConnection;
import com.melrelix.beaconset.MinewBeaconManager;
import com.melrelix.beaconset.batchconfig.BatchConfigInfo;
import com.melrelix.device.baseblelibaray.BaseBleManager;
import com.veldelio.beaconset.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInHost;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts every test on a fresh host with the stand-in beacons, and clears the app's singletons,
 * which outlive a test inside one Robolectric sandbox.
 */
public abstract class AppTestBase {
    protected Application app;

    @Before
    public void setUpHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandInHost.setUp(app, grantBlePermissions());
    }

    /**
     * Passed to StandInHost.setUp. A subclass can override it to set the host up with false
     * instead.
     */
    protected boolean grantBlePermissions() {
        return true;
    }

    @After
    public void clearSingletons() throws Exception {
        // The list refreshes and filters on worker threads: their last posts run here, not in the
        // next test.
        Thread.sleep(100);
        idle(0);
        // Each class must declare a static field named "instance". Otherwise getDeclaredField
        // throws NoSuchFieldException and the test fails during teardown.
        for (Class<?> type : new Class<?>[]{MinewBeaconManager.class, BaseBleManager.class, BatchConfigInfo.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Resetting lastBackPress to 0 keeps a back press recorded in one test from counting in
        // the next.
        Field lastBackPress = ExitGuard.class.getDeclaredField("lastBackPress");
        lastBackPress.setAccessible(true);
        lastBackPress.set(null, 0L);
        // Clearing the caches and nulling the default instance drops the subscribers that finished
        // activities registered.
        EventBus.clearCaches();
        Field eventBus = EventBus.class.getDeclaredField("defaultInstance");
        eventBus.setAccessible(true);
        eventBus.set(null, null);
        BaseBleManager.bluetoothGatts.clear();
        MinewBeaconConnection.minewBeaconConnections.clear();
    }

    /**
     * Starts the list as the launcher does and lets it scan. Its rows are set from a refresh
     * worker thread, so this waits until the worker has shown the beacons, or a second at most.
     */
    protected static ActivityController<DeviceListActivity> startList() throws InterruptedException {
        ActivityController<DeviceListActivity> controller = Robolectric.buildActivity(DeviceListActivity.class).setup();
        // After 2.5 s of looper time, this polls up to 50 times, sleeping 20 ms of real time and
        // idling 10 ms each round. That is about one second in all, and if the adapter is still
        // empty the list is returned empty.
        idle(2500);
        RecyclerView recycler = controller.get().findViewById(R.id.devicelist_recycle);
        for (int i = 0; i < 50 && recycler.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(20);
            idle(10);
        }
        layout(controller.get());
        return controller;
    }

    protected static void idle(long millis) {
        // Runs every task due within the span and advances the clock by it, so idle(0) runs only
        // tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static String lastToast() {
        // Only the latest toast is reported, so a test must assert after each action, before the
        // next toast replaces it.
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Answers the activity's last permission request the way the system does, the permissions
     * granted first where the answer is 0. Returns the permissions asked for.
     */
    protected List<String> answerPermissions(Activity activity, int... results) throws Exception {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Results are matched to the requested permissions by index. Passing fewer leaves the rest
        // ungranted, and passing more throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < results.length; i++) {
            if (results[i] == PackageManager.PERMISSION_GRANTED) {
                shadowOf(app).grantPermissions(request.requestedPermissions[i]);
            }
        }
        // These extra keys are the ones the platform reads back in
        // dispatchRequestPermissionsResult, which is not public and so is invoked by reflection.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        Method dispatch = Activity.class.getDeclaredMethod("dispatchRequestPermissionsResult", int.class, Intent.class);
        dispatch.setAccessible(true);
        dispatch.invoke(activity, request.requestCode, answer);
        // Lets any work posted by the result callback run before the caller asserts.
        idle(100);
        return List.of(request.requestedPermissions);
    }

    /** A layout pass, which lists need before they have rows. */
    protected static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // EXACTLY specs force a 1080 by 1920 window whatever the content asks for.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
    }

    /** The texts of each shown row, its text views joined by "|". */
    protected static List<String> rows(ViewGroup list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }

    private static String texts(View view) {
        // A hidden text view yields "", and a hidden group yields "" without visiting its
        // children.
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
        }
        StringBuilder builder = new StringBuilder();
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                // Empty child texts are skipped, so a row holding "Battery", a hidden view and
                // "95" flattens to "Battery|95" with no doubled separator.
                if (!text.isEmpty()) {
                    builder.append(builder.length() == 0 ? "" : "|").append(text);
                }
            }
        }
        return builder.toString();
    }

    /** Clicks the first shown row whose texts hold the given text. */
    protected static void clickRow(Activity activity, ViewGroup list, String text) {
        layout(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                if (list instanceof AdapterView) {
                    ((AdapterView<?>) list).performItemClick(list.getChildAt(i), ((AdapterView<?>) list).getFirstVisiblePosition() + i, i);
                } else {
                    list.getChildAt(i).performClick();
                }
                return;
            }
        }
        // The error lists every shown row's text to show what was there instead.
        throw new AssertionError("no row with " + text + " in " + rows(list));
    }
}
