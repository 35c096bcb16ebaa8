/*
 * Keeps one socket to the trade server. connect starts a reader thread, which opens the socket and
 * then decodes every reply frame. Sends are queued on a single-thread executor, so frames go out
 * whole and in order. Each sent sequence waits in awaited under a 30-second timeout until its
 * reply removes it, and each send restarts the shared lock timer. Some replies update app state
 * first: [41][1] fills the session, [41][170] sets tradeItems, and [146] pages set the record
 * count and the holdings or funds. A handler must be set and connect called first; otherwise
 * replies are dropped and sends return -1.
 */
package obnonia.qlmobile.trade.request;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.net.ByteCodec;
import obnonia.qlmobile.protocol.LargeRequestPacket;
import obnonia.qlmobile.protocol.ResponseData;
import obnonia.qlmobile.tools.AppLog;

/**
 * The connection to the trade server. A request goes out as a Frame holding a ResponseData or a
 * LargeRequestPacket body; the server answers each with a frame of the same main, sub, sequence
 * and kind. Replies reach the current Handler as what 200 (arg1 = the sub code, obj = the
 * reply body, decoded) or 201 (arg1 = the sub code, obj = the error text); a connection that
 * drops while open gives 204.
 */
public abstract class TradeManager {
    private static final String TAG = "TradeManager";

    /**
     * The trade session's lock timer, shared by all screens; relogin cancels it. Each request
     * starts it anew: after QLMobile.lockTimeout minutes without one, the session locks (202) and
     * the connection closes.
     */
    public static Timer timer;
    /** A request whose reply hasn't come after this long gives 203. */
    private static final long REPLY_TIMEOUT_MS = 30000;
    /**
     * A daemon timer, so pending reply timeouts never keep the process alive. All of this
     * manager's timeouts run on its one thread, across reconnects.
     */
    private final Timer replyTimer = new Timer("trade-reply-timeout", true);
    /**
     * Sequences that were sent and not yet answered; the sending, reader and timer threads all
     * touch this set. Whichever thread removes a sequence first decides the outcome: the reader
     * drops it silently, while the timeout posts 203. close() empties the set, so no stale 203
     * follows.
     */
    private final Set<Integer> awaited = ConcurrentHashMap.newKeySet();

    protected QLMobile mobile;
    /**
     * Each post reads this once into a local, so a setHandler(null) on another thread can't clear
     * it between the null check and the call.
     */
    private volatile Handler handler;
    /**
     * The current connection. A reader thread compares its own socket with this field to tell
     * whether it is still current. After close() or a new connect it is not current, and that
     * reader reports nothing.
     */
    private volatile Socket socket;
    /**
     * One single-thread executor per connection, so writes never interleave. close() shuts it down
     * and connect() makes a new one.
     */
    private volatile ExecutorService sender;
    private final AtomicInteger sequence = new AtomicInteger();

    public TradeManager(QLMobile app) {
        this.mobile = app;
    }

    /**
     * While no handler is set, replies, timeouts and drops are discarded. A [146] page then also
     * leaves the record count and the session untouched.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Opens the connection on a background thread: 200 with arg1 0 once it is open, 201 with
     * the error text when it can't be opened. A connection still open is closed first.
     */
    public void connect(final String host, final int port) {
        // Clearing the old socket first silences its reader, so a reconnect never produces a 204
        // for the connection it replaces.
        close();
        final Socket s = new Socket();
        // Set before the thread starts. isConnected stays false until s.connect succeeds, so a
        // send made in between returns -1.
        socket = s;
        // A new executor is needed because close() shut the previous one down, and a shut-down
        // executor rejects new tasks.
        sender = Executors.newSingleThreadExecutor();
        // Connecting can block for up to 10 seconds, and reading blocks until the stream ends, so
        // both run on this thread instead of the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                runConnection(s, host, port);
            }
        }, "trade-reader").start();
    }

    /** Connects to the trade server that trade.cfg names: [main] server=host:port. */
    public void connect() {
        // Example: "abc:7708" gives colon 3, port 7708 and host "abc". Without a colon the whole
        // value is parsed as the port: "7708" gives port 7708 and an empty host, and Math.max
        // keeps substring from getting -1. An empty or non-numeric port posts 201 and opens
        // nothing.
        String server = mobile.tradeConfig.getString("main", "server", "");
        int colon = server.lastIndexOf(':');
        int port;
        try {
            port = Integer.parseInt(server.substring(colon + 1).trim());
        } catch (NumberFormatException e) {
            AppLog.error(TAG, "trade.cfg [main] server is not host:port: " + server);
            post(201, 0, "连接交易服务器失败");
            return;
        }
        connect(server.substring(0, Math.max(colon, 0)).trim(), port);
    }

    public boolean isConnected() {
        Socket s = socket;
        // All three checks matter. socket is null after close(); a new Socket isn't connected
        // until runConnection's connect succeeds; and a closed Socket still reports isConnected as
        // true.
        return s != null && s.isConnected() && !s.isClosed();
    }

    /** Closes the connection; no 204 follows. */
    public void close() {
        // Cleared first, so the reader already counts as no longer current when its blocked read
        // fails.
        Socket s = socket;
        socket = null;
        // Pending reply timeouts then find nothing to remove, so they post no 203.
        awaited.clear();
        if (sender != null) {
            // Writes already queued may still run, but any later execute is rejected and send
            // returns -1.
            sender.shutdown();
            sender = null;
        }
        if (s != null) {
            try {
                // Closing makes the reader's blocked read throw. The lock timer keeps running, but
                // it posts nothing once isConnected is false.
                s.close();
            } catch (IOException e) {
                AppLog.warn(TAG, "close: " + e);
            }
        }
    }

    /**
     * Sends a request; returns its sequence number, or -1 when not connected. An order ([146][32])
     * takes the session's trade password in 32.
     */
    public int sendRequest(int main, int sub, ResponseData data) {
        // The password is written into the caller's ResponseData and replaces any value already in
        // 32. It is whatever the session holds now, for example a sub-account password written by
        // TradeLoginUtil.setAccount.
        if (main == 146 && sub == 32) {
            data.put(32, mobile.tradeSessionHelper.password);
        }
        return send(main, sub, Frame.KIND_DATA, data.encode());
    }

    /** Sends a request; returns its sequence number, or -1 when not connected. */
    public int sendRequest(int main, int sub, LargeRequestPacket packet) {
        return send(main, sub, Frame.KIND_PACKET, packet.encode());
    }

    private int send(int main, int sub, int kind, byte[] body) {
        // Socket and executor are each read once, so a close() on another thread can't null them
        // between the check and their use. If close() runs after the check, execute is rejected or
        // the write fails and is only logged.
        final Socket s = socket;
        ExecutorService out = sender;
        if (!isConnected() || out == null) {
            AppLog.warn(TAG, "not connected: [" + main + "][" + sub + "] not sent");
            return -1;
        }
        // A call that isn't connected returns before this line, so it uses up no sequence number.
        final Frame frame = new Frame(main, sub, sequence.incrementAndGet(), kind, 0, body);
        try {
            // The write runs later on the sender thread, so send returns before the bytes leave.
            out.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        frame.write(s.getOutputStream());
                    } catch (IOException e) {
                        // the reader sees the broken connection and reports it
                        AppLog.warn(TAG, "send [" + frame.main + "][" + frame.sub + "]: " + e);
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            return -1;
        }
        // Only sends count as activity for the lock; replies don't delay it.
        restartLockTimer();
        // Tracked here so the reader cancels the timeout below just by removing the sequence; the
        // scheduled task then finds nothing to do.
        awaited.add(frame.sequence);
        // Example: a request with no reply 30 s after it was sent posts 203 with arg1 = its sub. A
        // reply arriving later still posts its own 200 or 201.
        replyTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (awaited.remove(frame.sequence)) {
                    post(203, frame.sub, null);
                }
            }
        }, REPLY_TIMEOUT_MS);
        return frame.sequence;
    }

    /**
     * The timer is static, so a send through any TradeManager restarts the one lock for every
     * screen. A cancelled Timer can't be scheduled again, so a new Timer is made each time, and
     * the old one's pending task dies with it.
     */
    private void restartLockTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer("trade-lock", true);
        // Example: a lockTimeout of 5 gives 5 x 60000 = 300000 ms after the last send. The L
        // suffix makes the product a long.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // If the connection was already closed or lost there is nothing to lock, so
                // nothing is posted.
                if (isConnected()) {
                    // The connection is closed before 202 is posted, so the handler sees
                    // isConnected false. Because socket is cleared, the reader ends without
                    // posting 204.
                    close();
                    post(202, 0, null);
                }
            }
        }, mobile.lockTimeout * 60000L);
    }

    private void runConnection(Socket s, String host, int port) {
        try {
            s.connect(new InetSocketAddress(host, port), 10000);
        } catch (IOException e) {
            AppLog.error(TAG, "connect " + host + ":" + port + ": " + e);
            // Only the current connection reports. If close() or another connect ran during the
            // attempt, the failure is dropped.
            if (socket == s) {
                socket = null;
                post(201, 0, "连接交易服务器失败");
            }
            return;
        }
        post(200, 0, null);
        try {
            InputStream in = s.getInputStream();
            Frame reply;
            // The loop runs until the stream ends between frames, when read returns null. An end
            // inside a frame, or a socket closed under the read, throws and leaves the loop
            // through the catch.
            while ((reply = Frame.read(in)) != null) {
                // Any reply, error or not, stops its 203 timeout.
                awaited.remove(reply.sequence);
                if (reply.status != 0) {
                    // A non-zero status means the body holds the server's error text, not an
                    // encoded body.
                    post(201, reply.sub, new String(reply.body, StandardCharsets.UTF_8));
                } else if (reply.kind == Frame.KIND_PACKET) {
                    // The packet is decoded on the reader thread, so both the app state below and
                    // the handler get it already decoded.
                    LargeRequestPacket packet = new LargeRequestPacket(reply.body);
                    packet.decode();
                    if (reply.main == 41 && reply.sub == 1) {
                        // The session is filled on this thread before 200 is queued, so the
                        // handler already sees the login's session when the reply arrives.
                        mobile.tradeSessionHelper.fill(packet);
                    } else if (reply.main == 41 && reply.sub == 170) {
                        // The whole list is replaced by the reply's rows that have an account.
                        mobile.tradeItems = subAccounts(packet);
                    }
                    post(200, reply.sub, packet);
                } else {
                    ResponseData data = new ResponseData(reply.body);
                    data.decode();
                    if (reply.main == 146) {
                        // [146] pages update app state on the handler's thread before their 200
                        // arrives; replies with any other main go straight to the handler.
                        postList(reply.sub, data);
                    } else {
                        post(200, reply.sub, data);
                    }
                }
            }
        } catch (IOException e) {
            // after close() the socket is no longer current and nothing is reported
        }
        // Still current means neither close() nor a new connect ended this connection, so the
        // server or the network did. The state is cleared first, then the handler is told with
        // 204.
        if (socket == s) {
            AppLog.warn(TAG, "connection to " + host + ":" + port + " lost");
            close();
            post(204, 0, null);
        }
    }

    /** The sub-accounts of a [41][170] group login reply, a row each: 148 account, 29 password. */
    private static List<TradeItem> subAccounts(LargeRequestPacket reply) {
        List<TradeItem> items = new ArrayList<TradeItem>();
        reply.moveToFirst();
        do {
            if (reply.GetFieldValueStr(148).length() > 0) {
                TradeItem item = new TradeItem();
                item.account = reply.GetFieldValueStr(148);
                item.password = reply.GetFieldValueStr(29);
                items.add(item);
            }
        } while (reply.moveToNext());
        reply.moveToFirst();
        return items;
    }

    /**
     * A [146] reply, a page of a list: on the handler's thread, just before the reply reaches it,
     * the app takes the number of records in all pages (field 99 of each row; a reply without it
     * is the whole list) and the session its holdings ([146][10]) or funds ([146][11]).
     */
    private void postList(final int sub, final ResponseData data) {
        Handler h = handler;
        if (h != null) {
            h.post(new Runnable() {
                @Override
                public void run() {
                    mobile.tradeRecordCount = data.getString(99).isEmpty() ? data.getRowCount() : data.getInt(99);
                    // Only subs 10 and 11 change the session; every other [146] page only sets the
                    // record count.
                    if (sub == 10) {
                        mobile.tradeSessionHelper.fillHoldings(data);
                    } else if (sub == 11) {
                        mobile.tradeSessionHelper.fillFunds(data);
                    }
                }
            });
            h.obtainMessage(200, sub, 0, data).sendToTarget();
        }
    }

    /**
     * arg2 is always 0. With no handler set, the message is dropped.
     */
    private void post(int what, int arg1, Object obj) {
        Handler h = handler;
        if (h != null) {
            h.obtainMessage(what, arg1, 0, obj).sendToTarget();
        }
    }

    /**
     * One message on the trade connection. Header (net.ByteCodec, little-endian, 14 bytes): int
     * body length, short main code, short sub code, int sequence, byte kind (KIND_DATA: the body
     * is a ResponseData, KIND_PACKET: a LargeRequestPacket), byte status (0 ok; otherwise the
     * body is the error text in UTF-8). A reply repeats its request's main, sub, sequence and
     * kind.
     */
    public static class Frame {
        /**
         * The reply repeats the kind, which is how runConnection chooses between decoding a packet
         * and decoding a ResponseData.
         */
        public static final int KIND_DATA = 0;
        public static final int KIND_PACKET = 1;
        /**
         * 4 + 2 + 2 + 4 + 1 + 1 bytes, so a frame with a 100-byte body is 114 bytes on the wire.
         */
        static final int HEADER = 14;

        /**
         * main and sub are read back unsigned, from 0 to 65535, and write keeps only their low 16
         * bits.
         */
        public final int main;
        public final int sub;
        public final int sequence;
        public final int kind;
        public final int status;
        public final byte[] body;

        public Frame(int main, int sub, int sequence, int kind, int status, byte[] body) {
            this.main = main;
            this.sub = sub;
            this.sequence = sequence;
            this.kind = kind;
            this.status = status;
            this.body = body;
        }

        /** The next frame, or null when the stream ends between frames. */
        public static Frame read(InputStream in) throws IOException {
            // The first byte is read on its own so that an end of stream there returns null, a
            // clean end between frames. readFully throws EOFException if the stream ends inside
            // the header or the body.
            byte[] head = new byte[HEADER];
            int first = in.read();
            if (first < 0) {
                return null;
            }
            head[0] = (byte) first;
            // DataInputStream reads no further than asked, so wrapping the stream anew for each
            // frame loses no bytes of the next frame.
            DataInputStream data = new DataInputStream(in);
            data.readFully(head, 1, HEADER - 1);
            // The body is exactly as long as the int at offset 0 says; a length of 0 gives an
            // empty body.
            byte[] body = new byte[ByteCodec.readInt(head, 0)];
            data.readFully(body);
            // Example: a code above 32767 reads as a negative short and comes back positive
            // through & 0xffff, while 146 stays 146.
            return new Frame(ByteCodec.readShort(head, 4) & 0xffff,
                    ByteCodec.readShort(head, 6) & 0xffff, ByteCodec.readInt(head, 8),
                    ByteCodec.readByte(head, 12), ByteCodec.readByte(head, 13), body);
        }

        public void write(OutputStream out) throws IOException {
            byte[] head = new byte[HEADER];
            // The offsets mirror read: length at 0, main at 4, sub at 6, sequence at 8, kind at
            // 12, status at 13.
            ByteCodec.writeInt(head, 0, body.length);
            ByteCodec.writeShort(head, 4, (short) main);
            ByteCodec.writeShort(head, 6, (short) sub);
            ByteCodec.writeInt(head, 8, sequence);
            head[12] = (byte) kind;
            head[13] = (byte) status;
            // Header and body go out in a single write, and the flush keeps the frame from waiting
            // in a buffer.
            ByteArrayOutputStream whole = new ByteArrayOutputStream(HEADER + body.length);
            whole.write(head, 0, HEADER);
            whole.write(body, 0, body.length);
            out.write(whole.toByteArray());
            out.flush();
        }
    }

    // The login requests, main 41: LargeRequestPacket fields 148 account, 29 password, 150 account
    // type, 151 account attribute, 152 market, 156 client version (a null value goes out empty).

    /** [41][170] group account login: the reply lists the sub-accounts to log in with. */
    public int login(int type, int att, int market, String user, String pw) {
        // Sends the same shared fields as [41][1] but without device or city. The reply's rows
        // become mobile.tradeItems before the 200 is posted.
        return sendRequest(41, 170, loginPacket(type, att, market, user, pw));
    }

    /** [41][1] login, with the device id (155) and the city the client is in (1995). */
    public int loginEncrypted(int type, int att, int market, String user, String pw) {
        // Starts from the shared login fields and adds 155 and 1995. The [41][1] reply fills
        // mobile.tradeSessionHelper before the handler hears of it.
        LargeRequestPacket packet = loginPacket(type, att, market, user, pw);
        packet.put(155, mobile.deviceId);
        packet.put(1995, mobile.cityName);
        return sendRequest(41, 1, packet);
    }

    /** [41][1] login with a safe type (153: 1 none, 4 dynamic token, 5 one-time password) and its value (154). */
    public int loginWithSafeType(int type, int att, int market, String user, String pw, int safeType,
            String safeValue) {
        LargeRequestPacket packet = loginPacket(type, att, market, user, pw);
        // The safe type goes out as its decimal string, for example 4 as "4".
        packet.put(153, String.valueOf(safeType));
        packet.put(154, safeValue);
        return sendRequest(41, 1, packet);
    }

    /** [41][207] asks for a one-time password; the reply (a ResponseData) says in 60 where it went. */
    public int requestSecurityInfo(int type, int att, int market, String user, String pw) {
        // Unlike the login packets, this is a ResponseData with 150 to 152 put as ints. Its main
        // is 41, not 146, so the reply goes straight to the handler.
        ResponseData data = new ResponseData();
        data.put(148, user);
        data.put(29, pw);
        data.put(150, type);
        data.put(151, att);
        data.put(152, market);
        return sendRequest(41, 207, data);
    }

    /** [41][208] accepts the risk disclosure for the session (148 account, 16 session id). */
    public int acceptRisk() {
        LargeRequestPacket packet = new LargeRequestPacket();
        // The session's account and sessionType are read as they stand at the time of the call.
        packet.put(148, mobile.tradeSessionHelper.account);
        packet.put(16, mobile.tradeSessionHelper.sessionType);
        return sendRequest(41, 208, packet);
    }

    /**
     * Numbers go out as decimal strings, for example market 2 as "2".
     */
    private LargeRequestPacket loginPacket(int type, int att, int market, String user, String pw) {
        LargeRequestPacket packet = new LargeRequestPacket();
        packet.put(148, user);
        packet.put(29, pw);
        packet.put(150, String.valueOf(type));
        packet.put(151, String.valueOf(att));
        packet.put(152, String.valueOf(market));
        packet.put(156, mobile.tradeClientVersion);
        return packet;
    }

    // The trade queries that no TradeRequest method sends (the query pages, trade_server.ini f_
    // sections): each goes out with the session (1 account, 2 branch, 16 session id) and the
    // fields given; a paged one asks for count records from start (11, 12), a dated one for the
    // days from 31 to 32 (yyyy/MM/dd).

    /** [146][9] deals of the days from..to. */
    public int queryDealHistory(int start, int count, String from, String to) {
        // Paged and dated: after the session fields it sends 11 = start, 12 = count, 31 = from and
        // 32 = to.
        return query(146, 9, 11, start, 12, count, 31, from, 32, to);
    }

    /** [146][14] orders of the days from..to, of one stock (8) and market (7). */
    public int queryOrderList(String from, String to, String code, int market) {
        // Not paged: code goes out as a string in 8 and market as an int in 7.
        return query(146, 14, 31, from, 32, to, 8, code, 7, market);
    }

    /** [146][15] past orders of the days from..to, of one stock (8) and market (7). */
    public int queryOrderHistory(String from, String to, String code, int market) {
        return query(146, 15, 31, from, 32, to, 8, code, 7, market);
    }

    /** [146][16] positions of the days from..to, of a kind (6) and market (7). */
    public int queryPosition(String from, String to, int kind, int market) {
        return query(146, 16, 31, from, 32, to, 6, kind, 7, market);
    }

    /** [146][111] stocks of one code (8) and market (7). */
    public int queryStockList(String code, int market, int start, int count) {
        return query(146, 111, 8, code, 7, market, 11, start, 12, count);
    }

    /** [146][112] past records of one stock (8) and market (7). */
    public int queryStockHistory(String code, int market, int start, int count) {
        return query(146, 112, 8, code, 7, market, 11, start, 12, count);
    }

    /** [146][113] stocks of one code (8), market (7) and kind (6). */
    public int queryStockListEx(String code, int market, int kind, int start, int count) {
        return query(146, 113, 8, code, 7, market, 6, kind, 11, start, 12, count);
    }

    /** [146][114] past records of one stock (8), market (7) and kind (6). */
    public int queryStockHistoryEx(String code, int market, int kind, int start, int count) {
        return query(146, 114, 8, code, 7, market, 6, kind, 11, start, 12, count);
    }

    /** [146][115] bonuses of a market (7). */
    public int queryBonus(int market) {
        return query(146, 115, 7, market);
    }

    /** [146][117] funds of a market (7). */
    public int queryFundList(int market, int start, int count) {
        return query(146, 117, 7, market, 11, start, 12, count);
    }

    /** [146][118] past fund records of a market (7). */
    public int queryFundHistory(int market, int start, int count) {
        return query(146, 118, 7, market, 11, start, 12, count);
    }

    /** [146][120] bonds: 8 code, 5 shareholder account, 7 market, 6 kind. */
    public int queryBondList(String code, String holder, int market, int kind, int start, int count) {
        // holder is a string in 5. The four bond queries send the same fields and differ only in
        // sub.
        return query(146, 120, 8, code, 5, holder, 7, market, 6, kind, 11, start, 12, count);
    }

    /** [146][121] past bond records, fields as queryBondList. */
    public int queryBondHistory(String code, String holder, int market, int kind, int start, int count) {
        return query(146, 121, 8, code, 5, holder, 7, market, 6, kind, 11, start, 12, count);
    }

    /** [146][124] bond details, fields as queryBondList. */
    public int queryBondDetail(String code, String holder, int market, int kind, int start, int count) {
        return query(146, 124, 8, code, 5, holder, 7, market, 6, kind, 11, start, 12, count);
    }

    /** [146][125] bond information, fields as queryBondList. */
    public int queryBondInfo(String code, String holder, int market, int kind, int start, int count) {
        return query(146, 125, 8, code, 5, holder, 7, market, 6, kind, 11, start, 12, count);
    }

    /** [146][137] rights of a market (7). */
    public int queryRights(int market) {
        return query(146, 137, 7, market);
    }

    /** [main][sub] as a query page's f_ section names it (func=main,sub): paged, 33/34 its 起始日期/结束日期. */
    public int queryCustom(int main, int sub, int start, int count, int startParam, int endParam,
            String from, String to) {
        // startParam and endParam go out as ints in 33 and 34, and from and to as strings in 31
        // and 32, so one call fills every field a query page may ask for.
        return query(main, sub, 11, start, 12, count, 33, startParam, 34, endParam, 31, from, 32, to);
    }

    /** A query of the session: fields as number, value (Integer or String) pairs. */
    private int query(int main, int sub, Object... fields) {
        // Each value's runtime type picks the put: an Integer uses the int put, and anything else
        // is cast to String, which throws for other types. The arguments must come in number,
        // value pairs; an odd count would read past the array's end.
        ResponseData data = new ResponseData();
        // Every query carries the session's account, branch and sessionType as they stand at the
        // time of the call.
        data.put(1, mobile.tradeSessionHelper.sessionAccount);
        data.put(2, mobile.tradeSessionHelper.sessionBranch);
        data.put(16, mobile.tradeSessionHelper.sessionType);
        // Example: queryOrderList(from, to, "600000", 1) gives the pairs (31, from), (32, to), (8,
        // "600000") and (7, 1), which means three String puts and one int put.
        for (int i = 0; i < fields.length; i += 2) {
            if (fields[i + 1] instanceof Integer) {
                data.put((Integer) fields[i], (Integer) fields[i + 1]);
            } else {
                data.put((Integer) fields[i], (String) fields[i + 1]);
            }
        }
        return sendRequest(main, sub, data);
    }

    // The requests TradeRequest sends, [main][sub] above each.

    /** [146][2] */
    public abstract int queryAccount();

    /** [146][2] */
    public abstract int queryAccountByType(int groupType);

    /** [146][20] */
    public abstract int queryStockInfo(String stockCode, int market);

    /** [146][3] */
    public abstract int queryTodayOrders(int exchange, int stockType);

    /** [146][4] */
    public abstract int queryStockTransfer(int begin, int end, String amount, String password);

    /** [146][10] */
    public abstract int queryHoldings(int start, int count);

    /** [146][26] */
    public abstract int queryMaxAmount(String account, int market, String stockCode, String price,
            int tradeType, int qhlx, int qhjy_type, int orderState, int quantity);

    /** [146][26] */
    public abstract int queryAvailableAmount(String account, int market, String stockCode,
            String price, int tradeType, int qhlx, int qhjy_type, int orderState);

    /** [146][32] */
    public abstract int sendEntrust(int side, String stockCode, String price,
            int quantity, int market, int tradeType, int lot, int currency,
            long availableQuantity);

    /** [146][7] */
    public abstract int queryOrders(int offset, int count);

    /** [146][28] */
    public abstract int cancelOrder(String shareholderAccount, String orderNo, String date,
            String stockCode, int market, int side, int quantity, String price, int tradeType);

    /** [146][28] */
    public abstract int submitTransferBack(String shareholderAccount, String orderNo, String date,
            String stockCode, int market, int side, int quantity, String price, int tradeType);

    /** [146][31] */
    public abstract int modifyOrder(String orderNo, String stockCode, String price, int quantity,
            int side, int market);

    /** [146][31] */
    public abstract int modifyOrderPrice(String orderNo, String clientID, String stockCode,
            int modifyPrice, int modifyQuantity, int exchangeCode, int modifyType, int priceType);

    /** [146][11] */
    public abstract int withdrawOrder(int orderNo, int object2, String stockCode, String orderType);

    /** [146][12] */
    public abstract int queryOrderStatus(int orderNo, int limitTime, String market, String stock);

    /** [146][13] */
    public abstract int queryDealRecords(int orderNo, int limitTime, String market, String stock);

    /** [146][30] */
    public abstract int changePassword(int passwordCount, int whichPassword, String oldLoginPassword,
            String newLoginPassword, String oldTradePassword, String newTradePassword);

    /** [146][25] */
    public abstract int modifyPassword(String oldPassword, String newPassword, int type);

    /** [146][40] */
    public abstract int queryIpo(String type);

    /** [146][41] */
    public abstract int submitSubscription(String gdzh, String gddm_jgmh, int amount, String market,
            int code, String eType, String sh_sz_price);

    /** [146][45] */
    public abstract int queryNewShareQuota(int market);

    /** [146][34] */
    public abstract int queryDeliveryList();

    /** [146][160] */
    public abstract int transferFunds(String infoLotteryConfigure,
            String informationTicketAuthority);

    /** [146][161] */
    public abstract int queryBankAccount(String info);

    /** [146][162] */
    public abstract int queryTransferResult(String info);

    /** [146][163] */
    public abstract int queryFundFlow(String info);

    /** [146][164] */
    public abstract int queryBankInfo(String info);

    /** [146][165] */
    public abstract int submitBondBid(String stockAccount, int priceType, String stockCode,
            String type, String amount, String bidPrice, String statementPrice,
            String transactionPrice);

    /** [146][166] */
    public abstract int submitBondRepurchase(String tradeAccount, String stockAccount,
            int priceType, String stockCode, String type, String amount, String bidPrice,
            String statementPrice, String transactionPrice);

    /** [146][167] */
    public abstract int cancelBondBid(String tradeAccount, String stockAccount, int priceType,
            String stockCode, String type, String amount, String bidPrice, String statementPrice,
            String transactionPrice);

    /** [146][35] */
    public abstract int queryStockHistory(int secType, String startTime, String isTime,
            int startTime1, int endTime);

    /** [146][171] */
    public abstract int queryMarketData(int secType, String startTime, String isTime,
            int startTime1, int endTime, int dataCount, int dataNode, long type);

    /** [3][0] */
    public abstract int queryFundHoldings(int year, String stockCode, String string1, int beginDate,
            int yearDate, int secType, int dataCount, long startTime);

    /** [146][36] */
    public abstract int queryEntrustFee(int side, String stockCode, String price, int quantity,
            int market, int currency, int tradeType, String date);

    /** [146][80] */
    public abstract int queryFinancing(int ZhuHao, String Type);

    /** [146][81] */
    public abstract int submitFinancingOrder(int ZhuHao, String WeiTuoPrice, int WeiTuoCount,
            String BiaoShi, String ZhengQuanDaiMa, String WeiTuoType, String WeiTuoCount1,
            String ExtraInfo);

    /** [146][82] */
    public abstract int queryCollateral(int ZhuHao, String Type, String StockCode);

    /** [146][83] */
    public abstract int queryRepaymentList(int ZhuHao);

    /** [146][84] */
    public abstract int queryContractInfo(String DLXX_RZHTBH);
}
