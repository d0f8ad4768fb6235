/*
 * Checks MainActivity_'s menu actions for a number registered with the BackendStandIn: clearing
 * data from settings, the about-us screen and its Up navigation, and logout. Dialog answers are
 * followed by idling the main looper, so the handlers' posted work finishes before the assertions
 * run. A logout, from either settings or the menu, is judged by three things: the stored phone
 * number is empty, the stored uuid is kept, and RegistrationActivity_ is the next screen started.
 */
package com.nortevo.ufonerbt;

import static com.nortevo.ufonerbt.AppTestSupport.nextStarted;
import static com.nortevo.ufonerbt.AppTestSupport.open;
import static com.nortevo.ufonerbt.AppTestSupport.prefs;
import static com.nortevo.ufonerbt.AppTestSupport.registerUser;
import static com.nortevo.ufonerbt.AppTestSupport.startBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityClient;
import android.app.IActivityClientController;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import backend.BackendStandIn;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Settings, about us and logout from the home screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    private BackendStandIn backend;
    private Activity home;

    @Before
    public void setUp() {
        backend = startBackend();
        registerUser(backend, "03005556666");
        // The home screen is created after registration, so it starts out with the number already
        // stored.
        home = Robolectric.setupActivity(MainActivity_.class);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling runs whatever the dialog button's handler posted, such as preference edits or
        // starting a screen, before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertLoggedOut() {
        // An empty default also passes when the key is absent. The uuid, however, must still be
        // the one registerUser left.
        assertEquals("", prefs().getString(SplashActivity.PHNUM_KEY, ""));
        assertEquals("test-uuid", prefs().getString(SplashActivity.UUID_KEY, ""));
        assertEquals(RegistrationActivity_.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void settingsClearAsksThenOpensRegistration() {
        shadowOf(home).clickMenuItem(R.id.action_settings);
        // Idling lets the settings view finish appearing, so its buttons can be found through the
        // home activity.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.clear_cache_button).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertLoggedOut();
    }

    /**
     * Presses Up and returns the screen the app asks the system to go up to: Robolectric's system
     * ignores navigateUpTo, so this test takes the system's side of it.
     */
    private static Intent pressUp(Activity screen) {
        // A one-element array lets the proxy's lambda record the Up intent, because a lambda
        // cannot assign to a local variable.
        Intent[] up = new Intent[1];
        ActivityClient.setActivityClientController((IActivityClientController) Proxy.newProxyInstance(
                IActivityClientController.class.getClassLoader(), new Class<?>[] {IActivityClientController.class},
                (proxy, method, args) -> {
                    // Only navigateUpTo answers true, and its second argument is recorded as the
                    // target. Every other controller call gets false.
                    boolean navigateUp = method.getName().equals("navigateUpTo");
                    if (navigateUp) up[0] = (Intent) args[1];
                    return navigateUp;
                }));
        // The finally block removes the proxy even if the click throws, so later code sees no fake
        // controller. If Up never calls navigateUpTo, the method returns null.
        try {
            shadowOf(screen).clickMenuItem(android.R.id.home);
        } finally {
            ActivityClient.setActivityClientController(null);
        }
        return up[0];
    }

    @Test
    public void settingsAboutUsOpensItsText() {
        shadowOf(home).clickMenuItem(R.id.action_settings);
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.about_us_button).performClick();
        Intent about = nextStarted(home);
        assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
        Activity screen = open(about);
        assertEquals(home.getString(R.string.about_us), ((TextView) screen.findViewById(R.id.toolbar_title)).getText());
        assertEquals(home.getString(R.string.about_us_text), ((TextView) screen.findViewById(R.id.about_us_tv)).getText());
        assertEquals(MainActivity_.class.getName(), pressUp(screen).getComponent().getClassName());
    }

    @Test
    public void logoutCancelKeepsNumberAndConfirmRemovesIt() {
        shadowOf(home).clickMenuItem(R.id.action_logout);
        // Cancel must leave everything as it was: the number is kept, the screen keeps running and
        // nothing new is started. The test then logs out on the same screen.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("03005556666", prefs().getString(SplashActivity.PHNUM_KEY, ""));
        assertFalse(home.isFinishing());
        assertNull(shadowOf(home).getNextStartedActivity());

        shadowOf(home).clickMenuItem(R.id.action_logout);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertLoggedOut();
    }
}
