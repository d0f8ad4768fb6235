/*
 * Drives the home screen's Library against a BackendStandIn seeded in setUp, covering the tones
 * tab (page 0) and the albums tab (page 1). Each test calls library(tab), which starts
 * MainActivity_, clicks the Library menu item and waits through tab() until the page's list has
 * rows. Helpers find a row by its tvToneBoxName text, click that row's buttons, answer the latest
 * AlertDialog and count the requests the backend recorded. Assertions combine toasts, row colours,
 * stored preferences and request counts. What each tab lists depends on the calls made in setUp.
 */
package com.nortevo.ufonerbt;

import static com.nortevo.ufonerbt.AppTestSupport.nextSecond;
import static com.nortevo.ufonerbt.AppTestSupport.nextStarted;
import static com.nortevo.ufonerbt.AppTestSupport.prefs;
import static com.nortevo.ufonerbt.AppTestSupport.registerUser;
import static com.nortevo.ufonerbt.AppTestSupport.startBackend;
import static com.nortevo.ufonerbt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The number's tones and albums, from the home screen's Library menu item. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * NUMBER is the user whose library is shown; FRIEND only registers, subscribes and gifts tone
     * 5002 to NUMBER during setUp.
     */
    private static final String NUMBER = "03005556666";
    private static final String FRIEND = "03007778888";
    private BackendStandIn backend;
    /**
     * Assigned only by library(), so tab(), highlighted() and the player check all need library()
     * to have run first in the test.
     */
    private MainActivity activity;

    /** The number's library: 5001 set as its tone, 5002 gifted by a friend, album 801 set. */
    @Before
    public void setUp() {
        // The order matters: FRIEND must register and subscribe, using the pin the backend issued,
        // before it can gift. NUMBER sets 5001 as its tone, receives 5002 from FRIEND and orders
        // album 801, which gives the two tone rows and the one album row the tests expect.
        backend = startBackend();
        registerUser(backend, NUMBER);
        get("registration?msisdn=" + FRIEND + "&uuid=f");
        get("subscribe?msisdn=" + FRIEND + "&uuid=f&pin=" + backend.pinFor(FRIEND));
        get("setrbt?msisdn=" + NUMBER + "&uuid=test-uuid&rbtid=5001");
        get("giftrbt?msisdn=" + FRIEND + "&uuid=f&rbtid=5002&receiver=" + NUMBER);
        get("albumorderset?uuid=test-uuid&msisdn=" + NUMBER + "&actiontype=orderset&toneboxid=801&toneboxcode=9001");
    }

    @After
    public void tearDown() {
        // Stopping the backend here ends it together with its recorded requests, so counts from
        // one test never reach the next.
        backend.stop();
    }

    /**
     * Adds the backend's base URL and the service root to each path, so the calls in setUp carry
     * only the action and its query.
     */
    private void get(String path) {
        AppTestSupport.get(backend.url() + "UTunesMobileAPI/utunes/utunesservices/" + path);
    }

    /** Opens the Library from the home menu and shows the tab. */
    private ListView library(int tab) {
        // A new activity is built on each call, and clicking the menu item brings up the Library
        // pager before tab() selects a page.
        activity = Robolectric.setupActivity(MainActivity_.class);
        shadowOf(activity).clickMenuItem(R.id.action_library);
        return tab(tab);
    }

    /** Shows the Library's tab and waits for its first rows. */
    private ListView tab(int tab) {
        // There are two waits because the page's fragment view appears some time after
        // setCurrentItem, and its rows appear only once the library reply has loaded. Without the
        // second wait, names() could read an empty list.
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        pager.setCurrentItem(tab);
        waitFor(() -> ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(tab).getView() != null);
        ListView list = (ListView) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(tab).getView()
                .findViewById(R.id.listview);
        waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    /**
     * Reads only the rows laid out as children of the list, in screen order, and not the adapter's
     * full count. An empty list gives an empty result, which deleteLastAlbumShowsNoAlbums relies
     * on.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvToneBoxName)).getText().toString());
        }
        return names;
    }

    /**
     * A name that is not listed gives index -1, so getChildAt returns null and the call throws,
     * which fails the test at that point.
     */
    private static View row(ListView list, String name, int view) {
        return list.getChildAt(names(list).indexOf(name)).findViewById(view);
    }

    /**
     * The delete button is expected to open its confirm dialog at once, because the latest dialog
     * is read right after the click. The button argument is BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    private void answer(ListView list, String name, int button) {
        row(list, name, R.id.btnDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    /**
     * This is a substring count over every recorded request. A request for queryUserLibraryAlbums
     * therefore also matches queryType=queryUserLibrary, and the test at 146 subtracts album
     * requests for that reason.
     */
    private long sent(String part) {
        return backend.requests().stream().filter(r -> r.contains(part)).count();
    }

    /**
     * A row is highlighted when its layoutRbt background colour equals rbt_selected_id. The cast
     * assumes that background is a plain ColorDrawable.
     */
    private boolean highlighted(ListView list, String name) {
        return ((ColorDrawable) row(list, name, R.id.layoutRbt).getBackground()).getColor()
                == ContextCompat.getColor(activity, R.color.rbt_selected_id);
    }

    /**
     * Matches only when the latest toast text is exactly equal, so an earlier toast with the same
     * text would also satisfy the wait.
     */
    private void awaitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tonesListedAndTitlePlays() {
        // Madinah is the gifted tone 5002 and Makkah is 5001, the tone NUMBER set. Clicking the
        // title starts the player with that tone's id and its audio path on the backend.
        ListView list = library(0);
        assertEquals(List.of("Azan Madinah", "Azan Makkah"), names(list));
        row(list, "Azan Makkah", R.id.tvToneBoxName).performClick();
        Intent player = nextStarted(activity);
        assertEquals(MusicPlayerActivity_.class.getName(), player.getComponent().getClassName());
        assertEquals("5001", player.getStringExtra("rbt_id"));
        assertEquals(backend.url() + "al/1001.mp3", player.getStringExtra("rbt_path"));
    }

    @Test
    public void setToneStoresAndHighlightsIt() {
        ListView list = library(0);
        // Setting the gifted tone moves the highlight from Makkah to Madinah, stores 5002 as
        // DefaultTunId and sends exactly one setToneFromLibrary request.
        row(list, "Azan Madinah", R.id.btnSet).performClick();
        awaitToast("Tone set as your UTune.");
        waitFor(() -> highlighted(list, "Azan Madinah"));
        assertFalse(highlighted(list, "Azan Makkah"));
        assertEquals("5002", prefs().getString(SplashActivity.DefaultTunId, ""));
        assertEquals(1, sent("queryType=setToneFromLibrary&toneId=5002"));
    }

    @Test
    public void deleteToneAsksRemovesAndReloads() {
        ListView list = library(0);
        nextSecond();
        answer(list, "Azan Makkah", DialogInterface.BUTTON_POSITIVE);
        awaitToast("Tone deleted from your library.");
        // The wait needs two tone-list requests, the first load plus one reload after deleting.
        // The album count is subtracted because the shorter string matches those requests too: for
        // example, 3 matches minus 1 album request gives 2.
        waitFor(() -> sent("queryType=queryUserLibrary") - sent("queryUserLibraryAlbums") == 2);
        waitFor(() -> names(list).equals(List.of("Azan Madinah")));
        // The delete request identifies the row by personalToneId 900001 together with tone 5001.
        assertEquals(1, sent("deleteToneFromLibrary&personalToneId=900001&toneId=5001"));
    }

    @Test
    public void albumsListedAndNameOpensAlbum() {
        ListView list = library(1);
        assertEquals(List.of("Ramzan Collection"), names(list));
        row(list, "Ramzan Collection", R.id.tvToneBoxName).performClick();
        Intent album = nextStarted(activity);
        assertEquals(AlbumData_.class.getName(), album.getComponent().getClassName());
        assertEquals("801", album.getStringExtra("toneboxid"));
        assertEquals("9001", album.getStringExtra("toneBoxCode"));
    }

    @Test
    public void setAlbumToastsAndReloads() {
        ListView list = library(1);
        nextSecond();
        row(list, "Ramzan Collection", R.id.btnSet).performClick();
        awaitToast("Set album successfully.");
        // Two album requests are the first load plus the reload that follows a successful set.
        waitFor(() -> sent("queryUserLibraryAlbums") == 2);
        assertEquals(1, sent("queryType=setAlbumFromLibrary&toneId=801"));
    }

    @Test
    public void deleteLastAlbumShowsNoAlbums() {
        ListView list = library(1);
        nextSecond();
        answer(list, "Ramzan Collection", DialogInterface.BUTTON_POSITIVE);
        awaitToast("Tone deleted from your library.");
        // The list's parent is the page that holds the refresh overlay, which takes the place of
        // the empty list once the last album is gone.
        View page = (View) list.getParent();
        TextView text = (TextView) page.findViewById(R.id.tv_refresh);
        waitFor(() -> "No albums in your library".equals(text.getText().toString()));
        assertTrue(page.findViewById(R.id.overlay_refresh).isShown());
        assertEquals(List.of(), names(list));
        assertEquals(1, sent("deleteToneFromLibrary&personalToneId=900003&toneId=801"));
    }

    @Test
    public void answeringNoKeepsBothLibraries() throws InterruptedException {
        ListView tones = library(0);
        answer(tones, "Azan Makkah", DialogInterface.BUTTON_NEGATIVE);
        ListView albums = tab(1);
        answer(albums, "Ramzan Collection", DialogInterface.BUTTON_NEGATIVE);
        // The sleep and the trivial waitFor give any work started by the declined dialogs time to
        // happen before the test asserts that nothing changed.
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals(List.of("Azan Madinah", "Azan Makkah"), names(tones));
        assertEquals(List.of("Ramzan Collection"), names(albums));
        assertEquals(0, sent("deleteToneFromLibrary"));
    }
}
