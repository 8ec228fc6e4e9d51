/*
 * Follows the two sensor beacons from the list into TempActivity and from there into
 * ChartActivity. Each test opens its screen the way a user would, by tapping the row and building
 * the activity from the intent the list started, then changes the sensor's values on its
 * StandInHost record and idles so the next scan updates the screen. The chart keeps its readings
 * in static lists, which the last test reads directly and expects a new TempActivity to clear.
 */
package com.veldelio.multibeacon;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.TextView;

import com.veldelio.beaconset.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.List;

import standin.StandInBeacon;
import standin.StandInHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SensorScreensTest extends AppTestBase {

    /** Taps the sensor on the list and opens the screen the list starts. */
    private TempActivity openSensor(String mac) throws InterruptedException {
        DeviceListActivity list = startList().get();
        // The list opens TempActivity through startActivity, so the intent is taken from the
        // shadow and the screen is built by hand.
        clickRow(list, list.findViewById(R.id.devicelist_recycle), mac);
        Intent intent = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(TempActivity.class, intent).setup().get();
    }

    private static String text(TempActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void frameTypeOneReadingsShowAndFollowTheSensor() throws InterruptedException {
        TempActivity temp = openSensor(StandInHost.SENSOR_1_MAC);
        assertEquals("25.50", text(temp, R.id.tv_temp));
        assertEquals("50.25", text(temp, R.id.tv_humidity));
        StandInBeacon sensor = StandInHost.find(StandInHost.SENSOR_1_MAC);
        sensor.temperature = -3.75f;
        sensor.humidity = 61.5f;
        // Changing the other sensor checks that the screen follows only its own MAC; this value
        // must not show up.
        StandInHost.find(StandInHost.SENSOR_0_MAC).temperature = 30f;
        idle(2500);
        assertEquals("-3.75", text(temp, R.id.tv_temp));
        // Humidity is shown with two decimals, so 61.5 appears as 61.50.
        assertEquals("61.50", text(temp, R.id.tv_humidity));
    }

    @Test
    public void frameTypeZeroReadingsShowAndFollowTheSensor() throws InterruptedException {
        TempActivity temp = openSensor(StandInHost.SENSOR_0_MAC);
        assertEquals("23.40", text(temp, R.id.tv_temp));
        assertEquals("45.60", text(temp, R.id.tv_humidity));
        StandInHost.find(StandInHost.SENSOR_0_MAC).temperature = -5.5f;
        idle(2500);
        // Negative values keep two decimals as well: -5.5 shows as -5.50.
        assertEquals("-5.50", text(temp, R.id.tv_temp));
    }

    @Test
    public void chartCollectsAndDrawsTheSensorsReadings() throws InterruptedException {
        TempActivity temp = openSensor(StandInHost.SENSOR_1_MAC);
        temp.findViewById(R.id.look_chart).performClick();
        Intent intent = shadowOf(temp).getNextStartedActivity();
        assertEquals(StandInHost.SENSOR_1_MAC, intent.getStringExtra("mac"));
        ChartActivity chart = Robolectric.buildActivity(ChartActivity.class, intent).setup().get();
        idle(2500);
        StandInHost.find(StandInHost.SENSOR_1_MAC).temperature = 30f;
        idle(2000);
        // At least three readings are expected over the 4500 ms of idling, from the opening one to
        // those after the temperature change.
        int readings = ChartActivity.chartEntries.size();
        assertTrue(readings >= 3);
        assertEquals(readings, ChartActivity.chartLabels.size());
        // Each entry holds temperature at index 0 and humidity at index 1; the first is the
        // reading at opening, the last comes after the change to 30.
        assertEquals(25.5f, ChartActivity.chartEntries.get(0)[0], 0.01f);
        assertEquals(50.25f, ChartActivity.chartEntries.get(0)[1], 0.01f);
        assertEquals(30f, ChartActivity.chartEntries.get(readings - 1)[0], 0.01f);
        layout(chart);
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        chart.getWindow().getDecorView().draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        // Two circles per reading, one for each series.
        assertEquals(2 * readings, shadow.getCirclePaintHistoryCount());
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            texts.add(shadow.getDrawnTextEvent(i).text);
        }
        // The first reading's label must be among the texts drawn on the canvas.
        assertTrue(texts.contains(ChartActivity.chartLabels.get(0)));
        // Back on the sensor screen the chart starts over.
        Robolectric.buildActivity(TempActivity.class, temp.getIntent()).setup();
        assertTrue(ChartActivity.chartEntries.isEmpty());
    }
}
