/*
 * Checks that the trade configuration reads the login screen settings and the per-function column
 * layouts from the shipped ini text. A function section either lists its own detail names or takes
 * them from its columns. The second case is tested by swapping a hand-written text into the
 * config's private reader and putting the shipped one back afterwards. Each column names one or
 * more codes separated by "|", and the first of these becomes the column's code.
 */
package obnonia.qlmobile.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import obnonia.qlmobile.tools.ConfigReader;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TradeConfigTest {

    private TradeConfig config() {
        // Every test goes through getInstance with the Robolectric application, so they all share
        // whatever instance it hands back.
        return TradeConfig.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void loginSettingsComeFromTheShippedIni() {
        // Each call fills the settings from the ini anew, and its lists start empty, so the second
        // load below still has exactly one account attribute.
        final LoginConfig login = config().loadLoginSettings();
        assertTrue(login.showAccountAttr);
        assertEquals("登入帐号", login.accountNo);
        assertEquals("请输入登入帐号", login.accountHint);
        assertEquals(1, login.accountAttrs.size());
        assertEquals(0, login.accountAttrs.get(0).id);
        assertEquals(1, login.accountTypes.get(0).type);
        assertEquals(2, login.safeTypes.size());
        assertEquals(5, login.safeTypes.get(1).type);
        assertEquals("请前往营业部开户\r\n或致电客户服务热线", login.confirmTip);
        // a second load starts from empty lists
        assertEquals(1, config().loadLoginSettings().accountAttrs.size());
    }

    @Test
    public void functionSectionWithDnFillsTheDetailNames() {
        final ColumnConfig holdings = config().loadFunctionConfig(107);
        assertEquals(146, holdings.func.funcId);
        assertEquals(10, holdings.func.funcSubId);
        assertTrue(holdings.func.calcMarketValue);
        assertFalse(holdings.dFromC);
        assertEquals("证券代码", holdings.dNames[0].toString());
        assertEquals("可用数量", holdings.dCodeNames.get(24));
        // a column code of 0 takes the first code of its group
        assertEquals(9, holdings.cCodes[0]);
        // The first group is 9 then 8, so a column code of 0 resolves to 9.
        assertEquals(Arrays.asList(9, 8), holdings.groups.get(0));
    }

    @Test
    public void functionSectionWithoutDnTakesTheDetailFromTheColumns() {
        // the shipped sections all have a dn: this one is read from a text of its own
        final TradeConfig config = config();
        // The shipped reader is kept so that it can be put back after the hand-written text has
        // been read.
        final ConfigReader shipped = ReflectionHelpers.getField(config, "iniFile");
        final ConfigReader ini = new ConfigReader();
        // Traced: c2 names codes 31 and 32, so cCodes takes 31 for it while allCodes keeps both,
        // giving 30, 31, 33 and 30, 31, 32, 33. With no dn, the three detail names come from the
        // three columns.
        ini.load("[f_9]\ncn=3\nc1=币种,0,30:bz,0\nc2=可用资金,0,31:kyzj|32:zzc,0\nc3=冻结资金,0,33:djzj,0\n");
        ReflectionHelpers.setField(config, "iniFile", ini);
        try {
            final ColumnConfig funds = config.loadFunctionConfig(9);
            assertTrue(funds.dFromC);
            assertEquals(3, funds.dNames.length);
            assertArrayEquals(new int[] {30, 31, 33}, funds.cCodes);
            assertEquals(Arrays.asList(30, 31, 32, 33), funds.allCodes);
        } finally {
            // Restoring in finally keeps a failed assertion from leaving this text in place of the
            // shipped one for later loads.
            ReflectionHelpers.setField(config, "iniFile", shipped);
        }
    }
}
