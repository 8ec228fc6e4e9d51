/*
 * Receives the broadcasts for a Bluetooth LE scan started with a PendingIntent and passes their
 * contents to the OreoScanner singleton. An intent carries either a result list or an error code;
 * with a list, the scanner's report delay decides between batch and single delivery.
 */
package com.melrelix.beaconset.scanner;

import android.annotation.TargetApi;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

@TargetApi(26)
public class OreoPendingReceiver extends BroadcastReceiver {

    private static String logTag = "OreoPendingReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(logTag,"beaconset OreoPendingReceiver onReceive="+intent.getIntExtra("number",0));
        if (context == null) {
            return;
        }
        try {
            final OreoScanner scanner = OreoScanner.getInstance();
            if (scanner == null) {
                return;
            }
            final List<ScanResult> list = intent.getParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT);
            if (list != null) {
                final ScanSettings settings = scanner.getScanSettings();
                // scanSettings is set only by startScan, so a broadcast reaching an instance on
                // which startScan has not run is dropped here.
                if (settings == null) {
                    return;
                }
                // startScan sets no report delay, so this is 0 with its settings and only the
                // first result of each broadcast is passed on.
                if (settings.getReportDelayMillis() > 0) {
                    scanner.handleBatchResults(list);
                } else {
                    if (!list.isEmpty()) {
                        final int callbackType = intent.getIntExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, 1);
                        scanner.handleScanResult(callbackType, list.get(0));
                    }
                }
            } else {
                final int error = intent.getIntExtra(BluetoothLeScanner.EXTRA_ERROR_CODE, 0);
                if (error != 0) {
                    scanner.handleScanError(error);
                }
            }
        }catch (Exception e){
            // Any exception while handling, including one thrown by the listener, is logged and
            // kept from leaving onReceive.
            Log.e(logTag, "OreoPendingReceiver error", e);
        }
    }
}
