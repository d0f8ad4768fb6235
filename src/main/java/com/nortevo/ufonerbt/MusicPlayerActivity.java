/*
 * Streams one ringback tune named in the launching intent, with a play/pause button, a seek bar
 * and timer labels, and offers gift, recommend, share and set-as-tune actions. onCreate reads the
 * intent extras and wires the listeners. playSong either resumes a paused player or resets it and
 * prepares the stream asynchronously, and onPrepared then starts playback and the 100 ms refresh
 * loop in mUpdateTimeTask. Dragging the seek bar stops that loop and seeks, and onCompletion and
 * onDestroy also stop it. Set-as-tune calls the REST client, and update handles the model
 * delivered to this Observer.
 */
package com.nortevo.ufonerbt;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nortevo.ufonerbt.Utils.ProjectUtilsStatic;
import com.nortevo.ufonerbt.fragments.FragmentGiftRbt;
import com.nortevo.ufonerbt.fragments.FragmentGiftRbt_;
import com.nortevo.ufonerbt.fragments.FragmentRecommendRbt;
import com.nortevo.ufonerbt.fragments.FragmentRecommendRbt_;
import com.nortevo.ufonerbt.restclient.BaseModel;
import com.nortevo.ufonerbt.restclient.ErrorModel;
import com.nortevo.ufonerbt.restclient.GenericResponse;
import com.nortevo.ufonerbt.restclient.RestServiceClient;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

/**
 * Activity that plays the tune. It is itself the player's completion and prepared listener, the
 * seek bar's listener, and the Observer for REST replies.
 */
@EActivity
public class MusicPlayerActivity extends AppCompatActivity implements
        MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnPreparedListener, Observer {
    private ImageView btnPlay;
    private SeekBar songProgressBar;
    private TextView songTitleLabel;
    private TextView songCurrentDurationLabel;
    private TextView songTotalDurationLabel, mTitle;
    private ImageView albumImage;
    private String songTitle;
    private String songPath;
    private String songImage;
    private String rbtID;
    // Media Player
    private MediaPlayer mp;
    private Toolbar mToolBar;
    private ProgressDialog progressDialog;
    // Handler to update UI timer, progress bar etc,.
    private Handler mHandler = new Handler();
    private Utilities utils;
    private int seekForwardTime = 5000; // 5000 milliseconds
    private int seekBackwardTime = 5000; // 5000 milliseconds
    private int currentSongIndex = 0;
    private boolean isShuffle = false;
    private boolean isRepeat = false;
    /**
     * True only after the play button paused a playing stream. It sends the next playSong call
     * down the resume branch instead of reloading the stream.
     */
    private boolean isPaused = false;
    /**
     * Position in milliseconds where playback resumes. It is saved on pause and on every seek, and
     * playSong seeks back to it.
     */
    private int resumePosition = 0;
    private LinearLayout giftLinearLayout;
    private LinearLayout recommendLinearLayout;
    private LinearLayout setRbtLinearLayout;

    private static final String TAG = "MusicPlayerActivity";
    private String phNum;
    private String uuid;

    /**
     * Injected by AndroidAnnotations. Only setRBT uses it.
     */
    @Bean
    RestServiceClient restServiceClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_player);
        // The launching intent must carry extras with at least rbt_path, or the replace call on
        // the next lines fails.
        Bundle extras = getIntent().getExtras();
        songTitle = extras.getString("rbt_title");
        songPath = extras.getString("rbt_path");
        songPath = songPath.replace("al/", "rl/").replace(".mp3", ".wav");
        songImage = extras.getString("rbt_image");
        rbtID = extras.getString("rbt_id");

        btnPlay = (ImageView) findViewById(R.id.btnPlay);
        songProgressBar = (SeekBar) findViewById(R.id.songProgressBar);
        songTitleLabel = (TextView) findViewById(R.id.songTitle);
        songCurrentDurationLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
        songTotalDurationLabel = (TextView) findViewById(R.id.songTotalDurationLabel);
        albumImage = (ImageView) findViewById(R.id.albumImage);
        giftLinearLayout = (LinearLayout) findViewById(R.id.gift_ll);
        recommendLinearLayout = (LinearLayout) findViewById(R.id.recommend_ll);
        setRbtLinearLayout = (LinearLayout) findViewById(R.id.set_rbt_ll);

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) mToolBar.findViewById(R.id.toolbar_title);
        mTitle.setText(songTitle);

        // Mediaplayer
        mp = new MediaPlayer();
        utils = new Utilities();
        // Listeners
        songProgressBar.setOnSeekBarChangeListener(this);
        mp.setOnCompletionListener(this);

        // The button toggles playback. It pauses when playing, and otherwise hands over to
        // playSong for a resume or a fresh load.
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check for already playing
                if (mp.isPlaying()) {
                    if (mp != null) {
                        mp.pause();
                        isPaused = true;
                        // Saving the position at pause is what lets the resume branch of playSong
                        // seek back to it.
                        resumePosition = mp.getCurrentPosition();
                        // Changing button image to play button
                        btnPlay.setImageResource(R.drawable.ic_play);
                    }
                } else {
                    // Resume song
                    if (mp != null) {
                        playSong();
                        btnPlay.setImageResource(R.drawable.ic_pause);
                    }
                }

            }
        });

        // Picasso loads the album art asynchronously. It shows the placeholder while loading and
        // the stub image if loading fails.
        Picasso.with(this)
                .load(songImage)
                .placeholder(R.drawable.drawer_background)
                .error(R.drawable.stub_image)
                .into(albumImage);

        if (mToolBar != null) {
            setSupportActionBar(mToolBar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        giftLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                giftRbt(rbtID);
            }
        });
        setRbtLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The set-as-tune action runs only when Utilities reports the user as validly
                // registered.
                if (Utilities.isValidRegistered(MusicPlayerActivity.this))
                    setRBT();
            }
        });

        recommendLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recommendRbt(rbtID);
            }
        });

    }

    /**
     * Function to play a song
     */
    public void playSong() {
        // The dialog is shown for both branches. The resume branch closes it at once, while a
        // fresh load keeps it up until onPrepared or a failure.
        setProgressDialog(true);
        try {
            if (isPaused) {
                setProgressDialog(false);
                isPaused = false;
                // The player starts first and then seeks to resumePosition, which the pause
                // handler or a seek set.
                mp.start();
                mp.seekTo(resumePosition);
            } else {
                // reset returns the player to the idle state, which setDataSource requires. This
                // covers a first play and also a player already reset by onCompletion.
                mp.reset();
                mp.setDataSource(songPath);
                // Playback starts in onPrepared once the stream is ready
                mp.setOnPreparedListener(this);
                // prepareAsync returns at once without blocking the UI thread. The labels and
                // button below are updated while the stream buffers.
                mp.prepareAsync();
                // Displaying Song title
                songTitleLabel.setText(songTitle);
                // Changing Button Image to pause image
                btnPlay.setImageResource(R.drawable.ic_pause);
                // set Progress bar values
                songProgressBar.setProgress(0);
                // The progress bar works in percent, 0 to 100, matching getProgressPercentage and
                // progressToTimer.
                songProgressBar.setMax(100);
            }
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            // On a bad path or wrong player state, the stack trace is printed and the wait dialog
            // is closed.
            e.printStackTrace();
            setProgressDialog(false);
        }
    }

    /**
     * Update timer on seekbar
     */
    public void updateProgressBar() {
        // Only the first run is posted here. The runnable re-posts itself after that.
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Runnable that refreshes the timer labels and progress bar
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            // This reads the player every time it runs, so any removeCallbacks site must stop the
            // loop before the player is reset or released.
            long totalDuration = mp.getDuration();
            long currentDuration = mp.getCurrentPosition();
            // Displaying Total Duration time
            songTotalDurationLabel.setText(utils.milliSecondsToTimer(totalDuration));
            // Displaying time completed playing
            songCurrentDurationLabel.setText(utils.milliSecondsToTimer(currentDuration));
            // Updating progress bar
            int progress = utils.getProgressPercentage(currentDuration, totalDuration);
            // The loop keeps running until onStartTrackingTouch, onStopTrackingTouch, onCompletion
            // or onDestroy removes it. It also keeps running while paused.
            songProgressBar.setProgress(progress);
            // Running this task again after 100 milliseconds
            mHandler.postDelayed(this, 100);
        }
    };

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {

    }

    /**
     * When user starts moving the progress handler
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stopping the loop keeps it from moving the thumb back while the user drags it.
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    /**
     * When user stops moving the progress hanlder
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mHandler.removeCallbacks(mUpdateTimeTask);
        // Only a playing or paused stream can seek; before playback, while buffering or after
        // completion the player is not prepared.
        if (!mp.isPlaying() && !isPaused) {
            return;
        }
        // utils converts the 0 to 100 progress back to milliseconds of the current stream.
        int totalDuration = mp.getDuration();
        int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);
        // forward or backward to certain seconds
        mp.seekTo(currentPosition);
        // If this were not stored, a seek made while paused would be lost, because the resume
        // branch seeks to resumePosition.
        resumePosition = currentPosition;
        // update timer progress again
        updateProgressBar();
    }

    /**
     * On Song Playing completed
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // reset leaves the player idle, and isPaused is already false here. The next tap therefore
        // goes through the fresh-load branch of playSong and prepares the stream again.
        btnPlay.setImageResource(R.drawable.ic_play);
        mp.reset();
        mHandler.removeCallbacks(mUpdateTimeTask);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is unusable after release. A stream still preparing never reaches onPrepared,
        // so its wait dialog is closed here.
        mp.release();
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        // Removing the loop here means no posted run reaches the released player afterwards.
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    @Override
    public void update(Observable observable, Object data) {
        // This closes the dialog that setRBT opened before calling the service.
        setProgressDialog(false);
        BaseModel model = (BaseModel) data;
        if (model instanceof ErrorModel) {
            // An ErrorModel is only logged, so the user sees no message for it.
            Log.e(TAG, ((ErrorModel) model).getException());
        } else {
            if (model instanceof GenericResponse) {
                GenericResponse genericResponse = (GenericResponse) model;
                int status = genericResponse.getStatus();
                // Status 1 is success. rbtID is passed to ProjectUtilsStatic.updateRbtId and the
                // server's description is shown.
                if (status == 1) {
                    //show toast rbt changed successfully
                    ProjectUtilsStatic.updateRbtId(this, rbtID);
                    Toast.makeText(this, genericResponse.getDescription(), Toast.LENGTH_SHORT).show();
                } else {
                    // Any other status goes to Utilities.validateStatus, and the description is
                    // shown only when that call returns true.
                    if (Utilities.validateStatus(status, this, genericResponse.getDescription()))
                        Toast.makeText(this, genericResponse.getDescription(), Toast.LENGTH_SHORT).show();
                }
            }
        }

    }


    /**
     * Reads the phone number and uuid stored under SplashActivity's preference keys, defaulting
     * both to "". An empty number opens registration instead of calling the service.
     */
    private void setRBT() {
        SharedPreferences settings = getSharedPreferences(SplashActivity.PREFS_NAME, Context.MODE_PRIVATE);
        phNum = settings.getString(SplashActivity.PHNUM_KEY, "");
        uuid = settings.getString(SplashActivity.UUID_KEY, "");


        if (phNum.length() > 0) {
            setProgressDialog(true);
            // This is the relative URL for the set request. The reply is parsed as a
            // GenericResponse and handled in update.
            String requestUrl = "UTunesMobileAPI/utunes/utunesservices/setrbt?msisdn=" + phNum + "&uuid=" + uuid + "&rbtid=" + rbtID;
            restServiceClient.callService(this, requestUrl, GenericResponse.class, "");
        } else {
            startActivity(new Intent(MusicPlayerActivity.this, RegistrationActivity_.class));
        }


    }

    /**
     * Opens the recommend dialog with the tune id and title as arguments, using the support
     * fragment manager.
     */
    private void recommendRbt(String rbtId) {
        Bundle bundle = new Bundle();
        bundle.putString("rbt_id", rbtId);
        bundle.putString("rbt_title", songTitle);
        FragmentRecommendRbt frag = new FragmentRecommendRbt_();
        frag.setArguments(bundle);
        frag.show(getSupportFragmentManager(), "Recommend");
    }


    /**
     * Opens the gift dialog with only the tune id as an argument. This one uses the platform
     * fragment manager, getFragmentManager.
     */
    private void giftRbt(String rbtId) {
        Bundle bundle = new Bundle();
        bundle.putString("rbt_id", rbtId);
        FragmentGiftRbt frag = new FragmentGiftRbt_();
        frag.setArguments(bundle);
        frag.show(getFragmentManager(), "Gift");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_player, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        if (item.getItemId() == R.id.share) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            // The flag is chosen by platform level. FLAG_ACTIVITY_NEW_DOCUMENT is the
            // Lollipop-and-later replacement for FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            else
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);


            // The subject carries the share title, the quoted tune title and the site URL. The
            // body carries the store link.
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.utune_share_title_concatenate_with_url) + " \"" + songTitle + "\" url =" + getString(R.string.utune_url));
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.utune_google_play_url));
            startActivity(Intent.createChooser(shareIntent, "Share \"" + songTitle + "\" via"));
        }


        // After a share, control also falls through to the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    /**
     * AndroidAnnotations runs this on the UI thread, so it can be called from any thread. true
     * builds and shows a new dialog, and false dismisses the one last stored.
     */
    @UiThread
    void setProgressDialog(boolean progress) {
        if (progress) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Please Wait....");
            // The user can close the wait dialog with back. Loading continues regardless.
            progressDialog.setCancelable(true);
            progressDialog.show();
        } else {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // This is the same player as mp. Starting it here, after preparation, begins playback, the
        // refresh loop and the dialog's dismissal.
        mediaPlayer.start();
        updateProgressBar();
        setProgressDialog(false);
    }
}
