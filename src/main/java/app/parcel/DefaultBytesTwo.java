/*
 * Byte holder whose default bytes come from ByteUtil.toBytes on a fixed string.
 */
package app.parcel;

final class DefaultBytesTwo extends ByteArrayHolder {
    DefaultBytesTwo(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] getDefaultBytes() {
        return ByteUtil.toBytes("");
    }
}
