package bleutil;

import java.util.Arrays;

public final class ByteCodec {
    private ByteCodec() {
    }

    /**
     * Two hex digits per byte; the text must have an even length.
     */
    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }

    /**
     * The data of the first advertisement element of the given type (length, type, data; a zero
     * length ends the record), or null when the record has none.
     */
    public static byte[] adElement(byte[] record, int type) {
        for (int index = 0; index < record.length && record[index] != 0; index += (record[index] & 0xFF) + 1) {
            int length = record[index] & 0xFF;
            if (index + length >= record.length) {
                break;
            }
            if ((record[index + 1] & 0xFF) == type) {
                return Arrays.copyOfRange(record, index + 2, index + 1 + length);
            }
        }
        return null;
    }

    /**
     * Unsigned big-endian value of all the bytes.
     */
    public static long toUnsigned(byte[] bytes) {
        long value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }
}
