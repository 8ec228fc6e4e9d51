package bleutil;

import java.util.UUID;

/**
 * The beacon's GATT layout, the SDK's own choice.
 * <p>
 * Configuration service FFF0. Each setting has a characteristic that answers reads with its
 * current value and keeps writes until the restart write applies them:
 * UUID FFF1 (16 bytes), major FFF2 and minor FFF3 (2 bytes each), calibration FFF4 (1 signed byte,
 * the measured power), interval FFF5 (2 bytes, in 100 ms steps), tx power FFF6 (2 bytes, the
 * level), name FFF7 (text), device id FFF8 (4 bytes, or 6 on "Complet" firmware with the id in
 * the last four), mode FFF9 (2 bytes), password FFFA (write only, 8 characters of text).
 * Restart FFFB takes the current password as text: the right one applies the kept writes and the
 * beacon drops the link to restart; a wrong one fails the write. Power off FFFC takes a single
 * zero byte (firmware 1.0.0.5 and older) or the password as text; a read of it then answers 1
 * when the beacon accepted and is shutting down, 0 otherwise. A beacon that cannot power off has
 * no FFFC.
 * <p>
 * Besides it, the standard device information (180A) and battery (180F) services.
 */
public final class BleUuids {
    public static final UUID SERVICE = uuid16(0xFFF0);
    public static final UUID UUID_CHAR = uuid16(0xFFF1);
    public static final UUID MAJOR_CHAR = uuid16(0xFFF2);
    public static final UUID MINOR_CHAR = uuid16(0xFFF3);
    public static final UUID CALIBRATION_CHAR = uuid16(0xFFF4);
    public static final UUID INTERVAL_CHAR = uuid16(0xFFF5);
    public static final UUID TX_POWER_CHAR = uuid16(0xFFF6);
    public static final UUID NAME_CHAR = uuid16(0xFFF7);
    public static final UUID DEVICE_ID_CHAR = uuid16(0xFFF8);
    public static final UUID MODE_CHAR = uuid16(0xFFF9);
    public static final UUID PASSWORD_CHAR = uuid16(0xFFFA);
    public static final UUID RESTART_CHAR = uuid16(0xFFFB);
    public static final UUID POWER_OFF_CHAR = uuid16(0xFFFC);

    public static final UUID DEVICE_INFO_SERVICE = uuid16(0x180A);
    public static final UUID SYSTEM_ID_CHAR = uuid16(0x2A23);
    public static final UUID MODEL_CHAR = uuid16(0x2A24);
    public static final UUID FIRMWARE_CHAR = uuid16(0x2A26);
    public static final UUID MANUFACTURER_CHAR = uuid16(0x2A29);
    public static final UUID CERT_DATA_CHAR = uuid16(0x2A2A);

    public static final UUID BATTERY_SERVICE = uuid16(0x180F);
    public static final UUID BATTERY_CHAR = uuid16(0x2A19);

    private BleUuids() {
    }

    private static UUID uuid16(int shortUuid) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", shortUuid));
    }
}
