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
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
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

/** J11 to J15: a tone tapped in a list is played, set as the user's tone, gifted, recommended, shared. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private static final String NUMBER = "03001112222";
    private static final String FRIEND = "03005556666";
    private static final String SERVICES = "/UTunesMobileAPI/utunes/utunesservices/";
    private BackendStandIn backend;

    @Before
    public void setUp() {
        backend = startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static void idleFor(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Intent tone() {
        return new Intent(RuntimeEnvironment.getApplication(), MusicPlayerActivity_.class)
                .putExtra("rbt_path", backend.url() + "al/1001.mp3").putExtra("rbt_title", "Azan Makkah")
                .putExtra("rbt_image", backend.url() + "img/t5001.png").putExtra("rbt_id", "5001");
    }

    private static void toasted(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Waits for the screen's list and tells whether its row at pos is highlighted as the user's tone. */
    private static boolean highlighted(View screen, int list, int pos) {
        ListView rows = (ListView) screen.findViewById(list);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > pos);
        View row = rows.getAdapter().getView(pos, null, rows).findViewById(R.id.layoutRbt);
        return ((ColorDrawable) row.getBackground()).getColor()
                == ContextCompat.getColor(RuntimeEnvironment.getApplication(), R.color.rbt_selected_id);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void tappedToneStreamsPausesResumesAndSeeks() {
        Activity list = open(new Intent(RuntimeEnvironment.getApplication(), ContentActivity_.class)
                .putExtra("category_id", "170").putExtra("category_title", "Pop"));
        ListView rows = (ListView) list.findViewById(R.id.mListView);
        waitFor(() -> rows.getAdapter() != null);
        shadowOf(rows).performItemClick(0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(backend.url() + "rl/1010.wav"),
                new ShadowMediaPlayer.MediaInfo(30000, 500));
        Activity player = open(nextStarted(list));

        player.findViewById(R.id.btnPlay).performClick();
        idleFor(2700);
        assertEquals("0:30", text(player, R.id.songTotalDurationLabel));
        assertEquals("0:02", text(player, R.id.songCurrentDurationLabel));

        player.findViewById(R.id.btnPlay).performClick();
        idleFor(3000);
        assertEquals("0:02", text(player, R.id.songCurrentDurationLabel));
        player.findViewById(R.id.btnPlay).performClick();
        idleFor(1000);
        assertEquals("0:03", text(player, R.id.songCurrentDurationLabel));

        SeekBar bar = (SeekBar) player.findViewById(R.id.songProgressBar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(50);
        drag.onStopTrackingTouch(bar);
        idleFor(200);
        assertEquals("0:15", text(player, R.id.songCurrentDurationLabel));
        assertEquals(50, bar.getProgress());
    }

    @Test
    public void setToneStoresItAndHighlightsItsRowInLists() {
        registerUser(backend, NUMBER);
        open(tone()).findViewById(R.id.set_rbt_ll).performClick();
        toasted("Tone Azan Makkah set as your UTune");
        assertTrue(backend.requests().contains(SERVICES + "setrbt?msisdn=" + NUMBER + "&uuid=test-uuid&rbtid=5001"));
        assertEquals("5001", prefs().getString(SplashActivity.DefaultTunId, ""));

        View content = open(new Intent(RuntimeEnvironment.getApplication(), ContentActivity_.class)
                .putExtra("category_id", "140").putExtra("category_title", "Religious")).getWindow().getDecorView();
        assertTrue(highlighted(content, R.id.mListView, 8));
        assertFalse(highlighted(content, R.id.mListView, 0));
        View album = open(new Intent(RuntimeEnvironment.getApplication(), AlbumData_.class)
                .putExtra("toneboxid", "801")).getWindow().getDecorView();
        assertTrue(highlighted(album, R.id.mListView, 0));
        assertFalse(highlighted(album, R.id.mListView, 1));
        Activity main = Robolectric.setupActivity(MainActivity_.class);
        shadowOf(main).clickMenuItem(R.id.action_library);
        waitFor(() -> main.findViewById(R.id.listview) != null);
        assertTrue(highlighted(main.getWindow().getDecorView(), R.id.listview, 0));
    }

    @Test
    public void setToneRefusedOrUnregisteredOpensRegistration() {
        Activity player = open(tone());
        player.findViewById(R.id.set_rbt_ll).performClick();
        assertEquals(string(R.string.alert_register_message), ShadowToast.getTextOfLatestToast());
        assertEquals(RegistrationActivity_.class.getName(), nextStarted(player).getComponent().getClassName());
        assertFalse(backend.requests().toString().contains("setrbt"));

        prefs().edit().putString(SplashActivity.PHNUM_KEY, "03009990000").putString(SplashActivity.UUID_KEY, "test-uuid").commit();
        player.findViewById(R.id.set_rbt_ll).performClick();
        toasted(string(R.string.alert_response_subscription_expire));
        assertEquals(RegistrationActivity_.class.getName(), nextStarted(player).getComponent().getClassName());

        registerUser(backend, NUMBER);
        prefs().edit().putString(SplashActivity.UUID_KEY, "other-device").commit();
        player.findViewById(R.id.set_rbt_ll).performClick();
        toasted(string(R.string.alert_response_registed_other_device));
        assertEquals(RegistrationActivity_.class.getName(), nextStarted(player).getComponent().getClassName());
        assertEquals("", prefs().getString(SplashActivity.DefaultTunId, ""));
    }

    @Test
    public void giftSendsToneToTypedNumber() {
        registerUser(backend, NUMBER);
        Activity player = open(tone());
        player.findViewById(R.id.gift_ll).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txt_receiver)).setText(FRIEND);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toasted("Tone gifted to " + FRIEND);
        assertTrue(backend.requests().contains(SERVICES + "giftrbt?msisdn=" + NUMBER + "&uuid=test-uuid&rbtid=5001&receiver=" + FRIEND));
    }

    @Test
    public void recommendSendsToneToTypedNumber() {
        registerUser(backend, NUMBER);
        Activity player = open(tone());
        player.findViewById(R.id.recommend_ll).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txt_receiver)).setText(FRIEND);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toasted("Tone recommended to " + FRIEND);
        assertTrue(backend.requests().contains(SERVICES + "recommendrbt?msisdn=" + NUMBER + "&uuid=test-uuid&rbtid=5001&receiver=" + FRIEND));
    }

    @Test
    public void shareStartsChooserWithTitleAndStoreLink() {
        Activity player = open(tone());
        shadowOf(player).clickMenuItem(R.id.share);
        Intent chooser = nextStarted(player);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share \"Azan Makkah\" via", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_SUBJECT).contains("\"Azan Makkah\""));
        assertEquals(string(R.string.utune_google_play_url), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
