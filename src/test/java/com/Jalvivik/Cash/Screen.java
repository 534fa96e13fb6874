package com.Jalvivik.Cash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Runs the app on Robolectric as Android would: starts the activities it asks for, drops those that finish. */
public class Screen {
    /**
     * The head is the newest activity: push and peek both work on it, so top() is the last one
     * opened.
     */
    private final Deque<Activity> stack = new ArrayDeque<>();
    private final Application app = RuntimeEnvironment.getApplication();

    /** Stores the profile that sign-in writes. */
    public static void storeProfile(String apikey, String unitid) {
        // A null value removes that name instead of storing it; commit writes before returning, so
        // the profile is in place before launch.
        RuntimeEnvironment.getApplication().getSharedPreferences("AndroidHive", 0).edit()
                .putString("apikey", apikey).putString("unitid", unitid).putString("appid", "app").commit();
    }

    /** Starts the manifest's launcher activity. */
    public Screen launch() {
        open(this.app.getPackageManager().getLaunchIntentForPackage(this.app.getPackageName()));
        return this;
    }

    public Activity top() {
        return this.stack.peek();
    }

    public void click(int id) {
        top().findViewById(id).performClick();
        step();
    }

    /** Lets time pass on the app's clock. */
    public void pass(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        step();
    }

    /** Runs the main looper, and lets the network answer, until done holds (10 s at most). */
    public boolean settle(BooleanSupplier done) throws InterruptedException {
        // 500 rounds with a 20 ms real-time sleep give the 10 s; the sleep lets network threads
        // answer, while the app's clock does not move.
        for (int i = 0; i < 500; i++) {
            step();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * Order matters: idling runs posted work that may start activities, those are opened in the
     * order started, and finished ones are dropped last so top() skips them.
     */
    private void step() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        while ((next = shadowOf(this.app).getNextStartedActivity()) != null) {
            open(next);
        }
        this.stack.removeIf(Activity::isFinishing);
    }

    private void open(Intent intent) {
        try {
            // Only explicit intents can be opened; the named class is built and run through setup,
            // which creates, starts and resumes it.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            this.stack.push(Robolectric.buildActivity(type, intent).setup().get());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
