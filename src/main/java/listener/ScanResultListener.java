/*
 * Callback for one Bluetooth LE advertisement: the device, its signal strength and the raw record.
 */
package listener;

import android.bluetooth.BluetoothDevice;

public interface ScanResultListener {
    void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord);
}
