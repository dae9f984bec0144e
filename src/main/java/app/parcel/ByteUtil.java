/*
 * A static helper, never instantiated, that encodes strings as UTF-8 bytes.
 */
package app.parcel;

import java.nio.charset.StandardCharsets;

final class ByteUtil {
    private ByteUtil() {
    }

    /** The UTF-8 bytes of the string. */
    static byte[] toBytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
