/*
 * Tests MusicPlayerActivity_ opened for tone 5001 with the BackendStandIn serving its files and
 * actions. It covers streaming, pausing and seeking under ShadowMediaPlayer, Utilities' time
 * conversions, and setting, gifting and recommending the tone. It also covers the registration
 * redirects for unregistered, expired or other-device users, and the share chooser. Requests are
 * checked by exact path through sent(). highlighted() then confirms that the set tone is marked in
 * the content, album and library lists.
 */
package com.nortevo.ufonerbt;

import static com.nortevo.ufonerbt.AppTestSupport.nextStarted;
import static com.nortevo.ufonerbt.AppTestSupport.open;
import static com.nortevo.ufonerbt.AppTestSupport.prefs;
import static com.nortevo.ufonerbt.AppTestSupport.registerUser;
import static com.nortevo.ufonerbt.AppTestSupport.startBackend;
import static com.nortevo.ufonerbt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** A tone from a list is played, set as the user's tone, gifted, recommended, shared. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private static final String NUMBER = "03001112222";
    /**
     * FRIEND is the number typed into the gift and recommend dialogs.
     */
    private static final String FRIEND = "03005556666";
    private BackendStandIn backend;

    @Before
    public void setUp() {
        backend = startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private boolean sent(String action, String more) {
        // This is an exact match on a whole recorded request, not a substring. For example,
        // sent("giftrbt", "&receiver=" + FRIEND) needs the full giftrbt path with msisdn, uuid,
        // rbtid=5001 and then the receiver, in that order.
        return backend.requests().contains("/UTunesMobileAPI/utunes/utunesservices/" + action + "?msisdn=" + NUMBER
                + "&uuid=test-uuid&rbtid=5001" + more);
    }

    private Intent tone() {
        // The audio and image extras point at the backend's files, so the player loads them from
        // there.
        return new Intent(app(), MusicPlayerActivity_.class).putExtra("rbt_path", backend.url() + "al/1001.mp3")
                .putExtra("rbt_title", "Azan Makkah").putExtra("rbt_image", backend.url() + "img/t5001.png").putExtra("rbt_id", "5001");
    }

    private static Intent category(String id) {
        return new Intent(app(), ContentActivity_.class).putExtra("category_id", id).putExtra("category_title", "T");
    }

    private static void toasted(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String label(Activity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private static String tapPlayAndRun(Activity player, int ms) {
        player.findViewById(R.id.btnPlay).performClick();
        // Advancing the main looper's clock by ms runs the player's timed progress updates, so the
        // returned label shows the position after that much time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        return label(player, R.id.songCurrentDurationLabel);
    }

    private static void opensRegistration(Activity screen, int message) {
        // The message is looked up from its resource, so the check follows the app's text. The
        // next started screen must be registration.
        toasted(app().getString(message));
        assertEquals(RegistrationActivity_.class.getName(), nextStarted(screen).getComponent().getClassName());
    }

    /** Whether the row at pos of the screen's list, once loaded, is highlighted as the user's tone. */
    private static boolean highlighted(Activity screen, int list, int pos) {
        ListView rows = (ListView) screen.findViewById(list);
        // Building the row with getView at pos, rather than reading a laid-out child, lets rows
        // beyond the visible ones be checked, such as position 8.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > pos);
        View row = rows.getAdapter().getView(pos, null, rows).findViewById(R.id.layoutRbt);
        return ((ColorDrawable) row.getBackground()).getColor() == ContextCompat.getColor(app(), R.color.rbt_selected_id);
    }

    private void sendToFriend(int action, String reply) {
        registerUser(backend, NUMBER);
        // Registering first makes the action open the receiver dialog. button1 is the dialog's
        // positive button, and the toast must end with the typed number.
        open(tone()).findViewById(action).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txt_receiver)).setText(FRIEND);
        dialog.findViewById(android.R.id.button1).performClick();
        toasted(reply + FRIEND);
    }

    @Test
    public void tappedToneStreamsPausesResumesAndSeeks() {
        Activity list = open(category("170"));
        ListView rows = (ListView) list.findViewById(R.id.mListView);
        waitFor(() -> rows.getAdapter() != null);
        shadowOf(rows).performItemClick(0);
        // Setting the media info for the first row's stream must happen before the player opens:
        // it gives a 30000 ms tone and a 500 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(backend.url() + "rl/1010.wav"),
                new ShadowMediaPlayer.MediaInfo(30000, 500));
        // the player goes wrong on a call in the wrong state, as a device's does
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // The row click at 679 started the player, and nextStarted returns that intent so the
        // player opens with the row's extras.
        Activity player = open(nextStarted(list));
        SeekBar bar = (SeekBar) player.findViewById(R.id.songProgressBar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();

        // the bar dragged while the stream buffers leaves it to start
        player.findViewById(R.id.btnPlay).performClick();
        drag.onStartTrackingTouch(bar);
        drag.onStopTrackingTouch(bar);
        // Preparation takes 500 ms, so 2700 ms leaves about 2200 ms played, shown as 0:02. The
        // second tap pauses, and 3000 ms later the label is still 0:02. A third tap resumes, and
        // 1000 ms more makes about 3200 ms, shown as 0:03.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2700));
        assertEquals("0:02", label(player, R.id.songCurrentDurationLabel));
        assertEquals("0:30", label(player, R.id.songTotalDurationLabel));
        assertEquals("0:02", tapPlayAndRun(player, 3000));
        assertEquals("0:03", tapPlayAndRun(player, 1000));

        drag.onStartTrackingTouch(bar);
        // 50 percent of 30000 ms is 15000, so 200 ms after the drag ends the label reads 0:15.
        bar.setProgress(50);
        drag.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("0:15", label(player, R.id.songCurrentDurationLabel));
        assertEquals(50, bar.getProgress());
    }

    @Test
    public void timeLabelsAndProgressConvert() {
        Utilities utils = new Utilities();
        // 5999 ms truncates to 0:05 and 65000 ms gives 1:05. 45500 of 180000 is 25.3 percent,
        // shown as 25, and a zero duration gives 0. 50 percent of 183500 comes out as 91000 rather
        // than 91750, a whole number of seconds.
        assertEquals("0:05", utils.milliSecondsToTimer(5999));
        assertEquals("1:05", utils.milliSecondsToTimer(65000));
        assertEquals(25, utils.getProgressPercentage(45500, 180000));
        assertEquals(0, utils.getProgressPercentage(0, 0));
        assertEquals(91000, utils.progressToTimer(50, 183500));
    }

    @Test
    public void setToneStoresItAndHighlightsItsRowInLists() {
        registerUser(backend, NUMBER);
        open(tone()).findViewById(R.id.set_rbt_ll).performClick();
        toasted("Tone Azan Makkah set as your UTune");
        assertTrue(sent("setrbt", ""));

        Activity content = open(category("140"));
        // Row 8 of category 140, row 0 of album 801 and row 0 of the library all carry tone 5001
        // from the backend, so each must be highlighted, while row 0 of category 140 must not be.
        assertTrue(highlighted(content, R.id.mListView, 8));
        assertFalse(highlighted(content, R.id.mListView, 0));
        Activity album = open(new Intent(app(), AlbumData_.class).putExtra("toneboxid", "801"));
        assertTrue(highlighted(album, R.id.mListView, 0));
        Activity main = Robolectric.setupActivity(MainActivity_.class);
        shadowOf(main).clickMenuItem(R.id.action_library);
        // The library list appears only after the menu click's page loads.
        waitFor(() -> main.findViewById(R.id.listview) != null);
        assertTrue(highlighted(main, R.id.listview, 0));
    }

    @Test
    public void setToneRefusedOrUnregisteredOpensRegistration() {
        Activity player = open(tone());
        // The checks run in order. With no stored number, the register message shows and no setrbt
        // request is sent. A stored number that registerUser never made gives the expired message.
        // A registered number with another uuid gives the other-device message. None of these
        // store a tone.
        player.findViewById(R.id.set_rbt_ll).performClick();
        opensRegistration(player, R.string.alert_register_message);
        assertFalse(backend.requests().toString().contains("setrbt"));
        prefs().edit().putString(SplashActivity.PHNUM_KEY, "03009990000").putString(SplashActivity.UUID_KEY, "test-uuid").commit();
        player.findViewById(R.id.set_rbt_ll).performClick();
        opensRegistration(player, R.string.alert_response_subscription_expire);
        registerUser(backend, NUMBER);
        prefs().edit().putString(SplashActivity.UUID_KEY, "other-device").commit();
        player.findViewById(R.id.set_rbt_ll).performClick();
        opensRegistration(player, R.string.alert_response_registed_other_device);
        assertEquals("", prefs().getString(SplashActivity.DefaultTunId, ""));
        // 9, which the stand-in never answers, is expired too; any other status passes to the caller
        assertFalse(Utilities.validateStatus(9, player, "Expired"));
        opensRegistration(player, R.string.alert_response_subscription_expire);
        assertTrue(Utilities.validateStatus(0, player, "Tone not found"));
        assertEquals(null, shadowOf(player).getNextStartedActivity());
    }

    @Test
    public void giftSendsToneToTypedNumber() {
        sendToFriend(R.id.gift_ll, "Tone gifted to ");
        assertTrue(sent("giftrbt", "&receiver=" + FRIEND));
    }

    @Test
    public void giftToNoNumberSendsNothing() throws InterruptedException {
        registerUser(backend, NUMBER);
        open(tone()).findViewById(R.id.gift_ll).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // An empty receiver must not send a request, and the sleep and trivial waitFor give any
        // such request time to arrive before the check.
        Thread.sleep(300);
        waitFor(() -> true);
        assertFalse(backend.requests().toString().contains("giftrbt"));
    }

    @Test
    public void recommendSendsToneToTypedNumber() {
        sendToFriend(R.id.recommend_ll, "Tone recommended to ");
        assertTrue(sent("recommendrbt", "&receiver=" + FRIEND));
    }

    @Test
    public void shareStartsChooserWithTitleAndStoreLink() {
        Activity player = open(tone());
        shadowOf(player).clickMenuItem(R.id.share);
        Intent chooser = nextStarted(player);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser title and the inner intent's subject both carry the tone title in quotes.
        // The text is the store link string resource.
        assertEquals("Share \"Azan Makkah\" via", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_SUBJECT).contains("\"Azan Makkah\""));
        assertEquals(app().getString(R.string.utune_google_play_url), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
