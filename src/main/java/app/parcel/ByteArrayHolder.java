/*
 * A base for types that wrap a byte array and name default bytes of their own.
 */
package app.parcel;

/**
 * Holds the bytes given to it; each subclass names its default bytes.
 */
abstract class ByteArrayHolder {
    private final byte[] bytes;

    ByteArrayHolder(byte[] bytes) {
        this.bytes = bytes;
    }

    protected abstract byte[] getDefaultBytes();
}
