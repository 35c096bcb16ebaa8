/*
 * Sends trade requests through the app's sdk to a local trade server and checks both sides: the
 * reply that reaches the handler and the fields the server received. Replies arrive as messages on
 * the main looper, identified by their what and arg1. The handler copies each one into a list, and
 * await idles the looper and picks out the wanted message. The connect reply must arrive before
 * login, and login must fill the session before any query, because the queries take their session
 * from it.
 */
package obnonia.qlmobile.trade.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.protocol.LargeRequestPacket;
import obnonia.qlmobile.protocol.ResponseData;
import stubs.trade.TradeServer;

@RunWith(RobolectricTestRunner.class)
public class TradeRequestTest {
    private final QLMobile app = (QLMobile) RuntimeEnvironment.getApplication();
    private final List<Message> got = new ArrayList<>();
    private TradeServer server;

    private Message await(int what, int arg1) throws InterruptedException {
        // Up to 500 rounds of idling the looper and sleeping 10 ms, about five seconds, since a
        // reply can arrive between rounds.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Message m : got) {
                if (m.what == what && m.arg1 == arg1) {
                    // The matched message is removed so that a later await for the same pair, such
                    // as 200/0 after the connect, finds the newer one.
                    got.remove(m);
                    return m;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + what + "/" + arg1 + " among " + got);
    }

    @After
    public void tearDown() throws Exception {
        // The connection is closed after each test; the server is null when a test never starts
        // one.
        app.sdk.close();
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void requestsNoScreenSendsGoOutWithTheirFieldsAndTheirRepliesComeBack() throws Exception {
        // The server is started on 0, and the test connects to whatever port getPort then reports.
        server = new TradeServer(0);
        server.start();
        app.sdk.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A copy is kept because the looper recycles a message once handleMessage returns.
                got.add(Message.obtain(msg));
            }
        });
        app.sdk.connect("127.0.0.1", server.getPort());
        await(200, 0);
        app.sdk.loginEncrypted(1, 0, 0, "10001", "111111");
        await(200, 1);
        // the login reply fills the session
        TradeSessionHelper s = app.tradeSessionHelper;
        assertEquals("880010001", s.sessionAccount);

        // The server answers these queries with an empty ResponseData, so each reply is compared
        // by its encoding against a fresh empty one.
        byte[] empty = new ResponseData().encode();
        app.sdk.queryIpo("1");
        assertArrayEquals(empty, ((ResponseData) await(200, 40).obj).encode());
        assertEquals("1", server.lastRequest(146, 40).GetFieldValueStr(20));

        app.sdk.transferFunds("10000", "HKD");
        assertArrayEquals(empty, ((ResponseData) await(200, 160).obj).encode());
        assertEquals("HKD", server.lastRequest(146, 160).GetFieldValueStr(21));

        app.sdk.queryFinancing(1, "2");
        assertArrayEquals(empty, ((ResponseData) await(200, 80).obj).encode());
        assertEquals("1", server.lastRequest(146, 80).GetFieldValueStr(51));

        app.sdk.queryFundHoldings(2024, "00700", "A", 20240101, 20, 0, 0, 0L);
        LargeRequestPacket reply = (LargeRequestPacket) await(200, 0).obj;
        assertArrayEquals(new LargeRequestPacket().encode(), reply.encode());
        // The fund holdings request is looked up under 3 and 0 rather than 146, and its field 29
        // must equal the session's sessionType.
        LargeRequestPacket sent = server.lastRequest(3, 0);
        assertEquals("00700", sent.GetFieldValueStr(183));
        assertEquals("20", sent.GetFieldValueStr(22));
        assertEquals(s.sessionType, sent.GetFieldValueStr(29));

        // a session id not the connection's is refused
        s.sessionType = "other";
        // With sessionType changed, the request no longer matches the session the connection
        // logged in with, and it comes back as 201/34 carrying a message text instead of a reply.
        app.sdk.queryDeliveryList();
        assertEquals("未登录或会话已失效，请重新登录", await(201, 34).obj);
    }

    @Test
    public void aRequestBeforeConnectIsNotSent() {
        // With no connection the request is not sent, and the call returns -1.
        assertEquals(-1, app.sdk.queryIpo("1"));
    }
}
