package com.nortevo.ufonerbt;

import static com.nortevo.ufonerbt.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import backend.BackendStandIn;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The home tabs, Explore's categories and subcategories, tone lists and albums. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    private BackendStandIn backend;

    @Before
    public void setUp() {
        backend = startBackend();
        // Also stores the number and uuid in the app's preferences, which screens read when they
        // build requests.
        registerUser(backend, "03001234567");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static AbsListView list(View root, int id) {
        // Lists fill from background requests, so this waits for a non-empty adapter; a list that
        // stays empty times out after ten seconds.
        AbsListView l = (AbsListView) root.findViewById(id);
        waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() > 0);
        return l;
    }

    /**
     * Id of the list inside each home tab, by tab index: Explore's grid, four tone lists, then the
     * album list.
     */
    private static final int[] TAB_LISTS = {R.id.gridView, R.id.mListView, R.id.mListView, R.id.mListView, R.id.mListView, R.id.listview};

    /** Swipes to the tab and returns its view. */
    private static View tabView(MainActivity_ main, int i) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // Selecting the tab makes the pager create its fragment; the wait below runs until the
        // fragment at that position has built its view.
        pager.setCurrentItem(i);
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) pager.getAdapter();
        waitFor(() -> adapter.getItem(i).getView() != null);
        return adapter.getItem(i).getView();
    }

    private static AbsListView tab(MainActivity_ main, int i) {
        return list(tabView(main, i), TAB_LISTS[i]);
    }

    private static void showsRetry(View root, String text) {
        // Retry counts as shown only when the refresh overlay is visible and overlayFrameLayout is
        // gone; both conditions must hold.
        waitFor(() -> root.findViewById(R.id.overlay_refresh).getVisibility() == View.VISIBLE
                && root.findViewById(R.id.overlayFrameLayout).getVisibility() == View.GONE);
        assertEquals(text, ((TextView) root.findViewById(R.id.tv_refresh)).getText().toString());
    }

    private long sent(String path) {
        // Counts every logged request whose text contains the fragment, for example
        // pageid=2&cat=-1002.
        return backend.requests().stream().filter(r -> r.contains(path)).count();
    }

    /** The failing stand-in shows the retry overlay, and its button asks again. */
    private void retriesWhileFailing(View root, String path) {
        showsRetry(root, "Something went wrong");
        // The count is taken before the click, so the wait below proves that the button sent a new
        // request.
        long before = sent(path);
        nextSecond();
        root.findViewById(R.id.btn_refresh).performClick();
        waitFor(() -> sent(path) > before);
        showsRetry(root, "Something went wrong");
    }

    private static Activity content(String cat) {
        // Opens the tone list for a category id directly, with a fixed title.
        return open(new Intent(RuntimeEnvironment.getApplication(), ContentActivity_.class)
                .putExtra("category_id", cat).putExtra("category_title", "Tones"));
    }

    private static boolean shows(View v, String text) {
        // A TextView matches only on its whole text; other views are searched depth-first through
        // their children.
        if (v instanceof TextView) return text.contentEquals(((TextView) v).getText());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** Taps the row showing the text and returns the screen it opens. */
    private static Intent tap(Activity screen, AbsListView l, String text) {
        for (int pos = 0; pos < l.getAdapter().getCount(); pos++) {
            // Each row is built fresh from the adapter rather than taken from the list, so rows
            // that are off screen can be found too.
            View row = l.getAdapter().getView(pos, null, l);
            if (shows(row, text)) {
                // Clicks with the row's position and id, as an item click listener would receive
                // them.
                l.performItemClick(row, pos, l.getAdapter().getItemId(pos));
                return nextStarted(screen);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static void scrollToEnd(AbsListView l, int grown) {
        // Selecting the last row brings the end of the list into view, so a paging list asks for
        // its next page; the wait holds until the list reaches the grown count.
        l.setSelection(l.getAdapter().getCount() - 1);
        waitFor(() -> l.getAdapter().getCount() == grown);
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void homeTabsLoadTheirLists() {
        MainActivity_ main = Robolectric.setupActivity(MainActivity_.class);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // Tab order that the pager must present.
        String[] titles = {"Explore", "Latest", "Hottest", "Weekly", "Recommended", "Albums"};
        for (int i = 0; i < 6; i++) assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
        int[] counts = {6, 8, 8, 10, 10, 3};
        for (int i = 0; i < 6; i++) assertEquals(counts[i], tab(main, i).getAdapter().getCount());
        // Walking back over the tabs in reverse checks that a revisited tab still shows its full
        // first page.
        for (int i = 5; i >= 0; i--) assertEquals(counts[i], tab(main, i).getAdapter().getCount());
    }

    @Test
    public void exploreOpensBySubcategories() {
        MainActivity_ main = Robolectric.setupActivity(MainActivity_.class);
        AbsListView grid = tab(main, 0);
        // Religious has subcategories, so its tile opens the subcategory screen.
        assertEquals(SubcategoryActivity_.class.getName(), screen(tap(main, grid, "Religious")));
        Intent one = tap(main, grid, "Qawwali");
        assertEquals(ContentActivity_.class.getName(), screen(one));
        // Qawwali opens its tones directly and carries its category id.
        assertEquals("160", one.getStringExtra("category_id"));
        assertEquals("170", tap(main, grid, "Pop").getStringExtra("category_id"));
        // Namaz opens its own screen instead of a tone list.
        assertEquals(NamazActivity_.class.getName(), screen(tap(main, grid, "Namaz")));
    }

    /** The bundled drawable a row shows; Picasso hands its images over in batches 200 ms apart. */
    private static int bundledImage(View row) {
        // Advances the looper clock by 200 ms, so a pending batch of Picasso images reaches the
        // views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Drawable image = ((ImageView) row.findViewById(R.id.subcategoryImage)).getDrawable();
        // Reads the resource id the bitmap was decoded from; any other drawable, or none yet,
        // gives 0, which matches no expected id.
        return image instanceof BitmapDrawable ? shadowOf(((BitmapDrawable) image).getBitmap()).getCreatedFromResId() : 0;
    }

    @Test
    public void subcategoriesShowImagesAndOpenTheirTones() {
        MainActivity_ main = Robolectric.setupActivity(MainActivity_.class);
        AbsListView explore = tab(main, 0);
        Activity religious = open(tap(main, explore, "Religious"));
        AbsListView grid = list(religious.getWindow().getDecorView(), R.id.gridView);
        int[] bundled = {R.drawable.ayat, R.drawable.dua, R.drawable.hamd};
        // The first three subcategory tiles must show these bundled images in this order.
        waitFor(() -> bundledImage(grid.getChildAt(0)) == bundled[0] && bundledImage(grid.getChildAt(1)) == bundled[1]
                && bundledImage(grid.getChildAt(2)) == bundled[2]);
        assertEquals("146", tap(religious, grid, "Dua").getStringExtra("category_id"));
        // Ghazal's subcategories have no bundled image: one of Ghazal's tone images is fetched
        AbsListView ghazal = list(open(tap(main, explore, "Ghazal")).getWindow().getDecorView(), R.id.gridView);
        assertEquals(2, ghazal.getAdapter().getCount());
        waitFor(() -> backend.requests().stream().anyMatch(r -> r.matches("/img/t50(11|13|14|15).png")));
    }

    @Test
    public void categoryTonesPageOnScroll() {
        Activity content = content("140");
        AbsListView l = list(content.getWindow().getDecorView(), R.id.mListView);
        // The first page holds 10 tones, and the next page brings the list to 11.
        assertEquals(10, l.getAdapter().getCount());
        scrollToEnd(l, 11);
        Intent player = tap(content, l, "Azan Makkah");
        assertEquals(MusicPlayerActivity_.class.getName(), screen(player));
        assertEquals("5001", player.getStringExtra("rbt_id"));
    }

    @Test
    public void weeklyAndRecommendedPageOnScrollAlsoAfterReturningToTheTab() {
        MainActivity_ main = Robolectric.setupActivity(MainActivity_.class);
        for (int i = 3; i <= 4; i++) {
            // Weekly and Recommended each grow from 10 to 14 rows with their second page.
            scrollToEnd(tab(main, i), 14);
            // Leaves for Explore, then returns, and expects the tab to page again.
            tabView(main, 0);
            nextSecond();
            scrollToEnd(tab(main, i), 14);
        }
        // cat=-1002 is Weekly and cat=-1000 is Recommended, matching tabs 3 and 4 in the failing
        // test's path list.
        assertEquals(2, sent("pageid=2&cat=-1002"));
        assertEquals(2, sent("pageid=2&cat=-1000"));
        AbsListView recommended = tab(main, 4);
        Intent player = tap(main, recommended, "Sanwal Dil");
        assertEquals("5030", player.getStringExtra("rbt_id"));
    }

    @Test
    public void albumToneAndOrder() {
        MainActivity_ main = Robolectric.setupActivity(MainActivity_.class);
        // An album tab row opens AlbumData_ for the tapped album.
        AlbumData_ album = open(tap(main, tab(main, 5), "Pop Hits"));
        AbsListView l = list(album.getWindow().getDecorView(), R.id.mListView);
        assertEquals(5, l.getAdapter().getCount());
        assertEquals("5010", tap(album, l, "Dil Dil Pakistan").getStringExtra("rbt_id"));
        // Sets the tapped tone; the first toast marks its reply.
        album.findViewById(R.id.setRbt).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        // A new second, so the album order is not answered from the cache.
        nextSecond();
        shadowOf(album).clickMenuItem(R.id.setAlbum);
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        // Both the tone set and the album order send requests containing albumorderset.
        assertEquals(2, sent("albumorderset"));
        assertEquals("Album Pop Hits set successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failingStandInOffersRetryThatReloads() {
        backend.setFailing(true);
        MainActivity_ main = Robolectric.setupActivity(MainActivity_.class);
        // Request fragment for each home tab, by index.
        String[] paths = {"getdefaultcategory", "cat=-1004", "cat=-1001", "cat=-1002", "cat=-1000", "albums?toneboxtype"};
        for (int i = 0; i < 6; i++) retriesWhileFailing(tabView(main, i), paths[i]);
        retriesWhileFailing(content("140").getWindow().getDecorView(), "cat=140");
        // Album screen opened directly by its tone box id.
        Activity album = open(new Intent(main, AlbumData_.class).putExtra("toneboxid", "803"));
        retriesWhileFailing(album.getWindow().getDecorView(), "toneboxid=803");
        backend.setFailing(false);
        // A new second, so the retry is not answered from the cache.
        nextSecond();
        View albums = tabView(main, 5);
        albums.findViewById(R.id.btn_refresh).performClick();
        // After recovery, the albums tab fills with its three albums and hides the refresh
        // overlay.
        assertEquals(3, list(albums, R.id.listview).getAdapter().getCount());
        assertEquals(View.GONE, albums.findViewById(R.id.overlay_refresh).getVisibility());
    }

    /** A failed load-more shows the retry overlay; the retry loads page 1 afresh and paging goes on. */
    private void failedLoadMoreRetries(View root, AbsListView l, int grown) {
        backend.setFailing(true);
        l.setSelection(l.getAdapter().getCount() - 1);
        showsRetry(root, "Something went wrong");
        backend.setFailing(false);
        // The retry replaces the adapter; comparing against the failed one shows that the reload
        // happened.
        Object failed = l.getAdapter();
        root.findViewById(R.id.btn_refresh).performClick();
        waitFor(() -> l.getAdapter() != failed);
        // The retry starts again at page 1 with 10 rows, not the rows held before the failure.
        assertEquals(10, l.getAdapter().getCount());
        // Paging then works again: 10 to 11 rows for category 140 and 10 to 14 for the tabs.
        scrollToEnd(l, grown);
    }

    @Test
    public void failedLoadMoreThenRetryReloadsPageOneAndPagesAgain() {
        Activity content = content("140");
        failedLoadMoreRetries(content.getWindow().getDecorView(), list(content.getWindow().getDecorView(), R.id.mListView), 11);
        MainActivity_ main = Robolectric.setupActivity(MainActivity_.class);
        for (int i = 3; i <= 4; i++) failedLoadMoreRetries(tabView(main, i), tab(main, i), 14);
    }

    @Test
    public void replyReachingATabThatWasLeftIsDropped() {
        backend.setFailing(true);
        MainActivity_ main = Robolectric.setupActivity(MainActivity_.class);
        for (int i = 0; i < 6; i++) {
            View root = tabView(main, i);
            showsRetry(root, "Something went wrong");
            TextView text = (TextView) root.findViewById(R.id.tv_refresh);
            // Clearing the text lets the wait below tell when a reply writes it again.
            text.setText("");
            root.findViewById(R.id.btn_refresh).performClick();
            ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(i < 3 ? 5 : 0, false);
            waitFor(() -> text.getText().length() > 0);
        }
    }

    @Test
    public void emptyCategoryShowsContentMissing() {
        // Category 999 yields the Content missing text rather than the error text.
        showsRetry(content("999").getWindow().getDecorView(), "Content missing");
    }
}
