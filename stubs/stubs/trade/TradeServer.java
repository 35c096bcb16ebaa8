package stubs.trade;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import javax.crypto.Cipher;

import obnonia.qlmobile.net.ByteCodec;
import obnonia.qlmobile.protocol.LargeRequestPacket;
import obnonia.qlmobile.protocol.ResponseData;
import obnonia.qlmobile.trade.request.TradeManager.Frame;
import stubs.StandInServer;

/**
 * Stand-in for the trade server, which can't be had: a small server on 127.0.0.1 that speaks the
 * app's trade protocol (obnonia.qlmobile.trade.request.TradeManager.Frame, with ResponseData and
 * LargeRequestPacket bodies). Its state is in memory, seeded from trade_data.txt beside this file:
 * accounts, shareholder accounts, currencies, funds, holdings, deals, stocks and fees. Placed orders are listed,
 * cancelled ones show as cancelled, a changed password is the one that works next.
 *
 * Login [41][1] (LargeRequestPacket): 148 account, 29 password, 30 "1" when 29 is the password
 * RSA/ECB/PKCS1-encrypted with getPublicKey() in Base64. The reply's first row is the session:
 * 1 fund account (the session account), 2 branch, 4 branch name, 16 session id (sent back by the
 * [146] requests in 16 and by [3][0] in 29), 148 account, 9 client name, 61 two-step verification
 * ("0" none, "1" asked), 63 risk confirm mode; then a row per shareholder account: 7 market,
 * 5 shareholder account, 1 fund account. A login with 153 safe type 5 needs in 154 the one-time
 * password that [41][207] (a ResponseData: 148 account, 29 password) made at random, printed on
 * System.out and kept (oneTimePassword); safe type 4 (dynamic token) is refused, as the stand-in
 * has no token device. A group account login [41][170] (148, 29) answers a row per sub-account
 * (trade_data.txt group=): 148 account, 29 login password. Two-step verification and the password status, [41][16]
 * to [41][20], as verifyrequest.VerifyRequests sends them: a code sent (17) is made at random,
 * printed on System.out and kept (verificationCode); step 19 refuses, with the password rules, a
 * login password that trade_data.txt marks as not keeping them (weak_password=) until it is
 * changed. The [146] requests and [3][0] need the connection's
 * session; a request the server keeps no data for gets an empty record set. An order [146][32]
 * carries the session's password in 32 (TradeManager.sendRequest adds it: the trade password typed
 * for an order, else the login password the session logged in with); unless risk_confirm_mode is 0,
 * one whose 32 is neither the account's trade password nor that login password is refused
 * (交易密码错误). A largest-quantity query [146][26] for no code answers 0.
 * A refusal is a frame with status 1 and the message as its body.
 */
public class TradeServer extends StandInServer {

    public static final int DEFAULT_PORT = 18082;
    public static final String DATA_FILE = "stubs/stubs/trade/trade_data.txt";
    private static final String OPEN = "已报";

    private static final class Account {
        String id, name, branch, fundAccount, verify, phone, email;
        /** The login password's expiry date. */
        LocalDate expiry;
        /** The seeded login password when it doesn't keep password_rules (step 19 refuses it), else "". */
        String weakPassword = "";
        /** The last verification code sent, its serial number, and the codes sent since the login. */
        String code = "", serial = "";
        int sends;
        /** The one-time login password last sent ([41][207]), "" when none. */
        String oneTimePassword = "";
        /** A group account's sub-accounts. */
        final List<String> subAccounts = new ArrayList<>();
        /** The login password, then the trade password. */
        String[] passwords;
        final Map<String, String> shareholders = new LinkedHashMap<>();
        final List<String[]> funds = new ArrayList<>();
        final Map<String, String[]> holdings = new LinkedHashMap<>();
        final List<Order> orders = new ArrayList<>();
        /** Deals: days before today, deal number, order number, code, side, quantity, price. */
        final List<String[]> deals = new ArrayList<>();
    }

    private static final class Stock {
        String code, name, market;
        int lot;
        BigDecimal price;
    }

    private static final class Order {
        String no, status = OPEN;
        Stock stock;
        int side;
        /** 交易盘别 (trade type, 1 an auction order, which can't be changed). */
        int type;
        long qty;
        BigDecimal price;
    }

    /** One connection's login session. */
    private static final class Session {
        Account account;
        String id = "";
        /** The login password the session logged in with. */
        String password = "";
    }

    private static final class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    private final KeyPair keys;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Stock> stocks = new LinkedHashMap<>();
    private final List<String[]> fees = new ArrayList<>();
    /** Currency code: its type (the reply field 6) and name. */
    private final Map<String, String[]> currencies = new HashMap<>();
    private final Map<String, String> settings = new HashMap<>();
    private final Map<Integer, byte[]> lastRequests = new ConcurrentHashMap<>();
    private int nextOrderNo = 1001;

    /** Reads DATA_FILE and binds 127.0.0.1:port (0 = any free port); start() begins serving. */
    public TradeServer(int port) throws IOException, GeneralSecurityException {
        super("trade-stand-in", port);
        for (String line : Files.readAllLines(Paths.get(DATA_FILE), StandardCharsets.UTF_8)) {
            int eq = line.indexOf('=');
            if (line.startsWith("#") || eq < 0) {
                continue;
            }
            String key = line.substring(0, eq).trim();
            String[] v = line.substring(eq + 1).trim().split(",", -1);
            Account owner = accounts.get(v[0]);
            if (key.equals("account")) {
                Account a = new Account();
                a.id = v[0];
                a.passwords = new String[] {v[1], v[2]};
                a.name = v[3];
                a.branch = v[4];
                a.fundAccount = v[5];
                a.phone = v[6];
                a.email = v[7];
                a.verify = v[8];
                a.expiry = LocalDate.now().plusDays(Integer.parseInt(v[9]));
                accounts.put(a.id, a);
            } else if (key.equals("group")) {
                owner.subAccounts.add(v[1]);
            } else if (key.equals("weak_password")) {
                owner.weakPassword = owner.passwords[0];
            } else if (key.equals("shareholder")) {
                owner.shareholders.put(v[1], v[2]);
            } else if (key.equals("fund")) {
                owner.funds.add(Arrays.copyOfRange(v, 1, 4));
            } else if (key.equals("holding")) {
                owner.holdings.put(v[1], Arrays.copyOfRange(v, 2, 6));
            } else if (key.equals("stock")) {
                Stock s = new Stock();
                s.code = v[0];
                s.name = v[1];
                s.market = v[2];
                s.lot = Integer.parseInt(v[3]);
                s.price = new BigDecimal(v[4]);
                stocks.put(s.code, s);
            } else if (key.equals("order")) {
                Order o = new Order();
                o.no = v[1];
                o.stock = stocks.get(v[2]);
                o.side = Integer.parseInt(v[3]);
                o.qty = Long.parseLong(v[4]);
                o.price = new BigDecimal(v[5]);
                o.type = Integer.parseInt(v[6]);
                owner.orders.add(o);
            } else if (key.equals("deal")) {
                owner.deals.add(Arrays.copyOfRange(v, 1, 8));
            } else if (key.equals("currency")) {
                currencies.put(v[0], Arrays.copyOfRange(v, 1, 3));
            } else if (key.equals("fee")) {
                fees.add(v);
            } else {
                settings.put(key, line.substring(eq + 1).trim());
            }
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
    }

    /** The RSA public key (X.509, Base64) that an encrypted login password is encrypted with. */
    public String getPublicKey() {
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    /** The last verification code sent to the account's phone or e-mail ("" if none). */
    public synchronized String verificationCode(String account) {
        return accounts.get(account).code;
    }

    /** The one-time login password last sent to the account's phone ("" if none). */
    public synchronized String oneTimePassword(String account) {
        return accounts.get(account).oneTimePassword;
    }

    /** The fields of the last [main][sub] request received (first row current), or null. */
    public LargeRequestPacket lastRequest(int main, int sub) {
        byte[] body = lastRequests.get(main << 16 | sub);
        return body == null ? null : fields(body);
    }

    @Override
    protected void serve(Socket socket) throws IOException {
        Session session = new Session();
        InputStream in = socket.getInputStream();
        Frame request;
        while ((request = Frame.read(in)) != null) {
            lastRequests.put(request.main << 16 | request.sub, request.body);
            answer(session, request).write(socket.getOutputStream());
        }
    }

    private synchronized Frame answer(Session session, Frame request) {
        LargeRequestPacket f = fields(request.body);
        try {
            List<ResponseData> rows = rows();
            if (request.main == 41 && request.sub == 1) {
                rows = login(session, f);
            } else if (request.main == 41 && request.sub == 170) {
                rows = groupLogin(f);
            } else if (request.main == 41 && request.sub == 207) {
                rows = sendOneTimePassword(f);
            } else if (request.main == 41 && request.sub >= 16 && request.sub <= 20) {
                rows = verify(session(session, ""), request.sub, f);
            } else if (request.main == 146) {
                rows = trade(session(session, f.GetFieldValueStr(16)), session.password, request.sub, f);
            } else if (request.main == 3) {
                session(session, f.GetFieldValueStr(29));
            }
            return new Frame(request.main, request.sub, request.sequence, request.kind, 0, body(rows));
        } catch (RuntimeException e) {
            String message = e instanceof Refused ? e.getMessage() : "请求格式错误";
            return new Frame(request.main, request.sub, request.sequence, request.kind, 1,
                    message.getBytes(StandardCharsets.UTF_8));
        }
    }

    private List<ResponseData> login(Session session, LargeRequestPacket f) {
        Account a = account(f);
        String safeType = f.GetFieldValueStr(153);
        if (safeType.equals("4") || safeType.equals("5")
                && (a.oneTimePassword.isEmpty() || !a.oneTimePassword.equals(f.GetFieldValueStr(154)))) {
            throw new Refused("安全口令错误");
        }
        if (safeType.equals("5")) {
            a.oneTimePassword = "";
        }
        session.account = a;
        session.id = UUID.randomUUID().toString();
        session.password = a.passwords[0];
        a.sends = 0;
        List<ResponseData> rows = rows(row(1, a.fundAccount, 2, a.branch, 4, settings.getOrDefault("branch." + a.branch, ""),
                16, session.id, 148, a.id, 9, a.name, 61, a.verify, 63, settings.getOrDefault("risk_confirm_mode", "0")));
        for (Map.Entry<String, String> s : a.shareholders.entrySet()) {
            rows.add(row(7, s.getKey(), 5, s.getValue(), 1, a.fundAccount));
        }
        return rows;
    }

    /** The account of 148 whose login password is 29 (RSA-encrypted when 30 is "1"). */
    private Account account(LargeRequestPacket f) {
        Account a = accounts.get(f.GetFieldValueStr(148));
        String password = f.GetFieldValueStr(29);
        if (a == null || !a.passwords[0].equals(f.GetFieldValueStr(30).equals("1") ? decrypt(password) : password)) {
            throw new Refused("帐号或密码错误");
        }
        return a;
    }

    /** [41][170]: a group account's sub-accounts. */
    private List<ResponseData> groupLogin(LargeRequestPacket f) {
        Account a = account(f);
        if (a.subAccounts.isEmpty()) {
            throw new Refused("该帐号不是集团帐号");
        }
        List<ResponseData> rows = rows();
        for (String id : a.subAccounts) {
            rows.add(row(148, id, 29, accounts.get(id).passwords[0]));
        }
        return rows;
    }

    /** [41][207]: makes a one-time login password and "sends" it to the account's phone. */
    private List<ResponseData> sendOneTimePassword(LargeRequestPacket f) {
        Account a = account(f);
        a.oneTimePassword = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
        System.out.println("trade stand-in: one-time password for " + a.id + " is " + a.oneTimePassword + " (sent to " + a.phone + ")");
        return rows(row(60, "一次性口令已发送至手机" + a.phone));
    }

    /** Steps 16 to 20 (148 account, 29 login password: the session's). */
    private List<ResponseData> verify(Account a, int sub, LargeRequestPacket f) {
        if (!a.id.equals(f.GetFieldValueStr(148)) || !a.passwords[0].equals(f.GetFieldValueStr(29))) {
            throw new Refused("帐号或密码错误");
        }
        DateTimeFormatter day = DateTimeFormatter.BASIC_ISO_DATE;
        LocalDate today = LocalDate.now();
        int warningDays = Integer.parseInt(settings.getOrDefault("password_warning_days", "7"));
        String warning = ChronoUnit.DAYS.between(today, a.expiry) <= warningDays ? "1" : "0";
        switch (sub) {
            case 16: // verification type, where a code can go: 1963 phones, 1981 e-mails, 1982 S/E
                String ways = a.phone.isEmpty() ? "E" : a.email.isEmpty() ? "S" : "S,E";
                return rows(row(1959, a.verify, 1963, a.phone, 1981, a.email, 1982, ways));
            case 17: // send a code by 1982 S to phone 1967, E to e-mail 1983; 1969 sends left, -1 failed
                boolean sms = f.GetFieldValueStr(1982).equals("S");
                String to = f.GetFieldValueStr(sms ? 1967 : 1983);
                if (to.isEmpty() || !to.equals(sms ? a.phone : a.email)) {
                    return rows(row(1969, "-1"));
                }
                int left = Integer.parseInt(settings.getOrDefault("verify_sends", "5")) - a.sends;
                if (left <= 0) {
                    throw new Refused("验证码发送次数已用完，请重新登录");
                }
                a.sends++;
                a.code = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
                a.serial = UUID.randomUUID().toString();
                System.out.println("trade stand-in: verification code for " + a.id + " is " + a.code + " (sent to " + to + ")");
                return rows(row(1969, String.valueOf(left - 1), 1968, a.serial));
            case 18: // check code 1964 of serial 1968
                if (a.code.isEmpty() || !a.code.equals(f.GetFieldValueStr(1964)) || !a.serial.equals(f.GetFieldValueStr(1968))) {
                    throw new Refused("验证码错误，请重新输入");
                }
                a.code = "";
                return rows(row(1961, "1"));
            case 19: // password rules: a login password that doesn't keep them is refused with them
                if (a.passwords[0].equals(a.weakPassword)) {
                    throw new Refused(settings.getOrDefault("password_rules", ""));
                }
                return rows(row(2035, settings.getOrDefault("password_rules", ""), 2036, a.expiry.format(day), 2037, warning));
            default: // 20: password expiry
                return rows(row(2038, String.valueOf(warningDays), 2036, a.expiry.format(day),
                        2039, String.valueOf(ChronoUnit.DAYS.between(today, a.expiry)), 2037, warning,
                        2040, a.expiry.minusDays(warningDays).format(day), 2041, today.format(day)));
        }
    }

    /** The session's account; a session id sent with the request must be the session's. */
    private static Account session(Session session, String id) {
        if (session.account == null || !id.isEmpty() && !id.equals(session.id)) {
            throw new Refused("未登录或会话已失效，请重新登录");
        }
        return session.account;
    }

    /** The [146] requests (field numbers as TradeRequest sends them). */
    private List<ResponseData> trade(Account a, String loginPassword, int sub, LargeRequestPacket f) {
        List<ResponseData> rows = rows();
        switch (sub) {
            case 2: // shareholder accounts
                for (Map.Entry<String, String> s : a.shareholders.entrySet()) {
                    rows.add(row(7, Integer.parseInt(s.getKey()), 5, s.getValue(), 1, a.fundAccount, 9, a.name));
                }
                return rows;
            case 10: // holdings (trade_server.ini f_107)
                for (Map.Entry<String, String[]> e : a.holdings.entrySet()) {
                    String[] h = e.getValue();
                    Stock s = stocks.get(e.getKey());
                    BigDecimal qty = new BigDecimal(h[1]);
                    BigDecimal cost = new BigDecimal(h[3]);
                    BigDecimal price = s == null ? cost : s.price;
                    rows.add(row(8, e.getKey(), 9, h[0], 22, qty.intValue(), 24, (int) sellable(a, e.getKey()),
                            23, h[3], 49, price.toPlainString(), 41, money(price.multiply(qty)),
                            26, money(price.subtract(cost).multiply(qty)), 7, s == null ? 0 : Integer.parseInt(s.market),
                            6, Integer.parseInt(currencies.get(a.funds.get(0)[0])[0]), 99, a.holdings.size()));
                }
                return page(rows, f);
            case 11: // funds (trade_server.ini f_108): the total line (6 = -1), then a row per currency
                // (15 code, 6 type); the first currency pays for orders and values the holdings
                BigDecimal[] total = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
                for (String[] fund : a.funds) {
                    boolean first = fund == a.funds.get(0);
                    BigDecimal balance = new BigDecimal(fund[1]);
                    BigDecimal available = first ? available(a) : balance.subtract(new BigDecimal(fund[2]));
                    String[] currency = currencies.get(fund[0]);
                    rows.add(row(30, currency[1], 15, fund[0], 6, Integer.parseInt(currency[0]), 31, money(available),
                            32, money(first ? balance.add(holdingsValue(a)) : balance), 33, fund[2], 35, money(balance), 36, "0.00"));
                    total[0] = total[0].add(available);
                    total[1] = total[1].add(new BigDecimal(fund[2]));
                    total[2] = total[2].add(balance);
                }
                rows.add(0, row(30, "合计", 15, "", 6, -1, 31, money(total[0]), 33, money(total[1]), 35, money(total[2]), 36, "0.00"));
                return rows;
            case 13: // today's deals (no name: the query page takes it from the quotes)
            case 9: // past deals of the days 31..32 (yyyy/MM/dd)
                LocalDate today = LocalDate.now();
                DateTimeFormatter slashed = DateTimeFormatter.ofPattern("yyyy/MM/dd");
                for (String[] d : a.deals) {
                    LocalDate day = today.minusDays(Integer.parseInt(d[0]));
                    if (sub == 13 ? day.equals(today) : !day.isBefore(LocalDate.parse(f.GetFieldValueStr(31), slashed))
                            && !day.isAfter(LocalDate.parse(f.GetFieldValueStr(32), slashed))) {
                        int side = Integer.parseInt(d[4]);
                        BigDecimal dealPrice = new BigDecimal(d[6]);
                        rows.add(row(17, d[1], 10, d[2], 19, day.format(slashed), 8, d[3], 7, Integer.parseInt(stock(d[3]).market),
                                20, side, 34, side == 1 ? "买入" : "卖出", 22, d[6], 21, Integer.parseInt(d[5]),
                                28, money(dealPrice.multiply(new BigDecimal(d[5])))));
                    }
                }
                for (ResponseData row : rows) {
                    row.put(99, rows.size());
                }
                return page(rows, f);
            case 3: // today's orders
            case 7:
                for (Order o : a.orders) {
                    // 38/39/41 quantity, price and status as the order lists show them (trade_server.ini
                    // f_3003...), 60 trade type, 6 currency, 49 1 when it can't be changed, 99 how many orders
                    rows.add(row(10, o.no, 8, o.stock.code, 9, o.stock.name, 7, Integer.parseInt(o.stock.market),
                            20, o.side, 22, o.price.toPlainString(), 21, (int) o.qty, 30, o.status,
                            38, (int) o.qty, 39, o.price.toPlainString(), 41, o.status, 60, o.type, 6, 4,
                            49, o.type == 1 ? 1 : 0, 99, a.orders.size(), 34, o.side == 1 ? "买入" : "卖出"));
                }
                return page(rows, f);
            case 20: // stock information; the stocks are traded in HKD (currency 4)
                Stock s = stock(f.GetFieldValueStr(8));
                String price = s.price.toPlainString();
                return rows(row(9, s.name, 7, Integer.parseInt(s.market), 21, price, 25, price, 40, price, 50, price,
                        35, s.lot, 6, 4, 15, "港元"));
            case 26: // largest quantity to buy (21 = 1) or sell
                if (f.GetFieldValueStr(8).isEmpty()) { // nothing can be bought or sold of no stock
                    return rows(row(31, "0", 23, 0));
                }
                Stock st = stock(f.GetFieldValueStr(8));
                long max = sellable(a, st.code);
                if (f.GetFieldValueStr(21).equals("1")) {
                    BigDecimal p = f.GetFieldValueStr(20).isEmpty() ? st.price : new BigDecimal(f.GetFieldValueStr(20));
                    BigDecimal lot = p.multiply(BigDecimal.valueOf(st.lot));
                    max = lot.signum() <= 0 ? 0 : available(a).divide(lot, 0, RoundingMode.DOWN).longValue() * st.lot;
                }
                return rows(row(31, String.valueOf(max), 23, max));
            case 32: // place an order
                String password = f.GetFieldValueStr(32);
                if (!settings.getOrDefault("risk_confirm_mode", "0").equals("0") && !a.passwords[1].equals(password)
                        && !loginPassword.equals(password)) {
                    throw new Refused("交易密码错误");
                }
                Order o = new Order();
                o.stock = stock(f.GetFieldValueStr(8));
                o.side = Integer.parseInt(f.GetFieldValueStr(20));
                o.type = Integer.parseInt(f.GetFieldValueStr(23));
                a.orders.add(o);
                try {
                    // an auction order (23 = 1, 竞价盘) carries no price: it is taken at the stock's price
                    change(a, o, f.GetFieldValueStr(23).equals("1") ? o.stock.price.toPlainString() : f.GetFieldValueStr(22),
                            f.GetFieldValueStr(21));
                } catch (RuntimeException e) {
                    a.orders.remove(o);
                    throw e;
                }
                o.no = String.valueOf(nextOrderNo++);
                return rows(row(10, o.no));
            case 28: // cancel an order
                Order cancelled = openOrder(a, f.GetFieldValueStr(10));
                cancelled.status = "已撤";
                return rows(row(10, cancelled.no));
            case 31: // modify an order
                Order modified = openOrder(a, f.GetFieldValueStr(10));
                String oldPrice = modified.price.toPlainString();
                String oldQty = String.valueOf(modified.qty);
                try {
                    change(a, modified, f.GetFieldValueStr(22), f.GetFieldValueStr(21));
                } catch (RuntimeException e) {
                    change(a, modified, oldPrice, oldQty);
                    throw e;
                }
                return rows(row(10, modified.no));
            case 36: // fees of an order of 21 shares at 22
                BigDecimal amount = new BigDecimal(f.GetFieldValueStr(22)).multiply(new BigDecimal(f.GetFieldValueStr(21)));
                for (String[] fee : fees) {
                    rows.add(row(25, fee[0], 26, money(amount.multiply(new BigDecimal(fee[1])).max(new BigDecimal(fee[2])))));
                }
                return rows;
            case 30: // change passwords: 24 "2" both, else 25 "1" login (20 old, 21 new) / "0" trade (22, 23)
                boolean both = f.GetFieldValueStr(24).equals("2");
                String[] changed = a.passwords.clone();
                if (both || f.GetFieldValueStr(25).equals("1")) {
                    changed[0] = newPassword(a.passwords[0], f.GetFieldValueStr(20), f.GetFieldValueStr(21));
                }
                if (both || f.GetFieldValueStr(25).equals("0")) {
                    changed[1] = newPassword(a.passwords[1], f.GetFieldValueStr(22), f.GetFieldValueStr(23));
                }
                if (!changed[0].equals(a.passwords[0])) {
                    a.expiry = LocalDate.now().plusDays(Integer.parseInt(settings.getOrDefault("password_valid_days", "90")));
                }
                a.passwords = changed;
                return rows(row(60, "密码修改成功"));
            case 25: // change one password: 25 "2" fund (login) password, else trade password
                int which = f.GetFieldValueStr(25).equals("2") ? 0 : 1;
                a.passwords[which] = newPassword(a.passwords[which], f.GetFieldValueStr(20), f.GetFieldValueStr(21));
                if (which == 0) {
                    a.expiry = LocalDate.now().plusDays(Integer.parseInt(settings.getOrDefault("password_valid_days", "90")));
                }
                return rows(row(60, "密码修改成功"));
            default:
                return rows;
        }
    }

    /** The new password, once the old one sent is the current one. */
    private static String newPassword(String current, String old, String changed) {
        if (!current.equals(old)) {
            throw new Refused("原密码错误");
        }
        if (changed.isEmpty()) {
            throw new Refused("新密码不能为空");
        }
        return changed;
    }

    private Stock stock(String code) {
        Stock s = stocks.get(code);
        if (s == null) {
            throw new Refused("证券代码不存在");
        }
        return s;
    }

    private static Order openOrder(Account a, String no) {
        for (Order o : a.orders) {
            if (o.no.equals(no) && o.status.equals(OPEN)) {
                return o;
            }
        }
        throw new Refused("委托不存在或已不能撤改");
    }

    /** Sets an order's price and quantity; refused unless the lot, cash and sellable quantity allow. */
    private void change(Account a, Order o, String price, String qty) {
        o.price = new BigDecimal(price);
        o.qty = Long.parseLong(qty);
        if (o.price.signum() <= 0 || o.qty <= 0 || o.qty % o.stock.lot != 0) {
            throw new Refused("委托价格或数量错误");
        }
        if (o.side == 1 ? available(a).signum() < 0 : sellable(a, o.stock.code) < 0) {
            throw new Refused(o.side == 1 ? "可用资金不足" : "可卖数量不足");
        }
    }

    /** Cash of the account's first currency less its frozen amount and the open buy orders. */
    private static BigDecimal available(Account a) {
        String[] fund = a.funds.get(0);
        BigDecimal cash = new BigDecimal(fund[1]).subtract(new BigDecimal(fund[2]));
        for (Order o : a.orders) {
            if (o.side == 1 && o.status.equals(OPEN)) {
                cash = cash.subtract(o.price.multiply(BigDecimal.valueOf(o.qty)));
            }
        }
        return cash;
    }

    private static long sellable(Account a, String code) {
        long n = a.holdings.containsKey(code) ? Long.parseLong(a.holdings.get(code)[2]) : 0;
        for (Order o : a.orders) {
            if (o.side != 1 && o.status.equals(OPEN) && o.stock.code.equals(code)) {
                n -= o.qty;
            }
        }
        return n;
    }

    private BigDecimal holdingsValue(Account a) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Map.Entry<String, String[]> e : a.holdings.entrySet()) {
            Stock s = stocks.get(e.getKey());
            BigDecimal price = s == null ? new BigDecimal(e.getValue()[3]) : s.price;
            sum = sum.add(price.multiply(new BigDecimal(e.getValue()[1])));
        }
        return sum;
    }

    private String decrypt(String base64) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new Refused("帐号或密码错误");
        }
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** The rows from f11 (start) on, at most f12 (count; 0 = all) of them. */
    private static List<ResponseData> page(List<ResponseData> rows, LargeRequestPacket f) {
        String start = f.GetFieldValueStr(11);
        String count = f.GetFieldValueStr(12);
        int from = Math.min(rows.size(), start.isEmpty() ? 0 : Math.max(0, Integer.parseInt(start)));
        int n = count.isEmpty() ? 0 : Integer.parseInt(count);
        return rows.subList(from, n <= 0 ? rows.size() : Math.min(rows.size(), from + n));
    }

    /** A request body, read with the app's decoder (ResponseData and LargeRequestPacket share the layout). */
    private static LargeRequestPacket fields(byte[] body) {
        LargeRequestPacket f = new LargeRequestPacket(body);
        f.decode();
        f.moveToFirst();
        return f;
    }

    /** One row: field number, value, field number, value... (String, Integer or Long values). */
    private static ResponseData row(Object... pairs) {
        ResponseData row = new ResponseData();
        for (int i = 0; i < pairs.length; i += 2) {
            int field = (Integer) pairs[i];
            if (pairs[i + 1] instanceof Integer) {
                row.put(field, (Integer) pairs[i + 1]);
            } else if (pairs[i + 1] instanceof Long) {
                row.put(field, (Long) pairs[i + 1]);
            } else {
                row.put(field, (String) pairs[i + 1]);
            }
        }
        return row;
    }

    private static List<ResponseData> rows(ResponseData... rows) {
        return new ArrayList<>(Arrays.asList(rows));
    }

    /** The rows as one body: the row count, then each row's own one-row encoding without its count. */
    private static byte[] body(List<ResponseData> rows) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] count = new byte[2];
        ByteCodec.writeShort(count, 0, (short) rows.size());
        out.write(count, 0, 2);
        for (ResponseData row : rows) {
            byte[] encoded = row.encode();
            out.write(encoded, 2, encoded.length - 2);
        }
        return out.toByteArray();
    }

    /**
     * Starts the stand-in on the port given (default 18082) and returns: it serves on daemon
     * threads for as long as the caller's process runs (the start command's).
     */
    public static void main(String[] args) throws Exception {
        TradeServer server = new TradeServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        server.start();
        System.out.println("trade stand-in listening on 127.0.0.1:" + server.getPort());
    }
}
