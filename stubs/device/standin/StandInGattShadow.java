// Part of the beacon stand-in (a device, not rebuilt): the GATT link to a stand-in beacon under
// Robolectric. A connection reaches the beacon with the device's address, or fails; reads and
// writes go to the beacon and answer later on the main looper, as a radio link would.
package standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

@Implements(BluetoothGatt.class)
public class StandInGattShadow extends ShadowBluetoothGatt {
    /** What a failed connection attempt reports. */
    private static final int GATT_ERROR = 133;
    private static final int TERMINATED_BY_PEER = 19;

    @RealObject
    private BluetoothGatt gatt;
    private StandInBeacon beacon;
    private boolean linked;
    private boolean closed;

    private static void later(Runnable runnable) {
        // Every answer comes after a fixed 50 ms on the main looper. Android delivers
        // BluetoothGattCallback calls on a binder thread unless a handler was given, after however
        // long the radio takes.
        new Handler(Looper.getMainLooper()).postDelayed(runnable, 50);
    }

    @Override
    public void setGattCallback(BluetoothGattCallback callback) {
        super.setGattCallback(callback);
        beacon = StandInHost.find(gatt.getDevice().getAddress());
        later(() -> {
            if (closed) {
                return;
            }
            if (beacon == null || !beacon.advertising) {
                callback.onConnectionStateChange(gatt, GATT_ERROR, BluetoothProfile.STATE_DISCONNECTED);
                return;
            }
            linked = true;
            for (BluetoothGattService service : beacon.services()) {
                addDiscoverableService(service);
            }
            callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        });
    }

    @Implementation
    @Override
    protected boolean discoverServices() {
        if (!linked) {
            return false;
        }
        later(() -> {
            if (linked && !closed) {
                super.discoverServices();
            }
        });
        return true;
    }

    @Implementation
    @Override
    protected boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (!linked) {
            return false;
        }
        later(() -> {
            if (!linked || closed) {
                return;
            }
            characteristic.setValue(beacon.read(characteristic.getUuid()));
            readIncomingCharacteristic(characteristic);
            dropIfEnded();
        });
        return true;
    }

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (!linked) {
            return false;
        }
        byte[] value = characteristic.getValue().clone();
        later(() -> {
            if (!linked || closed) {
                return;
            }
            int status = beacon.write(characteristic.getUuid(), value);
            getGattCallback().onCharacteristicWrite(gatt, characteristic, status);
            dropIfEnded();
        });
        return true;
    }

    /** After a restart or power off the beacon ends the link. */
    private void dropIfEnded() {
        if (!beacon.dropAfter) {
            return;
        }
        beacon.dropAfter = false;
        later(() -> {
            linked = false;
            if (!closed) {
                getGattCallback().onConnectionStateChange(gatt, TERMINATED_BY_PEER, BluetoothProfile.STATE_DISCONNECTED);
            }
        });
    }

    @Implementation
    @Override
    protected void disconnect() {
        linked = false;
        later(() -> {
            if (!closed) {
                getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
            }
        });
    }

    @Implementation
    @Override
    protected void close() {
        super.close();
        linked = false;
        closed = true;
    }
}
