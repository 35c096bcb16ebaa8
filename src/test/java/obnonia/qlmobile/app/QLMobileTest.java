/*
 * Exercises the app object's own-stock list, saved profile, rights parsing and ini table loading
 * under Robolectric, with one test also running a local quote server that receives the uploaded
 * list. Each list entry is written as a two-digit market number followed by the code, and entries
 * are joined by commas, so market 3 with code 00700 reads as 0300700. All tests share the single
 * application instance. They set its account key before touching the list, since the saved and
 * uploaded list is kept per account.
 */
package obnonia.qlmobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import obnonia.qlmobile.bean.ClientConfig;
import stubs.quote.QuoteServer;

@RunWith(RobolectricTestRunner.class)
public class QLMobileTest {
    private final QLMobile app = (QLMobile) RuntimeEnvironment.getApplication();

    /**
     * Builds a subscription from only a market and a code; the byte cast leaves small market
     * numbers such as 1 or 3 unchanged.
     */
    private static ClientConfig.QuoteSubscription stock(int market, String code) {
        ClientConfig.QuoteSubscription s = new ClientConfig.QuoteSubscription();
        s.market = (byte) market;
        s.code = code;
        return s;
    }

    @Test
    public void selfStockListEditsAreKeptAndUploadedAfterTheLastEdit() throws Exception {
        QuoteServer quote = new QuoteServer(QuoteServer.DEFAULT_PORT);
        quote.start();
        try {
            app.accountKey = "demo";
            // the two seeded entries
            assertEquals("01000001,02399001", app.getMyStockCodes());
            // A new entry returns 0 and goes to the end, while adding one already in the list
            // returns -1 and leaves the list as it was.
            assertEquals(0, app.addStock(stock(3, "00700")));
            assertEquals(-1, app.addStock(stock(3, "00700")));
            assertEquals(0, app.insertStock(0, stock(3, "00005")));
            // Traced: after the insert the list is 0300005, 01000001, 02399001, 0300700. Moving
            // index 0 to index 3 gives 01000001, 02399001, 0300700, 0300005, and the removal then
            // drops 01000001.
            app.moveStock(0, 3);
            assertEquals(0, app.removeStock(stock(1, "000001")));
            assertEquals("02399001,0300700,0300005", app.getMyStockCodes());
            // The upload comes some time after the last edit, so the server is polled every 100 ms
            // for up to nine seconds before the comparison.
            long deadline = System.currentTimeMillis() + 9000;
            while (quote.getMyStockCodes("demo") == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(100);
            }
            assertEquals("02399001,0300700,0300005", quote.getMyStockCodes("demo"));
            // read back at the next start
            app.clearMyStockList();
            // The list is emptied in memory first, so the codes seen after onCreate can only have
            // come from what was stored.
            app.onCreate();
            assertEquals("02399001,0300700,0300005", app.getMyStockCodes());
        } finally {
            quote.stop();
        }
    }

    @Test
    public void aLongStockNameIsSavedAndReadBack() {
        app.accountKey = "demo";
        // Cleared first so that index 0 below is the entry added here and not one of the seeded
        // ones.
        app.clearMyStockList();
        ClientConfig.QuoteSubscription s = stock(3, "00700");
        s.name = "腾讯控股有限公司";
        app.addStockNoSave(s);
        // addStockNoSave changes only the list in memory; this explicit save is what the read
        // below loads from.
        app.saveMyStockData(0);
        app.clearMyStockList();
        app.readMyStockDataEx();
        assertEquals("腾讯控股有限公司", app.getMyStock(0).name);
    }

    @Test
    public void profileIsStoredReadBackAndClearedOnLogout() {
        // a Chinese name takes more bytes than characters; the ASCII password as many
        app.saveProfile("张三丰", "111111");
        ClientConfig.Credentials read = new ClientConfig.Credentials();
        app.loadProfile(read);
        assertEquals("张三丰", read.account);
        assertEquals("111111", read.password);
        // the password is kept only in the encrypted profile, not in the plain preferences
        assertFalse(app.getSharedPreferences("push", 0).getAll().containsValue("111111"));
        // Logout must clear the stored account, so a fresh load afterwards gives null or an empty
        // string.
        app.logout();
        ClientConfig.Credentials after = new ClientConfig.Credentials();
        app.loadProfile(after);
        assertTrue(after.account == null || after.account.isEmpty());
    }

    @Test
    public void rightsIdsSetTheRightsLevels() {
        // The ids come as one comma-separated string; an empty string resets the levels, as
        // rightsLevelHk going back to 0 shows.
        app.parseRights("30,32,49");
        assertEquals(1, app.rightsLevelL2);
        assertEquals(2, app.rightsLevelHk);
        assertEquals(1, app.rightsFlag49);
        app.parseRights("");
        assertEquals(0, app.rightsLevelHk);
    }

    @Test
    public void iniTablesLoadFromTheShippedFiles() {
        // Each load takes a section number and fills the app's tables from the shipped ini files,
        // so the asserted values follow those files' contents.
        app.initConfigTrade(1);
        assertEquals("证券", app.tradeNames[0].toString());
        assertEquals("证券名称", app.tradeNamesById.get(9));
        app.loadHqConfig(1);
        assertEquals(5, app.fieldPushBytes.length);
        assertEquals(49, app.fieldPushBytes[2]);
        assertEquals(49, app.hqCodes[1]);
        assertEquals(java.util.Arrays.asList(49, 50), app.hqIdGroups.get(1));
        // a section without field_push and field_fix loads too
        app.loadHqConfig(2);
        app.loadMailConfig(1);
        assertEquals(2, app.mailCodes[1]);
        // Loading this section also writes default choice texts into the "more" preferences, which
        // is what the check below reads.
        app.loadMoreConfig(10001);
        assertEquals(22, app.moreCodes.length);
        // the default fifth choice of the "more" screen is choice 22
        assertEquals("风险测评", new obnonia.qlmobile.tools.PrefStore(app, "more").getString("choiceText5"));
        app.loadConfigById(1);
        assertEquals("价格", app.configNames[1].toString());
        assertEquals("委托价格", app.namesById.get(20));
    }
}
