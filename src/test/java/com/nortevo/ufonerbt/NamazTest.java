/*
 * Runs NamazActivity_ against the BackendStandIn's namaz endpoints for a registered number. It
 * covers the subscribe offer, the city list, setting a city, unsubscribing and the retry overlay
 * shown while the backend fails. Dialogs are recognised by text in the latest dialog's message
 * view and answered by button. Requests are counted by substring, and subscribed() creates a
 * subscription directly so a visit starts past the offer.
 */
package com.nortevo.ufonerbt;

import static com.nortevo.ufonerbt.AppTestSupport.nextSecond;
import static com.nortevo.ufonerbt.AppTestSupport.registerUser;
import static com.nortevo.ufonerbt.AppTestSupport.startBackend;
import static com.nortevo.ufonerbt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** The Namaz service screen for the stored number. */
@RunWith(RobolectricTestRunner.class)
public class NamazTest {

    private static final String NUMBER = "03004445555";
    /**
     * OFFER is only the start of the message, which works because showing() checks with contains.
     */
    private static final String OFFER = "Do you want to subscribe";
    private BackendStandIn backend;

    @Before
    public void setUp() {
        backend = startBackend();
        registerUser(backend, NUMBER);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Subscribes the number at the stand-in, as an earlier visit would have. */
    private void subscribed() {
        // This uses the same uuid that the app sends for the registered number, so the app later
        // sees this number as subscribed.
        AppTestSupport.get(backend.url() + "UTunesMobileAPI/service/namaz/subscribe?uuid=test-uuid&msisdn=" + NUMBER);
    }

    /**
     * Each call creates a new screen, so a test can check what a later visit does while the first
     * screen is still open.
     */
    private static Activity visit() {
        return Robolectric.setupActivity(NamazActivity_.class);
    }

    private static ListView cities(Activity namaz) {
        ListView list = (ListView) namaz.findViewById(R.id.mListView);
        // Rows appear only after the city reply loads, so callers must not read children before
        // this wait.
        waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    private static boolean showing(String message) {
        // False when there is no dialog yet or the latest one is dismissed, so a wait on it keeps
        // polling until a matching dialog is actually showing.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing()
                && ((TextView) d.findViewById(android.R.id.message)).getText().toString().contains(message);
    }

    private static void answer(String message, int button) {
        // Dialogs here follow asynchronous replies, so the click waits for the expected message
        // and does not answer whatever dialog came earlier.
        waitFor(() -> showing(message));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    private long sent(String part) {
        return backend.requests().stream().filter(r -> r.contains(part)).count();
    }

    @Test
    public void firstVisitSubscribesThenListsCitiesAndKnowsItsOrder() {
        Activity namaz = visit();
        answer(OFFER, DialogInterface.BUTTON_POSITIVE);
        answer("You have been subscribed", DialogInterface.BUTTON_POSITIVE);
        ListView list = cities(namaz);
        // Islamabad heads the list, so the list is filled from the backend's city reply after
        // subscribing.
        assertEquals("Islamabad", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals(1, sent("namaz/subscribe?uuid=test-uuid&msisdn=" + NUMBER));
        nextSecond();
        // The second visit must show no new dialog, that is, no repeated offer, because the number
        // is now subscribed.
        Dialog last = ShadowDialog.getLatestDialog();
        cities(visit());
        assertSame(last, ShadowDialog.getLatestDialog());
        namaz.findViewById(R.id.btnUnsub).performClick();
        answer("You have been removed", DialogInterface.BUTTON_POSITIVE);
        // The unsubscribe request carries orderid 70001 from the backend's record of the
        // subscription made in this test.
        assertEquals(1, sent("namaz/unsubscribe?uuid=test-uuid&msisdn=" + NUMBER + "&orderid=70001"));
    }

    @Test
    public void declinedOfferClosesScreen() {
        Activity namaz = visit();
        answer(OFFER, DialogInterface.BUTTON_NEGATIVE);
        waitFor(namaz::isFinishing);
        assertEquals(0, sent("namaz/subscribe"));
    }

    @Test
    public void setOnCitySendsItAndCloses() {
        subscribed();
        Activity namaz = visit();
        // The third row (index 2) sends localid 203, so the id sent comes from that row's city and
        // not from its position.
        cities(namaz).getChildAt(2).findViewById(R.id.btnSet).performClick();
        answer("City updated", DialogInterface.BUTTON_POSITIVE);
        waitFor(namaz::isFinishing);
        assertEquals(1, sent("namaz/edituser?uuid=test-uuid&msisdn=" + NUMBER + "&localid=203"));
    }

    @Test
    public void unsubscribeSendsOrderIdAndCloses() {
        subscribed();
        Activity namaz = visit();
        cities(namaz);
        namaz.findViewById(R.id.btnUnsub).performClick();
        answer("You have been removed", DialogInterface.BUTTON_POSITIVE);
        waitFor(namaz::isFinishing);
        assertEquals(1, sent("namaz/unsubscribe?uuid=test-uuid&msisdn=" + NUMBER + "&orderid=70001"));
        nextSecond();
        // After unsubscribing, a new visit must show the offer again.
        visit();
        waitFor(() -> showing(OFFER));
    }

    @Test
    public void standInDownShowsRetryAlsoForSubscribe() {
        // The test goes through three phases. While the backend fails, the visit shows the
        // overlay. After recovery, refresh hides the overlay and shows the offer. A failure during
        // subscribe then brings the overlay back instead of the confirmation.
        backend.setFailing(true);
        Activity namaz = visit();
        TextView text = (TextView) namaz.findViewById(R.id.tv_refresh);
        waitFor(() -> "Something went wrong".equals(text.getText().toString()));
        assertTrue(namaz.findViewById(R.id.overlay_refresh).isShown());
        backend.setFailing(false);
        nextSecond();
        namaz.findViewById(R.id.btn_refresh).performClick();
        waitFor(() -> showing(OFFER));
        assertFalse(namaz.findViewById(R.id.overlay_refresh).isShown());
        backend.setFailing(true);
        answer(OFFER, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> namaz.findViewById(R.id.overlay_refresh).isShown());
        assertFalse(showing("You have been subscribed"));
    }
}
