/*
 * Scans for Bluetooth LE devices matching either of two filters and forwards each result's device,
 * signal strength and raw advertisement bytes to one ScanResultListener. A single process-wide
 * instance holds the filters, and startScan sets its settings and listener. From API 26 the system
 * delivers results by broadcast to OreoPendingReceiver, which calls handleScanResult or
 * handleBatchResults here; earlier, scanCallback receives them directly. stopScan picks the same
 * path by API level so the system can match the scan it stops.
 */
package com.melrelix.beaconset.scanner;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.ParcelUuid;
import android.util.Log;

import listener.ScanResultListener;

import java.util.ArrayList;
import java.util.List;

public class OreoScanner {

    /**
     * Used only for its class, which is the broadcast target of the PendingIntent.
     */
    private final OreoPendingReceiver pendingReceiver = new OreoPendingReceiver();

    /**
     * Null until the first startScan; OreoPendingReceiver reads it to choose batch or single
     * delivery.
     */
    private ScanSettings scanSettings;

    /**
     * A device is reported when it matches any one of these filters.
     */
    private List filters = new ArrayList();


    /**
     * Replaced on each startScan; while null, results are received but dropped.
     */
    private ScanResultListener resultListener = null;

    private final ScanCallback scanCallback = new ScanCallback() {

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (resultListener != null) {
                resultListener.onLeScan(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            for (ScanResult result : results) {
               if (resultListener != null) {
                    resultListener.onLeScan(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
                }
            }
        }

        @Override
        public void onScanFailed(int errorCode) {

        }
    };

    void handleScanError(int error) {
            }

    void handleScanResult(int callbackType, ScanResult result) {
        if (resultListener != null) {
            resultListener.onLeScan(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
        }
    }

    void handleBatchResults(List<ScanResult> list) {
        if (resultListener != null) {
            for (ScanResult result:list
                 ) {

                resultListener.onLeScan(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
            }
        }
    }

    /**
     * volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile OreoScanner instance;

    public static OreoScanner getInstance() {
        if (instance == null) {
            synchronized (OreoScanner.class) {
                if (instance == null) {
                    instance = new OreoScanner();
                }
            }
        }
        return instance;
    }

    private OreoScanner() {
        Log.e("OreoScanner", "OreoScanner Create");
        filters.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("0000fff2-0000-1000-8000-00805f9b34fb")).build());
        filters.add(new ScanFilter.Builder().setManufacturerData(76, new byte[]{}).build());

    }

    /**
     * From API 26 results go to OreoPendingReceiver through a PendingIntent, before that to
     * scanCallback. Both use the two filters and low-latency settings with no report delay.
     */
    public void startScan(Context context, ScanResultListener listener) {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        // getBluetoothLeScanner returns null while Bluetooth is off; then nothing starts and the
        // previous listener and settings stay.
        if (scanner == null) {
            return;
        }
        resultListener = listener;
        // No report delay is set, so it stays 0 and OreoPendingReceiver delivers results one at a
        // time.
        scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            scanner.startScan(filters, scanSettings, pendingIntent(context));
        } else {
            scanner.startScan(filters, scanSettings, scanCallback);
        }
    }

    public void stopScan(Context context) {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            scanner.stopScan(pendingIntent(context));
        } else {
            scanner.stopScan(scanCallback);
        }
    }

    /**
     * Request code 0 and FLAG_UPDATE_CURRENT make every call return a matching PendingIntent for
     * the same receiver, which is how stopScan cancels the scan that startScan began.
     */
    private PendingIntent pendingIntent(Context context) {
        Intent intent = new Intent(context, pendingReceiver.getClass());
        // Mutable, so that the system can add the results to it.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    public ScanSettings getScanSettings() {
        return this.scanSettings;
    }
}
