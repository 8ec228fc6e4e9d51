package bleutil;

import java.nio.charset.StandardCharsets;

public final class TextCodec {
    private TextCodec() {
    }

    /**
     * Upper-case hex digits only: dashes, spaces and colons go, and an odd length gets a leading
     * zero. "e2c56db5-dffb" becomes "E2C56DB5DFFB".
     */
    public static String normalizeHex(String hex) {
        String digits = hex.replaceAll("[-:\\s]", "").toUpperCase();
        return digits.length() % 2 == 0 ? digits : "0" + digits;
    }

    /**
     * A decimal number as big-endian hex of the given byte length, e.g. ("5", 2) gives "0005".
     */
    public static String decimalToHex(String decimal, int byteLength) {
        long mask = byteLength >= 8 ? -1L : (1L << (8 * byteLength)) - 1;
        return String.format("%0" + (2 * byteLength) + "X", Long.parseLong(decimal.trim()) & mask);
    }

    /**
     * A decimal number as two bytes of hex, e.g. "1000" gives "03E8".
     */
    public static String shortToHex(String decimal) {
        return decimalToHex(decimal, 2);
    }

    /**
     * The text's bytes as hex, e.g. "AB" gives "4142".
     */
    public static String textToHex(String text) {
        return ByteCodec.bytesToHex(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A device id as four bytes of hex.
     */
    public static String deviceIdToHex(String deviceId) {
        return decimalToHex(deviceId, 4);
    }
}
