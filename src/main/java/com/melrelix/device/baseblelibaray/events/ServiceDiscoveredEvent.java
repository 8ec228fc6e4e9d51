/*
 * Carries the end of service discovery; services are available from gatt only when status is
 * GATT_SUCCESS.
 */
package com.melrelix.device.baseblelibaray.events;

import android.bluetooth.BluetoothGatt;

public class ServiceDiscoveredEvent {
    public final BluetoothGatt gatt;
    public final int status;

    public ServiceDiscoveredEvent(BluetoothGatt gatt, int status) {
        this.gatt = gatt;
        this.status = status;
    }
}
