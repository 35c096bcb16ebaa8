/*
 * Starts the quote, trade and city stub servers on their default ports, the city server with its
 * code and name. It then grants three permissions and starts the launcher activity in Host. After
 * that it runs 30 rounds: each round drives the looper one step, prints the screen summary only
 * when it differs from the last one, and sleeps for 200 ms of real time. The servers are stopped
 * after the last round.
 */
package obnonia.qlmobile;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubs.city.CityServer;
import stubs.quote.QuoteServer;
import stubs.trade.TradeServer;

/**
 * The start command (see README): starts the stand-in servers, then runs the app in Robolectric
 * from its launcher activity, as Android would, and prints each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        QuoteServer quote = new QuoteServer(QuoteServer.DEFAULT_PORT);
        quote.start();
        TradeServer trade = new TradeServer(TradeServer.DEFAULT_PORT);
        trade.start();
        CityServer city = new CityServer(CityServer.DEFAULT_PORT, "810000", "香港");
        city.start();
        Application app = RuntimeEnvironment.getApplication();
        // Permissions are granted before the launch so that checks made at start-up already
        // succeed.
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CALL_PHONE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Host host = new Host();
        host.start(launch);
        String last = "";
        for (int i = 0; i < 30; i++) {
            // A condition that is always true ends runUntil after one step: 100 ms of looper time
            // plus at most one activity started.
            host.runUntil(() -> true);
            String screen = host.screen();
            if (!screen.equals(last)) {
                System.out.println("screen> " + screen);
                last = screen;
            }
            // The real-time sleep gives the server threads time to reply before the next step.
            Thread.sleep(200);
        }
        quote.stop();
        trade.stop();
        city.stop();
    }
}
