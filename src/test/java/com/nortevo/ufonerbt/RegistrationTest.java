/*
 * Drives registration through Robolectric against the local HTTP backend started before each test
 * and stopped after it. A number typed on the registration screen leads to the PIN screen. The PIN
 * the backend issued for that number, read back through pinFor, leads to the main screen and
 * stores the number. Refused numbers, a wrong PIN and empty fields are checked through toasts,
 * started activities, the preferences and the backend's request log.
 */
package com.nortevo.ufonerbt;

import static com.nortevo.ufonerbt.AppTestSupport.nextStarted;
import static com.nortevo.ufonerbt.AppTestSupport.open;
import static com.nortevo.ufonerbt.AppTestSupport.prefs;
import static com.nortevo.ufonerbt.AppTestSupport.startBackend;
import static com.nortevo.ufonerbt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import backend.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A number is registered, then verified with the PIN that the stand-in sends. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * All digits, so the backend's register accepts it and issues a PIN for it.
     */
    private static final String NUMBER = "03001112222";
    private BackendStandIn backend;

    @Before
    public void setUp() {
        backend = startBackend();
        // Seeds the uuid that numberReachesPinScreen expects in the registration query; commit
        // writes it synchronously before any screen is built.
        prefs().edit().putString(SplashActivity.UUID_KEY, "device-1").commit();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static Activity submit(Activity screen, int field, String text, int button) {
        ((TextView) screen.findViewById(field)).setText(text);
        screen.findViewById(button).performClick();
        return screen;
    }

    /**
     * Registers NUMBER and returns the opened PIN screen, asserting on the way that the
     * registration screen finished itself.
     */
    private Activity pinScreen() {
        Activity registration = Robolectric.setupActivity(RegistrationActivity_.class);
        Intent pin = nextStarted(submit(registration, R.id.txt_phNum, NUMBER, R.id.btn_continue));
        assertEquals(PinActivity_.class.getName(), pin.getComponent().getClassName());
        assertTrue(registration.isFinishing());
        return open(pin);
    }

    @Test
    public void numberReachesPinScreen() {
        pinScreen();
        // The log holds path plus query, so contains matches the registration call after the
        // service prefix.
        assertTrue(backend.requests().get(0).contains("registration?msisdn=" + NUMBER + "&uuid=device-1"));
    }

    @Test
    public void refusedNumberToastsDescription() {
        // Letters fail the backend's digit check, which answers status 0 with the description
        // "Invalid number"; the toast must show exactly that text.
        submit(Robolectric.setupActivity(RegistrationActivity_.class), R.id.txt_phNum, "12ab", R.id.btn_continue);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid number", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFieldsSendNothing() throws InterruptedException {
        submit(Robolectric.setupActivity(RegistrationActivity_.class), R.id.txt_phNum, "", R.id.btn_continue);
        submit(Robolectric.setupActivity(PinActivity_.class), R.id.txt_pin, "", R.id.btn_verify);
        // An empty log cannot be waited for, so a fixed pause gives any request from either screen
        // time to arrive.
        Thread.sleep(300);
        assertTrue(backend.requests().isEmpty());
    }

    @Test
    public void rightPinStoresNumberAndOpensHome() {
        Activity pin = submit(pinScreen(), R.id.txt_pin, backend.pinFor(NUMBER), R.id.btn_verify);
        assertEquals(MainActivity_.class.getName(), nextStarted(pin).getComponent().getClassName());
        // The empty default makes a missing key fail the comparison.
        assertEquals(NUMBER, prefs().getString(SplashActivity.PHNUM_KEY, ""));
    }

    @Test
    public void wrongPinToastsAndStays() {
        Activity pin = pinScreen();
        // The PIN is always four digits ("%04d"), so e.g. "1" + "0427" gives "10427", which can
        // never match and makes subscribe answer status 3 "Invalid PIN".
        submit(pin, R.id.txt_pin, "1" + backend.pinFor(NUMBER), R.id.btn_verify);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid PIN", ShadowToast.getTextOfLatestToast());
        // A wrong PIN must leave the screen open, start nothing and store no number.
        assertFalse(pin.isFinishing());
        assertNull(shadowOf(pin).getNextStartedActivity());
        assertEquals("", prefs().getString(SplashActivity.PHNUM_KEY, ""));
    }
}
