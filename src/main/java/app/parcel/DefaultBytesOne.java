/*
 * Byte holder whose default bytes come from ByteUtil.toBytes on a fixed string.
 */
package app.parcel;

final class DefaultBytesOne extends ByteArrayHolder {
    DefaultBytesOne(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] getDefaultBytes() {
        return ByteUtil.toBytes("");
    }
}
