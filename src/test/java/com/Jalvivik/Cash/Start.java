/*
 * Runs a scripted session rather than a check. run() brings up RewardsServer and the profile,
 * launches through Screen, and then applies the taps one by one. Taps go to the ad dialog while
 * one is showing and to the top activity otherwise, as dialog() and window() decide. show()
 * settles the app for a fixed count of steps before printing, so network answers can land.
 */
package com.Jalvivik.Cash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sun.net.httpserver.HttpServer;

import example.rewards.RewardsServer;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start (not a test): launches the manifest's launcher activity on Robolectric with the rewards
 * stand-in up and a stored profile (-Dapikey, -Dunitid), then does each of -Dtaps in turn: a view's text or
 * description taps it, "back" presses back, a number lets that many seconds pass. Prints the screen after each.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.Jalvivik.Cash")
public class Start {
    private final Screen screen = new Screen();
    /**
     * Index of the first toast not yet copied into shown; counting up through the list of shown
     * toasts prints each toast once.
     */
    private int toasts;
    private final StringBuilder shown = new StringBuilder();

    @Test
    public void run() throws Exception {
        HttpServer server = RewardsServer.start();
        Screen.storeProfile(System.getProperty("apikey", "demo-key"), System.getProperty("unitid", "demo-unit"));
        this.screen.launch();
        show("start");
        // With no taps, splitting the empty string gives one empty entry, which the isEmpty branch
        // skips, so only the start screen prints.
        for (String tap : System.getProperty("taps", "").split(",")) {
            View target = find(window(), tap);
            if (tap.isEmpty()) {
                continue;
            } else if (tap.matches("\\d+")) {
                // A digit-only tap such as 3 makes three one-second passes, gathering toasts after
                // each; a number beyond int range makes parseInt throw.
                for (int i = 0; i < Integer.parseInt(tap); i++) {
                    this.screen.pass(Duration.ofSeconds(1));
                    toasts();
                }
            } else if (tap.equals("back")) {
                // Back goes to a showing dialog first; Dialog.onBackPressed cancels a cancelable
                // dialog, and cancelling dismisses it.
                if (dialog() != null) {
                    dialog().onBackPressed();
                } else {
                    this.screen.top().onBackPressed();
                }
            } else if (target != null) {
                target.performClick();
            } else {
                System.out.println("(nothing on screen is labelled " + tap + ")");
            }
            show(tap);
        }
        server.stop(0);
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing counts, so once the ad closes, taps and prints go
        // back to the activity.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private View window() {
        return (dialog() != null ? dialog().getWindow() : this.screen.top().getWindow()).getDecorView();
    }

    private static CharSequence label(View view) {
        return view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
    }

    /**
     * Searches depth first, each parent before its children in child order, ignoring case; the
     * first match wins, so of two views labelled OK the earlier one is tapped.
     */
    private static View find(View view, String label) {
        if (view.getVisibility() == View.VISIBLE && label.equalsIgnoreCase(String.valueOf(label(view)))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void toasts() {
        List<Toast> list = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; this.toasts < list.size(); this.toasts++) {
            // The toast's text is read by reflection from the field named text on its Robolectric
            // shadow.
            Object text = ReflectionHelpers.getField(Shadow.extract(list.get(this.toasts)), "text");
            this.shown.append("  toast: ").append(text).append('\n');
        }
    }

    private void show(String tap) throws InterruptedException {
        // A one-element array lets the lambda count. The condition turns true on its 26th check,
        // so each print follows 26 steps with 25 sleeps of 20 ms between them, about half a
        // second.
        int[] steps = {0};
        this.screen.settle(() -> {
            toasts();
            return ++steps[0] > 25;
        });
        System.out.println("== " + tap + " -> " + this.screen.top().getClass().getSimpleName()
                + (dialog() != null ? " (ad showing)" : ""));
        print(window());
        System.out.print(this.shown);
        this.shown.setLength(0);
    }

    private static void print(View view) {
        // A hidden view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        CharSequence label = label(view);
        // Multi-line labels print on one line, so Points:\n0\nSPIN:0 prints as Points: | 0 |
        // SPIN:0.
        if (label != null && label.length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + label.toString().replace("\n", " | "));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
