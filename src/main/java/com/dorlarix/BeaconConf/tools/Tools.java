package com.dorlarix.BeaconConf.tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hex conversions and scan-record decoding shared by the lists.
 */
public class Tools {

    /**
     * Two hex digits per byte, e.g. "E1FF" gives {0xE1, 0xFF}.
     */
    public static byte[] hexStringToByte(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static String bytesToHexString(byte[] bytes, int from, int to) {
        StringBuilder builder = new StringBuilder();
        for (int i = from; i < to; i++) {
            builder.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return builder.toString();
    }

    /**
     * A UUID without dashes: exactly 32 hex digits.
     */
    public static boolean checkUuid(String uuid) {
        return uuid != null && uuid.matches("[0-9A-Fa-f]{32}");
    }

    /**
     * "advData" is the whole record as upper-case hex. "serviceData" is the first 16-bit service
     * data element (type 0x16), its UUID bytes first as sent, e.g. "E1FFA101...", or "" when the
     * record has none.
     */
    public static JSONObject decodeAdvData(byte[] scanRecord) {
        JSONObject result = new JSONObject();
        String serviceData = "";
        int index = 0;
        while (index < scanRecord.length && scanRecord[index] != 0) {
            int length = scanRecord[index] & 0xFF;
            if (index + length >= scanRecord.length) {
                break;
            }
            if (scanRecord[index + 1] == 0x16 && serviceData.isEmpty()) {
                serviceData = bytesToHexString(scanRecord, index + 2, index + 1 + length);
            }
            index += length + 1;
        }
        addProperty(result, "advData", bytesToHexString(scanRecord, 0, scanRecord.length));
        addProperty(result, "serviceData", serviceData);
        return result;
    }

    public static void addProperty(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            LogUtils.e(e.getMessage());
        }
    }
}
