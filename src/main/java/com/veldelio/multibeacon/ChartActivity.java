/*
 * Collects temperature and humidity readings for one beacon while the screen is visible and draws
 * them as two line series. onResume installs the ranging listener and starts the scan, and onPause
 * stops the scan. Each ranged beacon whose MAC matches the "mac" extra goes through decode. Every
 * non-null result is appended to the static chartEntries, with a matching HH:mm:ss label in
 * chartLabels, and then the view is invalidated. ChartView reads both lists directly on each
 * redraw, so they must stay the same length and in step.
 */
package com.veldelio.multibeacon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.melrelix.beaconset.BluetoothState;
import com.melrelix.beaconset.MinewBeacon;
import com.melrelix.beaconset.MinewBeaconManager;
import com.melrelix.beaconset.MinewBeaconManagerListener;
import com.dorlarix.BeaconConf.adapter.DeviceAdapter;
import com.dorlarix.BeaconConf.tools.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Plots the temperature (red) and humidity (blue) readings of the beacon given as "mac" against
 * the time they came in.
 */
public class ChartActivity extends AppCompatActivity {

    /** One {temperature, humidity} pair per reading, with its time in chartLabels. */
    public static List<float[]> chartEntries = new ArrayList<>();
    /**
     * Kept index-aligned with chartEntries; onDraw reads only its first and last entries. Both
     * lists are static, so they outlive this screen.
     */
    public static List<String> chartLabels = new ArrayList<>();

    private String macAddress;
    private MinewBeaconManager beaconManager;
    private ChartView chartView;

    private final MinewBeaconManagerListener beaconListener = new MinewBeaconManagerListener() {
        @Override
        public void onAppearBeacons(List<MinewBeacon> minewBeacons) {
        }

        @Override
        public void onDisappearBeacons(List<MinewBeacon> minewBeacons) {
        }

        @Override
        public void onRangeBeacons(List<MinewBeacon> minewBeacons) {
            for (MinewBeacon beacon : minewBeacons) {
                // A reading needs both the MAC match and a decodable frame, so one ranging
                // callback adds at most one reading per matching beacon.
                float[] reading = beacon.getMacAddress().equals(macAddress) ? decode(beacon.getServiceData()) : null;
                if (reading != null) {
                    chartEntries.add(reading);
                    // A new formatter with Locale.US keeps the digits ASCII on any device locale.
                    // The time is when the callback ran, not when the beacon sent the frame.
                    chartLabels.add(new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date()));
                    chartView.invalidate();
                }
            }
        }

        @Override
        public void onUpdateBluetoothState(BluetoothState state) {
        }
    };

    /**
     * The same sensor frames TempActivity reads: type 1 has a signed whole part and a 1/256
     * fraction, type 0 tenths. Anything else gives null.
     */
    static float[] decode(String serviceData) {
        // Needs the prefix and at least 18 hex characters, so that every substring below, up to
        // index 18, exists.
        if (serviceData == null || !serviceData.startsWith("E1FFA1") || serviceData.length() < 18) {
            return null;
        }
        // Characters 6 and 7 hold the frame type in hex, so a frame starting "E1FFA101" is type 1.
        int frameType = Integer.parseInt(serviceData.substring(6, 8), 16);
        if (frameType == 1) {
            // Adding a Java byte keeps its sign, so a whole part of 0xFF gives -1, and a fraction
            // byte "80" adds 128/256 = 0.5. Humidity works the same way but unsigned: "32" and
            // "40" give 50 + 64/256 = 50.25.
            float temp = Tools.hexStringToByte(serviceData)[5] + Integer.parseInt(serviceData.substring(12, 14), 16) / 256F;
            float humidity = Integer.parseInt(serviceData.substring(14, 16), 16) + Integer.parseInt(serviceData.substring(16, 18), 16) / 256F;
            return new float[]{temp, humidity};
        }
        // Type 0 must be exactly 34 characters. Its last 8 characters become bytes, and each pair,
        // padded with two zero bytes, goes through DeviceAdapter.byteArrayToInt and is divided by
        // 10.
        if (frameType == 0 && serviceData.length() == 34) {
            byte[] bytes = Tools.hexStringToByte(serviceData.substring(26, 34));
            return new float[]{DeviceAdapter.byteArrayToInt(new byte[]{bytes[0], bytes[1], 0, 0}, 0) / 10.0f,
                    DeviceAdapter.byteArrayToInt(new byte[]{bytes[2], bytes[3], 0, 0}, 0) / 10.0f};
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        macAddress = getIntent().getStringExtra("mac");
        chartView = new ChartView(this);
        setContentView(chartView);
        beaconManager = MinewBeaconManager.getInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        beaconManager.setMinewbeaconManagerListener(beaconListener);
        beaconManager.startScan();
    }

    @Override
    protected void onPause() {
        super.onPause();
        beaconManager.stopScan();
    }

    /**
     * Both series on one scale from their lowest to their highest value, oldest reading on the
     * left, with the first and last times under the plot.
     */
    static class ChartView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ChartView(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            paint.setTextSize(28);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The margins leave room for the value labels on the left and the time labels under
            // the axis.
            float left = 60, top = 40, right = getWidth() - 20, bottom = getHeight() - 60;
            paint.setColor(Color.DKGRAY);
            canvas.drawLine(left, bottom, right, bottom, paint);
            canvas.drawLine(left, top, left, bottom, paint);
            if (chartEntries.isEmpty()) {
                return;
            }
            float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
            for (float[] entry : chartEntries) {
                for (float value : entry) {
                    min = Math.min(min, value);
                    max = Math.max(max, value);
                }
            }
            // The scale spans both series together. It is at least 1, so equal readings such as
            // all 21.0 do not divide by zero; they plot along the bottom.
            float span = Math.max(max - min, 1f);
            // Points are spread evenly across the width: 5 entries over 500 pixels are 125 apart.
            // A single entry gets step 0 and sits on the left axis.
            float step = chartEntries.size() > 1 ? (right - left) / (chartEntries.size() - 1) : 0;
            int[] colors = {Color.RED, Color.BLUE};
            paint.setStrokeWidth(4);
            for (int series = 0; series < 2; series++) {
                paint.setColor(colors[series]);
                for (int i = 0; i < chartEntries.size(); i++) {
                    float x = left + i * step;
                    // Example: with min 20 and max 60, a value of 40 lands halfway between bottom
                    // and top.
                    float y = bottom - (chartEntries.get(i)[series] - min) / span * (bottom - top);
                    canvas.drawCircle(x, y, 5, paint);
                    if (i > 0) {
                        // Each segment joins the previous point, recomputed with the same formula,
                        // to this one.
                        canvas.drawLine(left + (i - 1) * step, bottom - (chartEntries.get(i - 1)[series] - min) / span * (bottom - top), x, y, paint);
                    }
                }
            }
            paint.setColor(Color.DKGRAY);
            canvas.drawText(String.format(Locale.US, "%.1f", max), 4, top + 10, paint);
            canvas.drawText(String.format(Locale.US, "%.1f", min), 4, bottom, paint);
            canvas.drawText(chartLabels.get(0), left, bottom + 40, paint);
            // Placed 120 pixels in from the right edge, but never left of the axis on a narrow
            // view.
            canvas.drawText(chartLabels.get(chartLabels.size() - 1), Math.max(left, right - 120), bottom + 40, paint);
        }
    }
}
