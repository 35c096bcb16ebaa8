/*
 * Each sender method builds one Packet with a fixed main and sub type, appends the device header
 * and then its fields in a fixed order, and passes the finished bytes to global_net_class.send.
 * That call queues them for a background thread and returns at once. Fields carry no names, so the
 * server reads them only by position: reordering or inserting a field in any chain here breaks
 * that request. The class keeps no state, and replies arrive through the client's Handler, not
 * through these methods.
 */
package obnonia.qlmobile.net;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import obnonia.qlmobile.bean.ClientConfig;

/**
 * Builds the packets of the quote/login protocol and hands them to a global_net_class.
 *
 * A packet is: int length (of the whole packet), short main type, short sub type, then the
 * fields. Numbers are little-endian (ByteCodec); a string is a short byte count and its UTF-8
 * bytes. Main type 1 goes to the login server, 2 to the quote server. A reply has the request's
 * main and sub type, then short result (0 = accepted) and its fields; a refused request's only
 * field is the server's message. Logout and the self-stock upload get no reply.
 */
public class PacketSender {

    /**
     * 4-byte length plus two 2-byte types; a new Packet starts writing fields at this offset.
     */
    public static final int HEADER_SIZE = 8;

    public static final short MAIN_LOGIN = 1;
    public static final short MAIN_QUOTE = 2;

    /** Login (main 1) and user check (main 2). Reply: notice, rights, update url, update message. */
    public static final short SUB_LOGIN = 0;
    /** Self-stock upload (main 2). */
    public static final short SUB_UPLOAD_MYSTOCK = 1;
    /**
     * Quote request (main 2). Reply: short n, then per stock byte market, code, name, int lot, short
     * decimals, then int latest price, previous close, best bid and best ask with those decimals.
     */
    public static final short SUB_QUOTE = 2;
    /** Logout (main 1). */
    public static final short SUB_LOGOUT = 3;
    /** Guest login (main 1). Reply as for SUB_LOGIN. */
    public static final short SUB_GUEST_LOGIN = 7;
    /** SMS-verified login (main 2). */
    public static final short SUB_SMS_LOGIN = 20;

    public static void sendLogin(global_net_class client, ClientConfig.DeviceInfo device, String user, String password) {
        // With every string empty this packet is 42 bytes: 8 header, 30 device header (three
        // 2-byte empty strings and six ints), and 4 for the empty user and password.
        client.send(new Packet(MAIN_LOGIN, SUB_LOGIN).device(device).string(user).string(password).bytes());
    }

    public static void sendGuestLogin(global_net_class client, ClientConfig.DeviceInfo device, String user, String password) {
        client.send(new Packet(MAIN_LOGIN, SUB_GUEST_LOGIN).device(device).string(user).string(password).bytes());
    }

    public static void sendLogout(global_net_class client, ClientConfig.DeviceInfo device, String user, String extra) {
        // Same layout as login, with extra in the password's place.
        client.send(new Packet(MAIN_LOGIN, SUB_LOGOUT).device(device).string(user).string(extra).bytes());
    }

    public static void sendUserCheck(global_net_class client, ClientConfig.DeviceInfo device, String user, String password,
            String extra, String info, int flag, String tag) {
        // Uses sub 0 under main 2. global_net_class reads only the sub type of a reply, so it
        // handles this reply exactly like a login reply.
        client.send(new Packet(MAIN_QUOTE, SUB_LOGIN).device(device).string(user).string(password).string(extra)
                .string(info).integer(flag).string(tag).bytes());
    }

    public static void sendSmsLogin(global_net_class client, ClientConfig.DeviceInfo device, String phone, String password) {
        // Its accepted reply reaches the handler as what 100, arg1 20 and obj null, because only
        // subs 0 and 7 read a notice.
        client.send(new Packet(MAIN_QUOTE, SUB_SMS_LOGIN).device(device).string(phone).string(password).bytes());
    }

    public static void uploadMyStockList(global_net_class client, ClientConfig.DeviceInfo device, String user, int kind,
            int date, int time, String codes) {
        // The field order is user, kind, date, time, codes, with the three numbers as 4-byte ints.
        client.send(new Packet(MAIN_QUOTE, SUB_UPLOAD_MYSTOCK).device(device).string(user).integer(kind).integer(date)
                .integer(time).string(codes).bytes());
    }

    /**
     * Asks the quote server for the first n stocks' quotes (market and code of each).
     */
    public static void send(global_net_class client, ClientConfig.QuoteSubscription[] quotes, int n) {
        // The count is written as a short, so an n above 32767 goes out as a negative count;
        // quotes must hold at least n entries, or indexing throws.
        Packet packet = new Packet(MAIN_QUOTE, SUB_QUOTE).shortValue(n);
        for (int i = 0; i < n; i++) {
            packet.byteValue(quotes[i].market).string(quotes[i].code);
        }
        client.send(packet.bytes());
    }

    /** One packet being built: the header, then the fields in the order they are added. */
    public static final class Packet {
        /**
         * Starts at 256 bytes and grows on demand through room.
         */
        private byte[] buf = new byte[256];
        /**
         * Fields begin after the header; the length at offset 0 is written only by bytes().
         */
        private int len = HEADER_SIZE;

        public Packet(short main, short sub) {
            // The main type sits at offset 4 and the sub type at 6, leaving 0 to 3 for the length.
            ByteCodec.writeShort(buf, 4, main);
            ByteCodec.writeShort(buf, 6, sub);
        }

        private void room(int n) {
            if (len + n > buf.length) {
                // Grows to double the size or to the exact need, whichever is larger: at len 252,
                // a 100-byte string needs 352, so the buffer grows from 256 to 512.
                buf = Arrays.copyOf(buf, Math.max(buf.length * 2, len + n));
            }
        }

        public Packet byteValue(byte v) {
            room(1);
            buf[len++] = v;
            return this;
        }

        public Packet shortValue(int v) {
            room(2);
            // Keeps only the low 16 bits, so 70000 is written as 4464.
            ByteCodec.writeShort(buf, len, (short) v);
            len += 2;
            return this;
        }

        public Packet integer(int v) {
            room(4);
            ByteCodec.writeInt(buf, len, v);
            len += 4;
            return this;
        }

        public Packet string(String s) {
            // A null string is sent as a zero count with no bytes, the same as "".
            byte[] b = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
            // The count is of UTF-8 bytes, not characters: "AB价" gives 5, because 价 takes three
            // bytes.
            shortValue(b.length);
            room(b.length);
            ByteCodec.writeBytes(buf, len, b, 0, b.length);
            len += b.length;
            return this;
        }

        /** The device header: version, device id, token, then token type, product, platform, broker code, server ids. */
        public Packet device(ClientConfig.DeviceInfo d) {
            // d must not be null; its null strings go out as empty ones.
            return string(d.version).string(d.deviceId).string(d.deviceToken).integer(d.tokenType).integer(d.product)
                    .integer(d.platform).integer(d.qsdm).integer(d.primaryServerId).integer(d.secondaryServerId);
        }

        public byte[] bytes() {
            // The length is stamped last, so it counts every field added; copyOf trims the spare
            // capacity, and bytes() may be called again after more fields are added.
            ByteCodec.writeInt(buf, 0, len);
            return Arrays.copyOf(buf, len);
        }
    }
}
