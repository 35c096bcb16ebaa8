/*
 * Static helpers that read and write bytes, shorts, ints and longs at a given offset of a byte
 * array, lowest byte first. PacketSender and global_net_class build and read packet headers and
 * fields with them. Only Java's own array bounds checks apply.
 */
package obnonia.qlmobile.net;

/**
 * Fixed-offset little-endian byte layout, shared by the app's files and its network packets.
 */
public class ByteCodec {

    public static void writeBytes(byte[] dst, int at, byte[] src, int from, int n) {
        System.arraycopy(src, from, dst, at, n);
    }

    public static void readBytes(byte[] src, int at, byte[] dst, int to, int n) {
        System.arraycopy(src, at, dst, to, n);
    }

    public static void writeShort(byte[] dst, int at, short v) {
        // writeShort(dst, 0, (short) 0x1234) stores 0x34 and then 0x12.
        dst[at] = (byte) v;
        dst[at + 1] = (byte) (v >> 8);
    }

    public static void writeInt(byte[] dst, int at, int v) {
        for (int i = 0; i < 4; i++) {
            dst[at + i] = (byte) (v >> (8 * i));
        }
    }

    public static void writeLong(byte[] dst, int at, long v) {
        for (int i = 0; i < 8; i++) {
            dst[at + i] = (byte) (v >> (8 * i));
        }
    }

    public static byte readByte(byte[] src, int at) {
        return src[at];
    }

    public static short readShort(byte[] src, int at) {
        // Only the low byte is masked, so the high byte carries the sign: bytes FF 7F give 0x7FFF,
        // and bytes 00 80 give -32768.
        return (short) ((src[at] & 0xff) | (src[at + 1] << 8));
    }

    public static char readChar(byte[] src, int at) {
        return (char) readShort(src, at);
    }

    public static int readInt(byte[] src, int at) {
        int v = 0;
        for (int i = 3; i >= 0; i--) {
            // Builds the value from the highest byte down: bytes 01 02 00 00 give 0x0201 = 513.
            v = (v << 8) | (src[at + i] & 0xff);
        }
        return v;
    }

    public static long readLong(byte[] src, int at) {
        long v = 0;
        for (int i = 7; i >= 0; i--) {
            v = (v << 8) | (src[at + i] & 0xff);
        }
        return v;
    }
}
