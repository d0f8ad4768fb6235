/*
 * Waits 800 ms off the main thread, stores a device identifier and sends the user on. The
 * identifier is the device id, else the subscriber id, else the literal "android_id", and it is
 * saved under UUID_KEY for the registration and subscribe requests. A non-empty number under
 * PHNUM_KEY, which the shown code writes only after a PIN is accepted, leads to MainActivity_;
 * otherwise RegistrationActivity_ opens.
 */
package com.nortevo.ufonerbt;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;

@EActivity
public class SplashActivity extends ActionBarActivity {

    /**
     * Preference file and keys shared with RegistrationActivity and PinActivity.
     */
    public static String PREFS_NAME = "ufonerbt_prefs";
    public static String PHNUM_KEY = "phnum";
    public static String UUID_KEY = "uuid";
    /**
     * Holds the number typed at registration until the PIN is accepted.
     */
    public static String PHNUM_KEY_TEMP = "temp_phnumber";
    public static String DefaultTunId = "tuneId";
    private static final String TAG = "SplashActivity";
    private String phone, uuid;
    private ImageView splashImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        splashImage = (ImageView) findViewById(R.id.splashImage);
        startActivityWithDelay();

    }

    @Background(delay = 800)
    void startActivityWithDelay() {

        TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        uuid = tMgr.getDeviceId();
        phone = settings.getString(PHNUM_KEY, "");

        // A null or blank device id, for example "  ", falls back to the subscriber id.
        if(uuid == null || uuid.trim().length() < 1) {
            uuid = tMgr.getSubscriberId();
        }

        if(uuid == null || uuid.trim().length() < 1) {
            uuid = "android_id";
        }

        // The uuid is rewritten on each launch, so later requests send this run's value.
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(UUID_KEY, uuid);
        editor.apply();

        if (phone != null && !phone.isEmpty()) {
            // finish comes before startActivity so back does not return to the splash screen.
            finish();
            startActivity(new Intent(this, MainActivity_.class));

        } else {
            finish();
            startActivity(new Intent(this, RegistrationActivity_.class));

        }
    }

}
