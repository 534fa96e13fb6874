/*
 * Drives the earning flow on Robolectric. Each test starts RewardsServer, stores a profile for
 * key-1, launches through Screen, and goes from home to Earn2 and its interstitial. App time moves
 * only through Screen.pass, so the ad's one-second load, the seconds an ad stays open and the wait
 * between earns are counted exactly. Outcomes are read from toasts, the top activity, the
 * AndroidHive and limit preferences, and the points the Earn screen gets from get.php.
 */
package com.Jalvivik.Cash.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Jalvivik.Cash.R;
import com.Jalvivik.Cash.Screen;
import com.sun.net.httpserver.HttpServer;

import example.rewards.RewardsServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.Jalvivik.Cash")
public class Earn2Test {
    private HttpServer server;
    private Screen screen;

    @Before
    public void start() throws Exception {
        this.server = RewardsServer.start();
        // Each start() gives the context a new RewardsServer with an empty users map, so key-1
        // begins every test at 0 points and 0 spins.
        Screen.storeProfile("key-1", "unit-1");
        this.screen = new Screen().launch();
    }

    @After
    public void stopServer() {
        this.server.stop(0);
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    /**
     * Home, Earn, then the image: Earn2, once it holds the key's Amount (or get.php failed on both screens),
     * unless a gate sent the user home.
     */
    private void openEarn2() throws Exception {
        this.screen.click(R.id.earn);
        this.screen.click(R.id.imageButton);
        // settle tries for about 10 s, so the assertion fails if Earn2 neither fills amt, nor
        // leaves, nor two toasts appear.
        assertTrue(this.screen.settle(() -> !(this.screen.top() instanceof Earn2) || ((Earn2) this.screen.top()).amt != null
                || ShadowToast.shownToastCount() == 2));
    }

    /** Taps Views while the ad loads, then once it is loaded: the ad opens. */
    private Dialog showAd() throws Exception {
        openEarn2();
        Earn2 earn2 = (Earn2) this.screen.top();
        earn2.Views(null);
        // The first Views comes before the ad's one-second load ends, so the test expects the
        // loading toast, trailing space included.
        assertEquals("Loading.. ", ShadowToast.getTextOfLatestToast());
        // One second matches InterstitialAd's LOAD_MILLIS, so the posted load callback runs and
        // isLoaded turns true.
        this.screen.pass(Duration.ofSeconds(1));
        earn2.Views(null);
        // A zero pass still idles the main looper, which runs the onAdOpened that show() posted.
        this.screen.pass(Duration.ZERO);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        return ad;
    }

    private void earn() throws Exception {
        showAd();
        this.screen.pass(Duration.ofSeconds(23));
        // Dismissing fires the dialog's dismiss listener, which calls the ad listener's
        // onAdClosed.
        ShadowDialog.getLatestDialog().dismiss();
        this.screen.pass(Duration.ZERO);
        assertTrue(ShadowToast.showedToast("Congratulation! Successfully Earn 1 Point"));
        assertTrue(this.screen.top() instanceof MainActivity);
        // RewardsServer answers sping.php with the status "<points> Point Added", and the test
        // waits until that is the latest toast; trim ignores outer spaces.
        assertTrue(this.screen.settle(() -> "1 Point Added".equals(ShadowToast.getTextOfLatestToast().trim())));
    }

    @Test
    public void twoAdsWatchedToTheEndAcrossTheCooldownEarnTwoPoints() throws Exception {
        earn();
        assertEquals("1", prefs("AndroidHive").getString("amt", null));
        assertEquals(1, prefs("limit").getLong("todayEarn", 0));

        openEarn2();
        // Reopening within the cooldown, only seconds after the first earn, is expected to send
        // the user home.
        assertTrue(ShadowToast.showedToast("More Earn Please Come Back After 370 Seconds"));
        assertTrue(this.screen.top() instanceof MainActivity);

        // 371 seconds is one past the 370 that the toast names.
        this.screen.pass(Duration.ofSeconds(371));
        earn();
        assertEquals("2", prefs("AndroidHive").getString("amt", null));
        this.screen.click(R.id.earn);
        TextView points = this.screen.top().findViewById(R.id.point);
        // After two earns RewardsServer holds 2 points and 0 spins for key-1, hence
        // Points:\n2\nSPIN:0.
        assertTrue(this.screen.settle(() -> "Points:\n2\nSPIN:0".equals(points.getText().toString())));
    }

    @Test
    public void anAdWatchedWhileTheServerIsDownStillEndsTheEarn() throws Exception {
        // With the server stopped, the relay still accepts connections but fails to reach the
        // stopped address and closes the socket, so every request fails.
        this.server.stop(0);
        showAd();
        this.screen.pass(Duration.ofSeconds(23));
        ShadowDialog.getLatestDialog().dismiss();
        this.screen.pass(Duration.ZERO);
        assertTrue(this.screen.top() instanceof MainActivity);
        assertEquals(1, prefs("limit").getLong("todayEarn", 0));
    }

    @Test
    public void anAdClosedTooSoonEarnsNothing() throws Exception {
        // Closing the ad at once leaves it open for zero seconds.
        showAd().dismiss();
        this.screen.pass(Duration.ofSeconds(5));
        assertTrue(ShadowToast.showedToast("Sorry! Point Not Added Point Because You can't wait"));
        assertTrue(this.screen.top() instanceof Earn2);
        assertEquals(null, prefs("AndroidHive").getString("amt", null));
    }

    /**
     * Tapping child 0 of the dialog's content, which is the ad's TextView, calls the listener's
     * onAdLeftApplication.
     */
    @Test
    public void leavingThroughTheAdCountsDownFifteenSeconds() throws Exception {
        ((ViewGroup) showAd().findViewById(android.R.id.content)).getChildAt(0).performClick();
        this.screen.pass(Duration.ZERO);
        assertTrue(ShadowToast.showedToast("Wait Minimum 15 sec to Earn Point"));
        this.screen.pass(Duration.ofSeconds(16));
        assertEquals("Thanks! for wait Now Come Back", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSixteenthEarnOfTheDayLocksEarningForADay() throws Exception {
        // Seeding 15 makes this earn the sixteenth of the day.
        prefs("limit").edit().putLong("todayEarn", 15).commit();
        earn();
        this.screen.pass(Duration.ofSeconds(371));
        openEarn2();
        assertTrue(ShadowToast.showedToast("Today Earning Limit if You want More Earn Come Back Tomorrow"));
        // 86029 plus the 371 seconds passed since the earn makes 86400, one day, and 86029 / 3600
        // gives 23 with the fraction dropped.
        assertTrue(ShadowToast.showedToast("Your Waiting Time is 86029 Seconds Means 23 Hour"));
        // The test expects the day's count to be reset to 0 once the lock is set.
        assertEquals(0, prefs("limit").getLong("todayEarn", -1));
        assertTrue(this.screen.top() instanceof MainActivity);
    }

    @Test
    public void withNoAdToLoadViewsSendsTheUserHome() throws Exception {
        Screen.storeProfile("key-1", null);
        openEarn2();
        ((Earn2) this.screen.top()).Views(null);
        this.screen.pass(Duration.ZERO);
        assertEquals("Please Come Back After 5 Mint", ShadowToast.getTextOfLatestToast());
        assertTrue(this.screen.top() instanceof MainActivity);
    }
}
