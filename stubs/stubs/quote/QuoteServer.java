package stubs.quote;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import obnonia.qlmobile.net.ByteCodec;
import obnonia.qlmobile.net.PacketSender;
import obnonia.qlmobile.net.PacketSender.Packet;
import obnonia.qlmobile.net.global_net_class.Fields;
import stubs.StandInServer;

/**
 * Stand-in for the quote/login server, which can't be had: a small server on 127.0.0.1 that
 * speaks the app's quote/login protocol (obnonia.qlmobile.net.PacketSender, global_net_class).
 * Its state is in memory, seeded from quote_data.txt beside this file: accounts with passwords
 * and phones, the notice, the rights text, the update offer, the SMS code and the stocks. It
 * answers login, guest login, logout, user check, SMS login, the self-stock upload (kept per
 * user) and quote requests.
 */
public class QuoteServer extends StandInServer {

    public static final int DEFAULT_PORT = 18081;
    public static final String DATA_FILE = "stubs/stubs/quote/quote_data.txt";

    private static final class Account {
        String password;
        String phone;
    }

    private static final class Stock {
        byte market;
        String code;
        String name;
        int lot;
        short decimals;
        int price, preClose, buy1, sell1;
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final List<Stock> stocks = new ArrayList<>();
    private final Map<String, String> settings = new HashMap<>();
    private final Map<String, String> myStocks = new ConcurrentHashMap<>();
    private final Set<String> loggedIn = ConcurrentHashMap.newKeySet();

    /** Reads DATA_FILE and binds 127.0.0.1:port (0 = any free port); start() begins serving. */
    public QuoteServer(int port) throws IOException {
        super("quote-stand-in", port);
        for (String line : Files.readAllLines(Paths.get(DATA_FILE), StandardCharsets.UTF_8)) {
            int eq = line.indexOf('=');
            if (line.startsWith("#") || eq < 0) {
                continue;
            }
            String key = line.substring(0, eq).trim();
            String[] v = line.substring(eq + 1).trim().split(",", -1);
            if (key.equals("account")) {
                Account a = new Account();
                a.password = v[1];
                a.phone = v[2];
                accounts.put(v[0], a);
            } else if (key.equals("stock")) {
                Stock s = new Stock();
                s.market = Byte.parseByte(v[0]);
                s.code = v[1];
                s.name = v[2];
                s.lot = Integer.parseInt(v[3]);
                BigDecimal price = new BigDecimal(v[4]);
                s.decimals = (short) price.scale();
                s.price = price.unscaledValue().intValue();
                s.preClose = scaled(v[5], s.decimals);
                s.buy1 = scaled(v[6], s.decimals);
                s.sell1 = scaled(v[7], s.decimals);
                stocks.add(s);
            } else {
                settings.put(key, line.substring(eq + 1).trim());
            }
        }
    }

    /** The codes string of the user's last self-stock upload ("03000700,01600000"), or null. */
    public String getMyStockCodes(String user) {
        return myStocks.get(user);
    }

    /** Whether the user has logged in and not logged out since. */
    public boolean isLoggedIn(String user) {
        return loggedIn.contains(user);
    }

    @Override
    protected void serve(Socket client) throws IOException {
        DataInputStream in = new DataInputStream(client.getInputStream());
        OutputStream out = client.getOutputStream();
        byte[] header = new byte[PacketSender.HEADER_SIZE];
        while (true) {
            in.readFully(header);
            byte[] body = new byte[ByteCodec.readInt(header, 0) - PacketSender.HEADER_SIZE];
            in.readFully(body);
            short main = ByteCodec.readShort(header, 4);
            short sub = ByteCodec.readShort(header, 6);
            byte[] reply = answer(main, sub, new Fields(body));
            if (reply != null) {
                out.write(reply);
                out.flush();
            }
        }
    }

    private byte[] answer(short main, short sub, Fields request) {
        if (sub != PacketSender.SUB_QUOTE) {
            skipDevice(request);
        }
        if (sub == PacketSender.SUB_LOGIN || sub == PacketSender.SUB_GUEST_LOGIN) {
            // Login (main 1) and user check (main 2). An empty user is a new user: served as a guest.
            String user = request.nextString();
            String password = request.nextString();
            if (sub == PacketSender.SUB_GUEST_LOGIN || user.isEmpty()) {
                return loginReply(main, sub, "");
            }
            Account account = accounts.get(user);
            if (account == null || !account.password.equals(password)) {
                return new Packet(main, sub).shortValue(1).string("账号或密码错误").bytes();
            }
            loggedIn.add(user);
            return loginReply(main, sub, settings.getOrDefault("rights", ""));
        }
        if (sub == PacketSender.SUB_LOGOUT) {
            loggedIn.remove(request.nextString());
            return null;
        }
        if (sub == PacketSender.SUB_SMS_LOGIN) {
            String phone = request.nextString();
            String password = request.nextString();
            for (Account account : accounts.values()) {
                if (account.phone.equals(phone)
                        && (account.password.equals(password) || password.equals(settings.get("sms_code")))) {
                    return new Packet(main, sub).shortValue(0).bytes();
                }
            }
            return new Packet(main, sub).shortValue(1).string("手机号或验证码错误，请重新验证").bytes();
        }
        if (sub == PacketSender.SUB_UPLOAD_MYSTOCK) {
            String user = request.nextString();
            request.at += 12; // kind, date, time
            myStocks.put(user, request.nextString());
            return null;
        }
        if (sub == PacketSender.SUB_QUOTE) {
            int n = request.nextShort();
            Packet reply = new Packet(main, sub).shortValue(0).shortValue(n);
            for (int i = 0; i < n; i++) {
                byte market = request.data[request.at++];
                String code = request.nextString();
                Stock found = null;
                for (Stock s : stocks) {
                    if (s.market == market && s.code.equals(code)) {
                        found = s;
                    }
                }
                reply.byteValue(market).string(code).string(found == null ? "" : found.name)
                        .integer(found == null ? 0 : found.lot).shortValue(found == null ? 0 : found.decimals)
                        .integer(found == null ? 0 : found.price).integer(found == null ? 0 : found.preClose)
                        .integer(found == null ? 0 : found.buy1).integer(found == null ? 0 : found.sell1);
            }
            return reply.bytes();
        }
        return new Packet(main, sub).shortValue(1).string("不支持的请求").bytes();
    }

    private byte[] loginReply(short main, short sub, String rights) {
        return new Packet(main, sub).shortValue(0).string(settings.getOrDefault("notice", "")).string(rights)
                .string(settings.getOrDefault("update_url", "")).string(settings.getOrDefault("update_text", ""))
                .bytes();
    }

    /** A price as an int with the given decimals: "380" with 3 is 380000. */
    private static int scaled(String price, short decimals) {
        return new BigDecimal(price).setScale(decimals).unscaledValue().intValue();
    }

    /** Skips the device header: version, device id, token, then six ints. */
    private static void skipDevice(Fields request) {
        request.nextString();
        request.nextString();
        request.nextString();
        request.at += 24;
    }

    /**
     * Starts the stand-in on the port given (default 18081) and returns: it serves on daemon
     * threads for as long as the caller's process runs (the start command's).
     */
    public static void main(String[] args) throws IOException {
        QuoteServer server = new QuoteServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        server.start();
        System.out.println("quote stand-in listening on 127.0.0.1:" + server.getPort());
    }
}
