/*
 * Checks the Earn screen against RewardsServer: a new key's points fill the point view and spin
 * returns home, while an empty key brings the error toast.
 */
package com.Jalvivik.Cash.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.TextView;

import com.Jalvivik.Cash.R;
import com.Jalvivik.Cash.Screen;
import com.sun.net.httpserver.HttpServer;

import example.rewards.RewardsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.Jalvivik.Cash")
public class EarnActivityTest {
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        this.server = RewardsServer.start();
    }

    @After
    public void stopServer() {
        this.server.stop(0);
    }

    @Test
    public void earnScreenShowsTheKeysPointsAndSpinGoesHome() throws Exception {
        Screen.storeProfile("key-1", "unit-1");
        Screen screen = new Screen().launch();
        screen.click(R.id.earn);
        TextView points = screen.top().findViewById(R.id.point);
        // The text is checked only once the view is non-empty, after the get.php answer has had
        // time to arrive.
        assertTrue(screen.settle(() -> points.length() > 0));
        // A new key gets a zeroed {points, spins} pair, so get.php answers Amount 0 and spin 0.
        assertEquals("Points:\n0\nSPIN:0", points.getText().toString());
        assertEquals(Color.RED, points.getCurrentTextColor());

        screen.click(R.id.spin);
        assertTrue(screen.top() instanceof MainActivity);
    }

    @Test
    public void anAnswerWithoutAmountShowsTheErrorToast() throws Exception {
        Screen.storeProfile("", "unit-1");
        Screen screen = new Screen().launch();
        screen.click(R.id.earn);
        // An empty key takes RewardsServer's no-key branch, whose JSON has no Amount field; the
        // test expects the toast to carry the resulting "No value for Amount" message.
        assertTrue(screen.settle(() -> ShadowToast.showedToast("Error: No value for Amount")));
    }
}
