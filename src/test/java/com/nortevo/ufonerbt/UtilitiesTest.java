package com.nortevo.ufonerbt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The player's time labels and progress bar, and the replies that send a user back to registration. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @Test
    public void convertsBetweenMillisecondsLabelsAndPercent() {
        Utilities utils = new Utilities();
        assertEquals("0:05", utils.milliSecondsToTimer(5999));
        assertEquals("1:05", utils.milliSecondsToTimer(65000));
        assertEquals(25, utils.getProgressPercentage(45500, 180000));
        assertEquals(0, utils.getProgressPercentage(0, 0));
        assertEquals(91000, utils.progressToTimer(50, 183500));
    }

    @Test
    public void expiredStatusOpensRegistrationAndOthersPass() {
        Activity screen = Robolectric.setupActivity(Activity.class);
        assertFalse(Utilities.validateStatus(9, screen, "Expired"));
        assertEquals(screen.getString(R.string.alert_response_subscription_expire), ShadowToast.getTextOfLatestToast());
        assertEquals(RegistrationActivity_.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        assertTrue(Utilities.validateStatus(0, screen, "Tone not found"));
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
