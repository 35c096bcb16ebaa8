/*
 * Holds message rows of String fields and reuses ResponseData's static helpers to build rows,
 * encode them and decode them, so both classes share one wire layout. A packet you build gets its
 * fields through put and leaves through encode. A received packet is unpacked by decode and then
 * read with a cursor: moveToFirst, GetFieldValueStr, then moveToNext until it returns false.
 */
package obnonia.qlmobile.protocol;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The body of the trade-server messages whose values are all Strings (main codes 41 and 3):
 * rows of numbered String fields, in ResponseData's wire layout.
 */
public class LargeRequestPacket {
    private final List<Map<Integer, Object>> rows = new ArrayList<Map<Integer, Object>>();
    /** The received body until decode() unpacks it into rows. */
    private byte[] body;
    private int current;

    public LargeRequestPacket() {
    }

    /** A received body, unpacked by decode(). */
    public LargeRequestPacket(byte[] body) {
        this.body = body;
    }

    public void put(int field, String value) {
        // Always writes into the last row, creating the first one when the list is empty, so a
        // packet built this way has one row.
        ResponseData.lastRow(rows).put(field, value);
    }

    /** Unpacks a received body into rows; does nothing once done. */
    public void decode() {
        if (body != null) {
            rows.addAll(ResponseData.decodeRows(body));
            body = null;
        }
    }

    public byte[] encode() {
        return ResponseData.encodeRows(rows);
    }

    public void moveToFirst() {
        current = 0;
    }

    /** Moves to the next row; false when there is none. */
    public boolean moveToNext() {
        return ++current < rows.size();
    }

    /** The field of the current row as text, "" when the row or the field is absent. */
    public String GetFieldValueStr(int field) {
        Object value = current < rows.size() ? rows.get(current).get(field) : null;
        return value == null ? "" : String.valueOf(value);
    }
}
