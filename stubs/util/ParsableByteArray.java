// Stand-in for the media library's ParsableByteArray, which no registry here serves: bytes read
// big-endian from a position up to a limit.
package util;

public final class ParsableByteArray {
    private byte[] data = new byte[0];
    private int position;
    private int limit;

    /** Reads data up to limit, from position 0. */
    public void reset(byte[] data, int limit) {
        this.data = data;
        this.limit = limit;
        this.position = 0;
    }

    /** Makes room for limit bytes, to be written through getData, from position 0. */
    public void reset(int limit) {
        reset(data.length < limit ? new byte[limit] : data, limit);
    }

    public byte[] getData() {
        return data;
    }

    public int getPosition() {
        return position;
    }

    /**
     * No range check, unlike the library, whose setPosition and skipBytes throw on a position
     * outside the array.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public int limit() {
        return limit;
    }

    public int bytesLeft() {
        return limit - position;
    }

    public void skipBytes(int count) {
        position += count;
    }

    public int peekUnsignedByte() {
        return data[position] & 0xFF;
    }

    public int readUnsignedByte() {
        return data[position++] & 0xFF;
    }

    public int readUnsignedShort() {
        return readUnsignedByte() << 8 | readUnsignedByte();
    }

    public int readUnsignedInt24() {
        return readUnsignedShort() << 8 | readUnsignedByte();
    }

    public void readBytes(byte[] buffer, int offset, int length) {
        System.arraycopy(data, position, buffer, offset, length);
        position += length;
    }
}
