/*
 * Exercises the search screen against the local backend, opening it from the main screen's search
 * menu item before each test. Each search picks a type on the spinner, submits a query and then
 * reads the results list. The backend answers pages of at most ten tones, so the tests check row
 * counts, titles, the logged request paths with their pageid, paging on scroll, an empty reply, a
 * failing reply with its retry, and a blank query. The search helper records the list's adapter
 * before each query. rowsAfter then waits for both the expected request and a different adapter,
 * which is how a new result set is told apart from the previous one.
 */
package com.nortevo.ufonerbt;

import static com.nortevo.ufonerbt.AppTestSupport.nextStarted;
import static com.nortevo.ufonerbt.AppTestSupport.startBackend;
import static com.nortevo.ufonerbt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.DataSetObserver;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import backend.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Search by tone name, tone code or singer from the SearchView in the search screen's toolbar. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Logged search requests are this prefix followed by the kind and the query string.
     */
    private static final String SEARCH = "/UTunesMobileAPI/search/httpsearch/";
    private BackendStandIn backend;
    private ActivityController<SearchActivity_> controller;
    private ListView results;
    /**
     * The adapter the list held when the last search began; a different one means new results were
     * bound.
     */
    private Object shown;

    @Before
    public void setUp() {
        backend = startBackend();
        Activity main = Robolectric.setupActivity(MainActivity_.class);
        // The click makes the main screen start the search screen; that started intent is used to
        // build it.
        shadowOf(main).clickMenuItem(R.id.action_search);
        controller = Robolectric.buildActivity(SearchActivity_.class, nextStarted(main)).setup();
        results = (ListView) controller.get().findViewById(R.id.mListView);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Picks the type, types and submits the query in the toolbar's SearchView. Robolectric's
     * SearchManager has no SearchableInfo, so the SearchView sends nothing: the ACTION_SEARCH
     * intent it sends on a device is delivered here.
     */
    private void search(int type, String query) {
        SearchActivity_ screen = controller.get();
        // Taken before searching so rowsAfter can detect the adapter being replaced.
        shown = results.getAdapter();
        ((Spinner) screen.findViewById(R.id.search_spinner2)).setSelection(type);
        SearchView field = (SearchView) ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.menu_search).getActionView();
        field.setQuery(query, true);
        // newIntent calls onNewIntent on the already running activity, so the same list and
        // spinner receive the query.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).setComponent(screen.getComponentName())
                .putExtra(SearchManager.QUERY, field.getQuery().toString()));
    }

    private int rowsAfter(String request) {
        // Both conditions are needed: the request alone can be logged before the reply is shown,
        // and a changed adapter alone could belong to an earlier search.
        waitFor(() -> backend.requests().contains(SEARCH + request) && results.getAdapter() != shown);
        return results.getCount();
    }

    private String title(int pos) {
        // Asks the adapter for a fresh row view and reads its title, whatever rows the list has
        // laid out.
        return ((TextView) results.getAdapter().getView(pos, null, results).findViewById(R.id.title)).getText().toString();
    }

    private void scrollToEnd() {
        // Selecting the last row is how these tests reach the end of the list, where the next page
        // is expected to load.
        results.setSelection(results.getCount() - 1);
    }

    @Test
    public void toneNameResultsOpenThePlayer() {
        search(0, "dil");
        // Ten rows is a full first page, since the backend cuts pages at ten.
        assertEquals(10, rowsAfter("tonename?pageid=1&ordertype=1&tonename=dil"));
        assertEquals("Dil Dil Pakistan", title(0));
        shadowOf(results).performItemClick(0);
        Intent player = nextStarted(controller.get());
        assertEquals(MusicPlayerActivity_.class.getName(), player.getComponent().getClassName());
        assertEquals("5010", player.getStringExtra("rbt_id"));
        // The preview URL is the backend's base address plus the tone's preview path.
        assertEquals(backend.url() + "al/1010.mp3", player.getStringExtra("rbt_path"));
    }

    @Test
    public void toneCodeFindsTheToneAndANewSearchReplacesIt() {
        search(1, "1001");
        // The backend matches tone codes by prefix, so "1001" selects codes starting with it.
        assertEquals(1, rowsAfter("tonecode?pageid=1&ordertype=1&tonecode=1001"));
        assertEquals("Azan Makkah", title(0));
        // A second search must replace the single row with a new first page rather than append to
        // it.
        search(0, "dil");
        assertEquals(10, rowsAfter("tonename?pageid=1&ordertype=1&tonename=dil"));
    }

    @Test
    public void singerResultsPageOnScrollAndANewSearchPagesAfresh() {
        search(2, "Abida Parveen");
        // The space in the singer's name is logged as received, encoded as %20.
        assertEquals(10, rowsAfter("singer?pageid=1&ordertype=1&singer=Abida%20Parveen"));
        assertEquals("Dil Ki Baat", title(0));
        scrollToEnd();
        // Scrolling to the end fetches page 2; a total of 12 means page 2 held two tones (10 + 2).
        waitFor(() -> results.getCount() == 12);
        // A one-element array lets the anonymous observer increment a count the test reads.
        int[] changes = {0};
        results.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        scrollToEnd();
        waitFor(() -> changes[0] > 0);
        // The second scroll must request page 3, checked only after the observer shows the list
        // reacted.
        assertTrue(backend.requests().contains(SEARCH + "singer?pageid=3&ordertype=1&singer=Abida%20Parveen"));
        search(0, "dil");
        assertEquals(10, rowsAfter("tonename?pageid=1&ordertype=1&tonename=dil"));
        scrollToEnd();
        // After a new search, paging restarts: page 1 gives 10 rows and scrolling fetches page 2
        // of the tone names, here 3 more for 13.
        waitFor(() -> results.getCount() == 13);
        assertTrue(backend.requests().contains(SEARCH + "tonename?pageid=2&ordertype=1&tonename=dil"));
    }

    @Test
    public void noHitsShowNoResultFound() {
        search(0, "zzz");
        TextView message = (TextView) controller.get().findViewById(R.id.tv_refresh);
        View busy = controller.get().findViewById(R.id.overlayFrameLayout);
        // Waits for both the message and the busy overlay to hide, so nothing is asserted
        // mid-load.
        waitFor(() -> message.getText().length() > 0 && busy.getVisibility() == View.GONE);
        assertEquals("No result found", message.getText().toString());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.overlay_refresh).getVisibility());
    }

    @Test
    public void failedSearchLeavesTheRefreshOverlayUpWithARetry() {
        // Every request now gets HTTP 500, so the search fails.
        backend.setFailing(true);
        search(0, "dil");
        View refresh = controller.get().findViewById(R.id.overlay_refresh);
        View busy = controller.get().findViewById(R.id.overlayFrameLayout);
        waitFor(() -> refresh.getVisibility() == View.VISIBLE && busy.getVisibility() == View.GONE);
        assertTrue(backend.requests().contains(SEARCH + "tonename?pageid=1&ordertype=1&tonename=dil"));
        backend.setFailing(false);
        // With the backend answering again, the refresh button must repeat the same query from
        // page 1.
        controller.get().findViewById(R.id.btn_refresh).performClick();
        assertEquals(10, rowsAfter("tonename?pageid=1&ordertype=1&tonename=dil"));
    }

    @Test
    public void blankQuerySendsNothing() throws InterruptedException {
        search(0, "   ");
        Thread.sleep(300);
        waitFor(() -> true);
        // The backend would answer a blank term with no tones anyway, so this checks that the
        // screen sends no search at all.
        assertFalse(backend.requests().toString().contains(SEARCH));
    }
}
