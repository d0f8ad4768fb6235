/*
 * Checks the launcher's routing: with no stored number it starts registration and stores a
 * non-empty uuid, and with a number under PHNUM_KEY it starts the main screen instead.
 */
package com.nortevo.ufonerbt;

import static com.nortevo.ufonerbt.AppTestSupport.nextStarted;
import static com.nortevo.ufonerbt.AppTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher stores a uuid and routes by the stored number. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void newUserGetsUuidAndRegistration() {
        Activity splash = Robolectric.setupActivity(SplashActivity_.class);
        assertEquals(RegistrationActivity_.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertFalse(prefs().getString(SplashActivity.UUID_KEY, "").isEmpty());
    }

    @Test
    public void registeredUserGetsHome() {
        // Stored before the activity is built, so its launch already finds the number.
        prefs().edit().putString(SplashActivity.PHNUM_KEY, "03001234567").commit();
        Activity splash = Robolectric.setupActivity(SplashActivity_.class);
        assertEquals(MainActivity_.class.getName(), nextStarted(splash).getComponent().getClassName());
    }
}
