package com.nortevo.ufonerbt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import backend.BackendStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;

import java.util.function.BooleanSupplier;

/** Waits for the app's background work, and reads what the app stored or started. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Starts the backend stand-in and points the app at it. */
    public static BackendStandIn startBackend() {
        BackendStandIn backend = BackendStandIn.start();
        System.setProperty("ufonerbt.server", backend.url());
        return backend;
    }

    /**
     * Registers and subscribes the number at the stand-in, as the registration and PIN screens
     * do, and stores it as the app's number.
     */
    public static void registerUser(BackendStandIn backend, String msisdn) {
        String services = backend.url() + "UTunesMobileAPI/utunes/utunesservices/";
        get(services + "registration?msisdn=" + msisdn + "&uuid=test-uuid");
        get(services + "subscribe?msisdn=" + msisdn + "&uuid=test-uuid&pin=" + backend.pinFor(msisdn));
        prefs().edit().putString(SplashActivity.UUID_KEY, "test-uuid").putString(SplashActivity.PHNUM_KEY, msisdn).commit();
    }

    /** Sends a request to the stand-in, as the app would. */
    public static void get(String url) {
        try (InputStream in = new URL(url).openStream()) {
            in.readAllBytes();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the screen that an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits for the clock's next second: RestServiceClient answers a request that it stored in the
     * same second from its cache.
     */
    public static void nextSecond() {
        long second = System.currentTimeMillis() / 1000;
        waitFor(() -> System.currentTimeMillis() / 1000 > second);
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(SplashActivity.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Waits for the activity to start another screen, and returns its intent. */
    public static Intent nextStarted(Activity activity) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }
}
