package com.dorlarix.BeaconConf.tools;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

import bleutil.ByteCodec;

/**
 * Hex conversions and scan-record decoding shared by the lists.
 */
public class Tools {

    /**
     * Two hex digits per byte, e.g. "E1FF" gives {0xE1, 0xFF}.
     */
    public static byte[] hexStringToByte(String hex) {
        return ByteCodec.hexToBytes(hex);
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
                serviceData = ByteCodec.bytesToHex(Arrays.copyOfRange(scanRecord, index + 2, index + 1 + length));
            }
            index += length + 1;
        }
        addProperty(result, "advData", ByteCodec.bytesToHex(scanRecord));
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
