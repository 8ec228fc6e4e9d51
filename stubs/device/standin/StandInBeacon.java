// Stand-in for a real beacon (a device, not rebuilt): it advertises the SDK's frames, serves its
// settings over GATT, keeps writes until the restart write with its password applies them, and
// powers off on request. It holds no app logic.
package standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import bleutil.BleUuids;
import bleutil.ByteCodec;

public class StandInBeacon {
    public enum Kind { CONFIGURABLE, SENSOR_FRAME_1, SENSOR_FRAME_0, PLAIN_IBEACON }

    public final String mac;
    public final Kind kind;
    public String name;
    /**
     * The RSSI stays fixed at the value set, whereas a real radio reading varies from packet to
     * packet.
     */
    public int rssi = -65;
    public String uuid = "E2C56DB5DFFB48D2B060D0F5A71096E0";
    public int major = 10;
    public int minor = 20;
    public int calibration = -59;
    public int interval = 5;
    public int txPower = 3;
    public int deviceId = 1001;
    public int mode = 0;
    public String password = "minew123";
    public int battery = 95;
    public int batteryMillivolts = 3000;
    public int deviceType = 1;
    public String firmware = "1.0.1.0";
    public String model = "nRF52832";
    public boolean canPowerOff = true;
    /** Sensor readings: temperature and humidity. */
    public float temperature = 25.5f;
    public float humidity = 50.25f;
    public boolean advertising = true;

    private final Map<UUID, byte[]> pending = new HashMap<>();
    private Boolean powerOffAnswer;
    /** Set when the last write or read ends the link (restart or power off). */
    boolean dropAfter;

    public StandInBeacon(String mac, Kind kind, String name) {
        this.mac = mac;
        this.kind = kind;
        this.name = name;
    }

    /** Flags, the iBeacon element, the kind's service data and the name. */
    public byte[] advertisement() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        element(out, 0x01, new byte[]{6});
        ByteBuffer ibeacon = ByteBuffer.allocate(25).put(new byte[]{0x4C, 0, 2, 0x15}).put(hex(uuid))
                .putShort((short) major).putShort((short) minor).put((byte) calibration);
        element(out, 0xFF, ibeacon.array());
        switch (kind) {
            case CONFIGURABLE:
                element(out, 0x16, new byte[]{(byte) 0xF0, (byte) 0xFF, (byte) battery,
                        (byte) (batteryMillivolts >> 8), (byte) batteryMillivolts, (byte) deviceType});
                break;
            case SENSOR_FRAME_1:
                // Temperature whole and fraction, then humidity whole and fraction.
                int tempWhole = (int) Math.floor(temperature);
                element(out, 0x16, new byte[]{(byte) 0xE1, (byte) 0xFF, (byte) 0xA1, 1, (byte) battery, (byte) tempWhole,
                        (byte) Math.round((temperature - tempWhole) * 256), (byte) humidity,
                        (byte) Math.round((humidity - (int) humidity) * 256)});
                break;
            case SENSOR_FRAME_0:
                ByteBuffer frame = ByteBuffer.allocate(17).put(new byte[]{(byte) 0xE1, (byte) 0xFF, (byte) 0xA1, 0,
                        (byte) battery, 0, 0, 0, 0}).putShort((short) major).putShort((short) minor)
                        .putShort((short) Math.round(temperature * 10)).putShort((short) Math.round(humidity * 10));
                element(out, 0x16, frame.array());
                break;
            default:
                break;
        }
        element(out, 0x09, name.getBytes(StandardCharsets.UTF_8));
        // Every element goes into one record with no size limit. A legacy advertising packet holds
        // at most 31 bytes, and this record is already 30 (flags 3 + iBeacon 27) before the kind's
        // service data and the name.
        return out.toByteArray();
    }

    private static void element(ByteArrayOutputStream out, int type, byte[] data) {
        out.write(data.length + 1);
        out.write(type);
        out.write(data, 0, data.length);
    }

    /** The configuration, device information and battery services; power off only if it can. */
    List<BluetoothGattService> services() {
        List<BluetoothGattService> services = new ArrayList<>();
        BluetoothGattService config = new BluetoothGattService(BleUuids.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID uuid : new UUID[]{BleUuids.UUID_CHAR, BleUuids.MAJOR_CHAR, BleUuids.MINOR_CHAR, BleUuids.CALIBRATION_CHAR,
                BleUuids.INTERVAL_CHAR, BleUuids.TX_POWER_CHAR, BleUuids.NAME_CHAR, BleUuids.DEVICE_ID_CHAR,
                BleUuids.MODE_CHAR, BleUuids.PASSWORD_CHAR, BleUuids.RESTART_CHAR}) {
            config.addCharacteristic(characteristic(uuid));
        }
        if (canPowerOff) {
            config.addCharacteristic(characteristic(BleUuids.POWER_OFF_CHAR));
        }
        services.add(config);
        BluetoothGattService info = new BluetoothGattService(BleUuids.DEVICE_INFO_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID uuid : new UUID[]{BleUuids.MANUFACTURER_CHAR, BleUuids.MODEL_CHAR, BleUuids.FIRMWARE_CHAR,
                BleUuids.SYSTEM_ID_CHAR, BleUuids.CERT_DATA_CHAR}) {
            info.addCharacteristic(characteristic(uuid));
        }
        services.add(info);
        BluetoothGattService battery = new BluetoothGattService(BleUuids.BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        battery.addCharacteristic(characteristic(BleUuids.BATTERY_CHAR));
        services.add(battery);
        return services;
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid) {
        // Every characteristic is made readable and writable, including the device information and
        // battery level ones that the standard services define as read-only. Writes to those
        // succeed and wait in pending, where apply never uses them.
        return new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
    }

    /** The current value of a characteristic, as the beacon answers a read. */
    byte[] read(UUID uuid) {
        if (BleUuids.POWER_OFF_CHAR.equals(uuid)) {
            boolean accepted = Boolean.TRUE.equals(powerOffAnswer);
            powerOffAnswer = null;
            if (accepted) {
                powerOff();
            }
            return new byte[]{(byte) (accepted ? 1 : 0)};
        }
        if (BleUuids.UUID_CHAR.equals(uuid)) return hex(this.uuid);
        if (BleUuids.MAJOR_CHAR.equals(uuid)) return number(major, 2);
        if (BleUuids.MINOR_CHAR.equals(uuid)) return number(minor, 2);
        if (BleUuids.CALIBRATION_CHAR.equals(uuid)) return new byte[]{(byte) calibration};
        if (BleUuids.INTERVAL_CHAR.equals(uuid)) return number(interval, 2);
        if (BleUuids.TX_POWER_CHAR.equals(uuid)) return number(txPower, 2);
        if (BleUuids.NAME_CHAR.equals(uuid)) return name.getBytes(StandardCharsets.UTF_8);
        if (BleUuids.DEVICE_ID_CHAR.equals(uuid)) return number(deviceId, 4);
        if (BleUuids.MODE_CHAR.equals(uuid)) return number(mode, 2);
        if (BleUuids.MANUFACTURER_CHAR.equals(uuid)) return "Stand-in Beacons".getBytes(StandardCharsets.UTF_8);
        if (BleUuids.MODEL_CHAR.equals(uuid)) return model.getBytes(StandardCharsets.UTF_8);
        if (BleUuids.FIRMWARE_CHAR.equals(uuid)) return firmware.getBytes(StandardCharsets.UTF_8);
        if (BleUuids.SYSTEM_ID_CHAR.equals(uuid)) return hex(mac.replace(":", "") + "0000");
        if (BleUuids.CERT_DATA_CHAR.equals(uuid)) return new byte[]{(byte) 0xFE, 0x00};
        if (BleUuids.BATTERY_CHAR.equals(uuid)) return new byte[]{(byte) battery};
        return new byte[0];
    }

    /** Keeps a setting for the restart, or handles a restart or power-off write; returns the GATT status. */
    int write(UUID uuid, byte[] value) {
        String text = new String(value, StandardCharsets.UTF_8);
        if (BleUuids.RESTART_CHAR.equals(uuid)) {
            if (!text.equals(password)) {
                pending.clear();
                return BluetoothGatt.GATT_WRITE_NOT_PERMITTED;
            }
            apply();
            dropAfter = true;
            return BluetoothGatt.GATT_SUCCESS;
        }
        if (BleUuids.POWER_OFF_CHAR.equals(uuid)) {
            if (value.length == 1 && value[0] == 0) {
                if (Integer.parseInt(firmware.replace(".", "")) > 1005) {
                    return BluetoothGatt.GATT_WRITE_NOT_PERMITTED;
                }
                powerOff();
                return BluetoothGatt.GATT_SUCCESS;
            }
            powerOffAnswer = text.equals(password);
            return BluetoothGatt.GATT_SUCCESS;
        }
        pending.put(uuid, value.clone());
        return BluetoothGatt.GATT_SUCCESS;
    }

    private void powerOff() {
        advertising = false;
        dropAfter = true;
    }

    private void apply() {
        for (Map.Entry<UUID, byte[]> entry : pending.entrySet()) {
            UUID key = entry.getKey();
            byte[] value = entry.getValue();
            // A six-byte device id carries the id in its last four bytes.
            int number = (int) ByteCodec.toUnsigned(value.length > 4 ? Arrays.copyOfRange(value, value.length - 4, value.length) : value);
            if (BleUuids.UUID_CHAR.equals(key)) uuid = ByteCodec.bytesToHex(value);
            else if (BleUuids.MAJOR_CHAR.equals(key)) major = number;
            else if (BleUuids.MINOR_CHAR.equals(key)) minor = number;
            else if (BleUuids.CALIBRATION_CHAR.equals(key)) calibration = value[0];
            else if (BleUuids.INTERVAL_CHAR.equals(key)) interval = number;
            else if (BleUuids.TX_POWER_CHAR.equals(key)) txPower = number;
            else if (BleUuids.NAME_CHAR.equals(key)) name = new String(value, StandardCharsets.UTF_8);
            else if (BleUuids.DEVICE_ID_CHAR.equals(key)) deviceId = number;
            else if (BleUuids.MODE_CHAR.equals(key)) mode = number;
            else if (BleUuids.PASSWORD_CHAR.equals(key)) password = new String(value, StandardCharsets.UTF_8);
        }
        pending.clear();
    }

    private static byte[] number(long value, int length) {
        byte[] bytes = new byte[length];
        for (int i = length - 1; i >= 0; i--, value >>= 8) {
            bytes[i] = (byte) value;
        }
        return bytes;
    }

    private static byte[] hex(String hex) {
        return ByteCodec.hexToBytes(hex);
    }
}
