package com.dorlarix.BeaconConf.tools;

import org.json.JSONException;
import org.json.JSONObject;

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
        byte[] serviceData = ByteCodec.adElement(scanRecord, 0x16);
        addProperty(result, "advData", ByteCodec.bytesToHex(scanRecord));
        addProperty(result, "serviceData", serviceData == null ? "" : ByteCodec.bytesToHex(serviceData));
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
