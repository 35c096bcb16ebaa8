/*
 * Builds and reads trade-server message bodies. Outgoing bodies gather fields with the put
 * overloads, which all land in one row, and encode them through encodeRows. Incoming bodies stay
 * raw until decode hands them to decodeRows; after that, getString, getInt and getLong read the
 * row chosen by first or moveTo. LargeRequestPacket calls the same static lastRow, encodeRows and
 * decodeRows on its own row list.
 */
package obnonia.qlmobile.protocol;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import obnonia.qlmobile.net.ByteCodec;

/**
 * The body of a trade-server message: rows of numbered fields, each value an int, a long, a
 * String or bytes. A request is one row; a reply may hold any number of rows.
 *
 * Wire layout (net.ByteCodec, little-endian): short row count; per row a short field count,
 * then per field a short field number, a type byte (1 int, 2 long, 3 String in UTF-8,
 * 4 bytes) and the value; a String or bytes value is a short length and that many bytes.
 */
public class ResponseData {
    /**
     * Type bytes on the wire. decodeRows reads any type other than TYPE_INT and TYPE_LONG as
     * length-prefixed, giving bytes for TYPE_BYTES and a String for every other type.
     */
    static final int TYPE_INT = 1;
    static final int TYPE_LONG = 2;
    static final int TYPE_STRING = 3;
    static final int TYPE_BYTES = 4;

    private final List<Map<Integer, Object>> rows = new ArrayList<Map<Integer, Object>>();
    /** The received body until decode() unpacks it into rows. */
    private byte[] body;
    /** The row that getString reads: the first until moved. */
    private int current;

    public ResponseData() {
    }

    /** A received body, unpacked by decode(). */
    public ResponseData(byte[] body) {
        this.body = body;
    }

    public void put(int field, String value) {
        lastRow(rows).put(field, value);
    }

    public void put(int field, int value) {
        lastRow(rows).put(field, value);
    }

    public void put(int field, long value) {
        lastRow(rows).put(field, value);
    }

    public void put(int field, byte[] value) {
        lastRow(rows).put(field, value);
    }

    /** Unpacks a received body into rows; does nothing once done. */
    public void decode() {
        if (body != null) {
            rows.addAll(decodeRows(body));
            // Clearing body makes a second decode do nothing, so rows are never added twice.
            body = null;
        }
    }

    public byte[] encode() {
        return encodeRows(rows);
    }

    /** The field of the current row as text, "" when the row or the field is absent. */
    public String getString(int field) {
        Object value = current < rows.size() ? rows.get(current).get(field) : null;
        return value == null ? "" : String.valueOf(value);
    }

    /** The field of the current row as a number, 0 when absent or not a number. */
    public int getInt(int field) {
        return (int) getLong(field);
    }

    public long getLong(int field) {
        try {
            // Reads the field through its text, so an int, long or String field holding 42 all
            // give 42. " 42 " is trimmed first; "4.5" or an absent field gives 0.
            return Long.parseLong(getString(field).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getRowCount() {
        return rows.size();
    }

    /** Makes the first row current. */
    public void first() {
        current = 0;
    }

    public void moveTo(int row) {
        // Any row number is kept as given; a row at or past getRowCount() makes getString return
        // "" and the numeric getters return 0.
        current = row;
    }

    static Map<Integer, Object> lastRow(List<Map<Integer, Object>> rows) {
        // The first put on an empty list creates the row, and every later put goes into that last
        // row. The LinkedHashMap keeps fields in put order, which is the order they are encoded
        // in.
        if (rows.isEmpty()) {
            rows.add(new LinkedHashMap<Integer, Object>());
        }
        return rows.get(rows.size() - 1);
    }

    static byte[] encodeRows(List<Map<Integer, Object>> rows) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Example: one row {1: "ab"} encodes to 11 bytes: 01 00 row count, 01 00 field count, 01
        // 00 field number, 03 type, 02 00 length, 61 62 UTF-8 text.
        writeShort(out, rows.size());
        for (Map<Integer, Object> row : rows) {
            writeShort(out, row.size());
            for (Map.Entry<Integer, Object> field : row.entrySet()) {
                writeShort(out, field.getKey());
                Object value = field.getValue();
                // put only stores ints, longs, Strings and bytes, so the last branch receives a
                // String or null. Ints and longs are fixed-width with no length; Strings and bytes
                // are preceded by a short length.
                byte[] b;
                if (value instanceof Integer) {
                    out.write(TYPE_INT);
                    b = new byte[4];
                    ByteCodec.writeInt(b, 0, (Integer) value);
                } else if (value instanceof Long) {
                    out.write(TYPE_LONG);
                    b = new byte[8];
                    ByteCodec.writeLong(b, 0, (Long) value);
                } else if (value instanceof byte[]) {
                    out.write(TYPE_BYTES);
                    b = (byte[]) value;
                    writeShort(out, b.length);
                } else {
                    // a null String goes out empty
                    out.write(TYPE_STRING);
                    b = value == null ? new byte[0] : ((String) value).getBytes(StandardCharsets.UTF_8);
                    writeShort(out, b.length);
                }
                out.write(b, 0, b.length);
            }
        }
        return out.toByteArray();
    }

    static List<Map<Integer, Object>> decodeRows(byte[] src) {
        List<Map<Integer, Object>> result = new ArrayList<Map<Integer, Object>>();
        int at = 0;
        // Masking with 0xffff reads the signed short as 0 to 65535, so a count or length above
        // 32767 doesn't come out negative.
        int rowCount = ByteCodec.readShort(src, at) & 0xffff;
        at += 2;
        for (int r = 0; r < rowCount; r++) {
            Map<Integer, Object> row = new LinkedHashMap<Integer, Object>();
            int fieldCount = ByteCodec.readShort(src, at) & 0xffff;
            at += 2;
            for (int f = 0; f < fieldCount; f++) {
                int field = ByteCodec.readShort(src, at) & 0xffff;
                // The type byte sits right after the two-byte field number, and at then skips both
                // to reach the value.
                int type = ByteCodec.readByte(src, at + 2);
                at += 3;
                if (type == TYPE_INT) {
                    row.put(field, ByteCodec.readInt(src, at));
                    at += 4;
                } else if (type == TYPE_LONG) {
                    row.put(field, ByteCodec.readLong(src, at));
                    at += 8;
                } else {
                    int n = ByteCodec.readShort(src, at) & 0xffff;
                    byte[] b = new byte[n];
                    ByteCodec.readBytes(src, at + 2, b, 0, n);
                    at += 2 + n;
                    row.put(field, type == TYPE_BYTES ? b : new String(b, StandardCharsets.UTF_8));
                }
            }
            result.add(row);
        }
        return result;
    }

    private static void writeShort(ByteArrayOutputStream out, int v) {
        byte[] b = new byte[2];
        ByteCodec.writeShort(b, 0, (short) v);
        out.write(b, 0, 2);
    }
}
