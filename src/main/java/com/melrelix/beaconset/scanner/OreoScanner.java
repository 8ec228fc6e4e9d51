package com.melrelix.beaconset.scanner;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.ParcelUuid;
import android.util.Log;

import listener.ScanResultListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide scanner that turns scan results into ScanResultListener.onLeScan calls with device,
 * RSSI and raw advertisement bytes. Results are dropped while no listener is set.
 */
public class OreoScanner {

    private final OreoPendingReceiver pendingReceiver = new OreoPendingReceiver();

    private ScanSettings scanSettings;

    private List filters = new ArrayList();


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

    /**
     * The listener is checked once, then every entry is forwarded in list order.
     */
    void handleBatchResults(List<ScanResult> list) {
        if (resultListener != null) {
            for (ScanResult result:list
                 ) {

                resultListener.onLeScan(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
            }
        }
    }

    private static volatile OreoScanner instance;

    /**
     * Double-checked locking. The volatile field makes other threads see a fully constructed
     * instance.
     */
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
        // Two filters: one on a service UUID, and one on manufacturer ID 76 whose empty data array
        // adds no byte constraint beyond the ID.
        filters.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("0000fff2-0000-1000-8000-00805f9b34fb")).build());
        filters.add(new ScanFilter.Builder().setManufacturerData(76, new byte[]{}).build());

    }

    /**
     * Null until settings are assigned. The pending receiver drops broadcasts while this is null.
     */
    public ScanSettings getScanSettings() {
        return this.scanSettings;
    }
}
