/*
 * Opens ContentActivity_ for a category against the BackendStandIn to check offline behaviour:
 * with no active network, a category request is answered from the reply stored for that same
 * request, and a request never answered before shows the error overlay. A second test calls one
 * RestServiceClient twice at once and checks that each observer gets its own reply type. A third
 * checks ViewFlipperActivity's buttons. Each test starts and stops its own backend.
 */
package com.nortevo.ufonerbt;

import static com.nortevo.ufonerbt.AppTestSupport.nextSecond;
import static com.nortevo.ufonerbt.AppTestSupport.startBackend;
import static com.nortevo.ufonerbt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import backend.BackendStandIn;

import com.nortevo.ufonerbt.restclient.CategoryContent;
import com.nortevo.ufonerbt.restclient.ContentListModel;
import com.nortevo.ufonerbt.restclient.RestServiceClient;
import com.nortevo.ufonerbt.restclient.RestServiceClient_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Offline answers from the cache of earlier replies, and the view flipper. */
@RunWith(RobolectricTestRunner.class)
public class OfflineAndFlipperTest {

    private static Activity category(String id) {
        // The title is fixed, and only the category id changes what is requested.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivity_.class)
                .putExtra("category_id", id).putExtra("category_title", "Pop");
        Activity screen = Robolectric.buildActivity(ContentActivity_.class, intent).setup().get();
        // overlayFrameLayout becomes GONE once loading ends, whether that shows rows or the error
        // overlay, so callers can read either state.
        waitFor(() -> screen.findViewById(R.id.overlayFrameLayout).getVisibility() == View.GONE);
        return screen;
    }

    private static long pageOneRequests(BackendStandIn backend) {
        // The trailing ampersand keeps other pages out of the count, for example a request with
        // pageid=12& does not match.
        return backend.requests().stream().filter(r -> r.contains("pageid=1&")).count();
    }

    @Test
    public void offlineRequestIsAnsweredFromItsOwnCachedReplyOnly() {
        BackendStandIn backend = startBackend();
        // The first load is online and gives 5 rows and page-one request 1. With the backend
        // failing, request 2 shows the overlay. Offline, 170 still lists 5 rows, and 160, never
        // fetched before, shows the error. The final count of 2 proves that neither offline call
        // reached the backend.
        assertEquals(5, ((ListView) category("170").findViewById(R.id.mListView)).getCount());
        nextSecond();
        backend.setFailing(true);
        assertEquals(View.VISIBLE, category("170").findViewById(R.id.overlay_refresh).getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(5, ((ListView) category("170").findViewById(R.id.mListView)).getCount());

        Activity never = category("160");
        assertEquals(View.VISIBLE, never.findViewById(R.id.overlay_refresh).getVisibility());
        assertEquals(never.getString(R.string.something_went_wrong), ((TextView) never.findViewById(R.id.tv_refresh)).getText());
        assertEquals(2, pageOneRequests(backend));
        backend.stop();
    }

    @Test
    public void callsRunningTogetherOnOneClientEachAnswerTheirOwnObserver() {
        BackendStandIn backend = startBackend();
        RestServiceClient client = RestServiceClient_.getInstance_(RuntimeEnvironment.getApplication());
        Object[] replies = new Object[2];
        // Each observer writes into its own slot. The instanceof checks below fail if the replies
        // reach the wrong observer or are parsed as the other call's type.
        client.callService((o, reply) -> replies[0] = reply, "UTunesMobileAPI/utunes/utunesservices/getdefaultcategory", CategoryContent.class, "");
        client.callService((o, reply) -> replies[1] = reply, "UTunesMobileAPI/utunes/utunesservices/getcategorycontent?pageid=1&cat=170", ContentListModel.class, "");
        waitFor(() -> replies[0] != null && replies[1] != null);
        assertTrue(replies[0] instanceof CategoryContent);
        assertTrue(replies[1] instanceof ContentListModel);
        backend.stop();
    }

    @Test
    public void flipperFlipsOnOpeningAndButtonsStepAround() {
        Activity screen = Robolectric.setupActivity(ViewFlipperActivity.class);
        ViewFlipper flipper = (ViewFlipper) screen.findViewById(R.id.viewflipper);
        // Child 1 is shown right after setup, so the screen has already flipped once before any
        // button is pressed.
        assertEquals(1, flipper.getDisplayedChild());
        screen.findViewById(R.id.button1).performClick();
        screen.findViewById(R.id.button1).performClick();
        assertEquals(0, flipper.getDisplayedChild());
        screen.findViewById(R.id.button2).performClick();
        assertEquals(2, flipper.getDisplayedChild());
    }
}
