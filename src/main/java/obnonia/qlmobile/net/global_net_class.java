/*
 * Holds at most one live socket, shared by a single sender thread that writes packets in
 * submission order and by one reader thread per connection that decodes replies. The socket and
 * its stream are guarded by the object's monitor, while the server list and Handler are volatile
 * so the UI thread can swap them. A connection opens only when send finds none open. A reader that
 * hits end of stream or an error closes only its own socket, leaving any newer connection alone.
 * Call setServerList before the first send, since with an empty list every send reports -100.
 */
package obnonia.qlmobile.net;

import android.os.Handler;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.bean.PushStockInfo;
import obnonia.qlmobile.tools.AppLog;

/**
 * Connection to a quote/login server group (protocol: PacketSender). On a background thread it
 * connects to the first server of its list that answers, sends the packets, reads the replies and
 * posts each to its Handler as Message(what, arg1, obj): what 100 for an accepted request and 102
 * (obj = the server's message) for a refused one, arg1 being the request's sub type (0 login or
 * user check, 7 guest login, 20 SMS login, 2 quotes), obj of a login the notice; what -100 when no
 * server of the list can be reached. A login reply also sets the app's rights and update fields, a
 * quote reply app.selectedQuotes.
 */
public class global_net_class {

    private static final String TAG = "global_net_class";
    private static final int CONNECT_TIMEOUT = 5000;

    private final QLMobile app;
    /**
     * Replaced as a whole array, never changed in place, so the sender thread iterates over a
     * stable copy.
     */
    private volatile String[] servers = new String[0];
    private volatile Handler handler;
    /**
     * socket and out are set and cleared together under this object's lock.
     */
    private Socket socket;
    private OutputStream out;
    /**
     * One daemon thread, so packets are written one at a time in the order send was called, and
     * the thread does not keep the process alive.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, TAG + "-send");
        t.setDaemon(true);
        return t;
    });

    public global_net_class(QLMobile app) {
        this.app = app;
    }

    /** Entries are "host:port", tried in this order. */
    public void setServerList(String[] addrs, int n) {
        // Copies the first n entries, so later changes to addrs do not affect the list.
        servers = Arrays.copyOf(addrs, n);
    }

    public int getServerCount() {
        return servers.length;
    }

    /** True while a connection to a server is open. */
    public synchronized boolean isAvailable() {
        // Becomes true as soon as a socket connects, before any reply has arrived.
        return socket != null;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public Handler getHandler() {
        return handler;
    }

    /** Drops the connection; the next packet opens a new one. */
    public void clearSession() {
        // The reader of the dropped socket then fails, and its own close(s) does nothing because
        // socket is already null.
        close(null);
    }

    void send(final byte[] packet) {
        sender.execute(() -> {
            // A connection that the server has dropped fails on write: then one new connection is tried.
            for (int attempt = 0; attempt < 2; attempt++) {
                OutputStream stream = connected();
                if (stream == null) {
                    break;
                }
                try {
                    stream.write(packet);
                    stream.flush();
                    return;
                } catch (IOException e) {
                    AppLog.warn(TAG, "send: " + e);
                    close(null);
                }
            }
            post(-100, 0, null);
        });
    }

    private OutputStream connected() {
        synchronized (this) {
            // Fast path: reuse the open stream under the lock.
            if (out != null) {
                return out;
            }
        }
        // Connecting runs outside the lock, so isAvailable and close are not blocked for up to 5
        // seconds per server. Only the sender thread calls this method, so two connects never run
        // at once.
        for (String addr : servers) {
            int colon = addr.lastIndexOf(':');
            Socket s = new Socket();
            try {
                s.connect(new InetSocketAddress(addr.substring(0, colon), Integer.parseInt(addr.substring(colon + 1).trim())),
                        CONNECT_TIMEOUT);
                OutputStream stream = s.getOutputStream();
                // The socket and stream are published together before the reader starts, so the
                // reader's close(s) can match this socket.
                synchronized (this) {
                    socket = s;
                    out = stream;
                }
                // The reader gets its own socket s, so when it ends it closes only that
                // connection.
                Thread reader = new Thread(() -> readReplies(s), TAG + "-read");
                reader.setDaemon(true);
                reader.start();
                AppLog.info(TAG, "connected to " + addr);
                return stream;
            } catch (IOException | RuntimeException e) {
                AppLog.warn(TAG, "cannot connect to " + addr + ": " + e);
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Reached when every address fails or the list is empty.
        return null;
    }

    /** Closes the given connection, or the current one when s is null. */
    private void close(Socket s) {
        Socket toClose;
        synchronized (this) {
            // Returns early when nothing is open, or when a stale reader names a socket that has
            // since been replaced.
            if (socket == null || (s != null && s != socket)) {
                return;
            }
            toClose = socket;
            // Fields are cleared under the lock, but the socket is closed outside it.
            socket = null;
            out = null;
        }
        try {
            toClose.close();
        } catch (IOException ignored) {
        }
    }

    private void readReplies(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] header = new byte[PacketSender.HEADER_SIZE];
            while (true) {
                in.readFully(header);
                // The length field counts the header too, so a packet of length 12 has a 4-byte
                // body.
                byte[] body = new byte[ByteCodec.readInt(header, 0) - PacketSender.HEADER_SIZE];
                in.readFully(body);
                // Only the sub type at offset 6 is read; the main type is ignored, so replies are
                // dispatched by sub type alone.
                handleReply(ByteCodec.readShort(header, 6), new Fields(body));
            }
        } catch (IOException e) {
            // readFully throws EOFException, an IOException, when the server closes the stream,
            // which ends the loop.
            AppLog.info(TAG, "connection closed: " + e);
        } finally {
            close(s);
        }
    }

    private void handleReply(short sub, Fields reply) {
        // The first field is the result code; any nonzero value is followed only by the server's
        // message.
        if (reply.nextShort() != 0) {
            post(102, sub, reply.nextString());
            return;
        }
        if (sub == PacketSender.SUB_LOGIN || sub == PacketSender.SUB_GUEST_LOGIN) {
            String notice = reply.nextString();
            // The strings must be read in reply order: notice, then rights, then the two strings
            // stored in pendingStockCode and pendingStockName. All are set before the post, so the
            // handler sees them.
            app.parseRights(reply.nextString());
            app.pendingStockCode = reply.nextString();
            app.pendingStockName = reply.nextString();
            post(100, sub, notice);
            return;
        }
        if (sub == PacketSender.SUB_QUOTE) {
            // Replaces the whole list before the message is posted, so the handler, reading it
            // after the message arrives, sees the new list.
            app.selectedQuotes = quotes(reply);
        }
        // Subs other than 0, 7 and 2 post 100 with a null obj.
        post(100, sub, null);
    }

    /** The stocks of a quote reply, in the order asked for. */
    private static ArrayList<PushStockInfo> quotes(Fields reply) {
        ArrayList<PushStockInfo> quotes = new ArrayList<PushStockInfo>();
        int n = reply.nextShort();
        for (int i = 0; i < n; i++) {
            PushStockInfo q = new PushStockInfo();
            // The market is a single raw byte with no helper, so the offset is advanced by hand.
            q.market = reply.data[reply.at++];
            q.code = reply.nextString();
            q.name = reply.nextString();
            q.lotSize = reply.nextInt();
            // Decimals come as a short; 3 means that 380200 is 380.200.
            q.decimals = reply.nextShort();
            q.nowPrice = reply.nextInt();
            q.preClose = reply.nextInt();
            q.buyPrices[0] = reply.nextInt();
            q.sellPrices[0] = reply.nextInt();
            quotes.add(q);
        }
        return quotes;
    }

    private void post(int what, int arg1, Object obj) {
        // The volatile field is read once, so a concurrent setHandler cannot change the target
        // between the null check and the send.
        Handler h = handler;
        if (h == null) {
            AppLog.debug(TAG, "no handler for message " + what + "/" + arg1);
            return;
        }
        // arg2 is always 0.
        h.obtainMessage(what, arg1, 0, obj).sendToTarget();
    }

    /** Reads a packet's fields in order; at is the offset of the next one. */
    public static final class Fields {
        public final byte[] data;
        /**
         * Public so callers such as quotes can read a raw byte and advance the offset themselves.
         */
        public int at;

        public Fields(byte[] data) {
            this.data = data;
        }

        public short nextShort() {
            short v = ByteCodec.readShort(data, at);
            at += 2;
            return v;
        }

        public int nextInt() {
            int v = ByteCodec.readInt(data, at);
            at += 4;
            return v;
        }

        public String nextString() {
            // Masked to 0..65535, so count bytes 00 80 mean 32768 and not a negative length.
            int n = nextShort() & 0xffff;
            String s = new String(data, at, n, StandardCharsets.UTF_8);
            at += n;
            return s;
        }
    }
}
