/*
 * Drives a subscription flow for a Namaz tune service through a chain of REST calls. onCreate
 * shows the busy overlay and checks the subscription. Each request method first stores its code in
 * operation, and update dispatches every reply, first by its type and then by that code. A null
 * reply to the check offers subscription. A Long reply is the order id, which triggers loading the
 * city list into mListView. An ErrorModel shows the retry overlay, and replies to subscribe,
 * unsubscribe and set-city end in a dialog. setLocation is public, so the city choice can come
 * from outside this class.
 */
package com.nortevo.ufonerbt;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nortevo.ufonerbt.adapters.LocationAdapter;
import com.nortevo.ufonerbt.restclient.AlbumsModel;
import com.nortevo.ufonerbt.restclient.BaseModel;
import com.nortevo.ufonerbt.restclient.ErrorModel;
import com.nortevo.ufonerbt.restclient.NamazLocationsListModel;
import com.nortevo.ufonerbt.restclient.RestServiceClient;

import java.util.Observable;
import java.util.Observer;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

/**
 * Activity that observes the REST client's replies. It keeps the pending request in operation.
 */
@EActivity
public class NamazActivity extends ActionBarActivity implements Observer {


    private static final String TAG = "NamazActivity";
    public static final String SUB_CATEGORIES = "sub_categories";
    public static final String CATEGORY_ID = "category_id";
    public static final String CATEGORY_TITLE = "category_title";
    @Bean
    RestServiceClient restServiceClient;
    private Toolbar mToolBar;
    private TextView mTitle;
    private ProgressDialog mProgressDialog;
    private FrameLayout overlayFrameLayout;
    private FrameLayout overlayRefresh;
    private Button btnRefresh, btnUnsub;
    private TextView tvRefresh;
    private ListView mListView;
    /**
     * Code for the pending request: 1 check, 2 subscribe, 3 unsubscribe, 4 locations, 5 set city,
     * 0 none.
     */
    private int operation = 0;
    /**
     * This is the last city list received. It backs locationsAdapter.
     */
    private NamazLocationsListModel locationsModel;
    private LocationAdapter locationsAdapter;
    /**
     * Holds the decimal text of the Long reply to the subscription check. unSubscribe sends it as
     * orderid.
     */
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_namaz);
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) mToolBar.findViewById(R.id.toolbar_title);
        if (mToolBar != null) {
            setSupportActionBar(mToolBar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        overlayFrameLayout = (FrameLayout) findViewById(R.id.overlayFrameLayout);
        overlayRefresh = (FrameLayout) findViewById(R.id.overlay_refresh);
        btnRefresh = (Button) findViewById(R.id.btn_refresh);
        btnUnsub = (Button) findViewById(R.id.btnUnsub);
        tvRefresh = (TextView) findViewById(R.id.tv_refresh);
        mListView = (ListView) findViewById(R.id.mListView);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.alert_dialog_message_wait));


        if (mToolBar != null) {
            mToolBar.setTitle("Album");
            setSupportActionBar(mToolBar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }
        // Retry hides the retry overlay, shows the busy overlay and restarts the flow from the
        // subscription check.
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRefreshView(false);
                setBufferingProgressDialog(true);
                checkSubscription();
            }
        });

        // Unsubscribing shows the busy overlay. The reply is then handled in the operation 3
        // branch of update.
        btnUnsub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBufferingProgressDialog(true);
                unSubscribe();
            }
        });


        mTitle.setText(getResources().getString(R.string.namaz));
        // The flow starts here with the busy overlay up. update hides it when any reply arrives.
        setBufferingProgressDialog(true);
        checkSubscription();
        // The XOR toggles DISPLAY_SHOW_TITLE. With the flag set it is cleared, so only the custom
        // mTitle text shows.
        getSupportActionBar().setDisplayOptions(getSupportActionBar().getDisplayOptions() ^ ActionBar.DISPLAY_SHOW_TITLE);
    }

    @Override
    public void update(Observable observable, Object data) {
        // A null reply is acted on only while the check is pending, and it means the user is not
        // subscribed. A null reply during any other request only reaches the cleanup at the end.
        if(data == null){
            if (operation == 1) {
            operation = 0;
            Log.d(TAG,"Not a subscriber");
            new AlertDialog.Builder(this)
                    .setTitle("Subscribe")
                    .setMessage("Namaz Utune feature automatically replaces your Utune with Namaz notification prompts during Prayer times, so that callers can be informed of Namaz timings in your set location. You can choose to select your location from the list of 10 cities.  In case you do not select any city your default selected city will be Islamabad. When subscribed, your default tune will automatically change to Namaz Utune for 30 or 45 minutes during prayer time only. \r\n\r\nDo you want to subscribe to Namaz Utune Service?")
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Yes sends the subscribe request, which sets operation to 2.
                            subscribe();
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // No closes the screen.
                            finish();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        }else {
        // An error reply to any request, the check and subscribe included, shows the retry
        // overlay, whose button starts again from the check.
        if (data instanceof ErrorModel) {
            // An error on any request hides the busy overlay and shows the retry overlay with a
            // generic message.
            Log.d(TAG, ((ErrorModel) data).getException());
            setBufferingProgressDialog(false);
            setRefreshView(true);
            tvRefresh.setText(getResources().getString(R.string.something_went_wrong));


        } else if (data instanceof Long) {

            // A Long is the check's reply for a subscriber. It is kept as orderId and the city
            // list is requested.
            operation = 0;
            orderId = Long.toString((long) data);
            getLocations();

        } else if (data instanceof AlbumsModel) {
            // An AlbumsModel is only logged.
            Log.d(TAG, "Is a subscriber");
        }else if(data instanceof NamazLocationsListModel) {
            Log.d(TAG, "Locations Received!");
            locationsModel = (NamazLocationsListModel)data;
            // A non-empty list fills the ListView. A null or empty list shows the retry overlay
            // with the content-missing text.
            if(locationsModel!=null && locationsModel.getLocations()!=null && locationsModel.getLocations().size()>0){
                locationsAdapter = new LocationAdapter(this, R.layout.namaz_location_item, locationsModel.getLocations());
                mListView.setAdapter(locationsAdapter);
            }else{
                setRefreshView(true);
                tvRefresh.setText(getResources().getString(R.string.content_missing));
            }
        }else if(operation == 5) {
            operation = 0;
            new AlertDialog.Builder(this)
                    .setTitle("City Updated")
                    .setMessage("City updated for local Namaz Utune!")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            NamazActivity.this.finish();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_info).show();
        }
        else if(operation == 3) {
            // After the user confirms unsubscription, OK closes the screen.
            operation = 0;
            new AlertDialog.Builder(this)
                    .setTitle("Unsubscribed")
                    .setMessage("You have been removed from Namaz Utune!")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            NamazActivity.this.finish();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert).show();
        }else if(operation == 2) {
            // After subscribing, OK repeats the check so that the new order id and the city list
            // are loaded.
            operation = 0;
            new AlertDialog.Builder(this)
                    .setTitle("Subscribed")
                    .setMessage("You have been subscribed to Namaz Utune Service!")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            // the check fetches the new order id, then the cities
                            checkSubscription();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert).show();
        }


        }

        // Every reply ends here. This clears operation even when getLocations has just set it to
        // 4, which is harmless because the city list reply is matched by its type.
        setBufferingProgressDialog(false);
        operation = 0;


    }

    /**
     * Sets operation to 1 and sends the check. A Long reply means subscribed and null means not.
     */
    private void checkSubscription() {
        operation = 1;
        SharedPreferences settings = getSharedPreferences(SplashActivity.PREFS_NAME, Context.MODE_PRIVATE);
        String phNum = settings.getString(SplashActivity.PHNUM_KEY, "");
        String uuid = settings.getString(SplashActivity.UUID_KEY, "");

        // Phone number and uuid come from SplashActivity's preferences, and both default to "".
        String params  = "uuid="+uuid+"&msisdn="+phNum;

        restServiceClient.callService(this, "UTunesMobileAPI/service/namaz/getinfo?"+params, Long.class, "");

    }

    /**
     * Sets operation to 2. The reply is read as a BaseModel and handled in the operation 2 branch.
     */
    private void subscribe() {
        operation = 2;
        SharedPreferences settings = getSharedPreferences(SplashActivity.PREFS_NAME, Context.MODE_PRIVATE);
        String phNum = settings.getString(SplashActivity.PHNUM_KEY, "");
        String uuid = settings.getString(SplashActivity.UUID_KEY, "");

        String params  = "uuid="+uuid+"&msisdn="+phNum;

        restServiceClient.callService(this, "UTunesMobileAPI/service/namaz/subscribe?"+params, BaseModel.class, "");

    }
    /**
     * Sets operation to 3 and sends the stored orderId with the phone number and uuid.
     */
    private void unSubscribe() {
        operation = 3;
        SharedPreferences settings = getSharedPreferences(SplashActivity.PREFS_NAME, Context.MODE_PRIVATE);
        String phNum = settings.getString(SplashActivity.PHNUM_KEY, "");
        String uuid = settings.getString(SplashActivity.UUID_KEY, "");

        // orderId is set by the Long reply to the check, which also follows a subscription here.
        String params  = "uuid="+uuid+"&msisdn="+phNum+"&orderid="+orderId;

        restServiceClient.callService(this, "UTunesMobileAPI/service/namaz/unsubscribe?"+params, BaseModel.class, "");

    }

    /**
     * Sets operation to 4. The request takes no parameters, and the reply is matched by its
     * NamazLocationsListModel type.
     */
    private void getLocations() {
        operation = 4;
        restServiceClient.callService(this, "UTunesMobileAPI/service/namaz/getlocation", NamazLocationsListModel.class, "");
    }

    /**
     * Sets operation to 5 and sends the chosen localID. A successful reply shows the city-updated
     * dialog, which closes the screen.
     */
    public void setLocation(String localID) {
        operation = 5;
        SharedPreferences settings = getSharedPreferences(SplashActivity.PREFS_NAME, Context.MODE_PRIVATE);
        String phNum = settings.getString(SplashActivity.PHNUM_KEY, "");
        String uuid = settings.getString(SplashActivity.UUID_KEY, "");

        String params  = "uuid="+uuid+"&msisdn="+phNum+"&localid="+localID;

        restServiceClient.callService(this, "UTunesMobileAPI/service/namaz/edituser?"+params, BaseModel.class, "");

    }

    /**
     * AndroidAnnotations runs this on the UI thread. It shows or hides the busy overlay.
     */
    @UiThread
    void setBufferingProgressDialog(boolean progress) {
        if (progress)
            overlayFrameLayout.setVisibility(View.VISIBLE);
        else {
            overlayFrameLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the retry overlay, also on the UI thread. The caller sets its message text.
     */
    @UiThread
    void setRefreshView(boolean progress) {
        if (progress)
            overlayRefresh.setVisibility(View.VISIBLE);
        else {
            overlayRefresh.setVisibility(View.GONE);
        }
    }
}
