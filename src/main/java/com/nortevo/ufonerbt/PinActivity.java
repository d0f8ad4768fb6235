/*
 * Verifies the PIN for a pending subscription and, when it is accepted, makes the number typed at
 * registration the saved one. A tap on verify with a non-empty PIN calls subscribe, which shows
 * the progress dialog and sends the stored temporary number, the stored uuid and the PIN to the
 * subscribe service. The reply arrives in update, which dismisses the dialog first. For status 1
 * or 2, update calls saveNumber and opens the main screen; any other status shows the reply's
 * description as a toast.
 */
package com.nortevo.ufonerbt;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nortevo.ufonerbt.restclient.BaseModel;
import com.nortevo.ufonerbt.restclient.ErrorModel;
import com.nortevo.ufonerbt.restclient.GenericResponse;
import com.nortevo.ufonerbt.restclient.RestServiceClient;

import java.util.Observable;
import java.util.Observer;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;

@EActivity
public class PinActivity extends ActionBarActivity implements Observer {

	private static final String TAG = "PinActivity";

	private Toolbar mToolBar;

	private TextView mTitle;
	private EditText txtPin;
	private Button btnVerify;
	@Bean
	RestServiceClient restServiceClient;
	ProgressDialog progressDialog;

	private String receivedPIN;

	private String uuid;

	private String phNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pin);
		progressDialog = new ProgressDialog(PinActivity.this);
		progressDialog.setMessage("Loading...");
		btnVerify = (Button) findViewById(R.id.btn_verify);
		txtPin = (EditText) findViewById(R.id.txt_pin);

		mToolBar = (Toolbar) findViewById(R.id.toolbar);
		mTitle = (TextView) mToolBar.findViewById(R.id.toolbar_title);
		if (mToolBar != null) {
			setSupportActionBar(mToolBar);
		}

		mTitle.setText(getResources().getString(R.string.pin_verification));
		// XOR flips the DISPLAY_SHOW_TITLE bit of the current options, so a shown title is hidden
		// and the toolbar_title text view set above carries the heading.
		getSupportActionBar().setDisplayOptions(
				getSupportActionBar().getDisplayOptions()
						^ ActionBar.DISPLAY_SHOW_TITLE);

		btnVerify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				receivedPIN = txtPin.getText().toString();

				// An empty field sends nothing and shows no message.
				if (receivedPIN != null && receivedPIN.length() > 0) {
					subscribe(receivedPIN);
				}
			}
		});
	}

	@Override
	public void update(Observable observable, Object data) {

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		// data is cast without a check, so anything passed to update must be a BaseModel; an
		// ErrorModel is only logged and the user stays on this screen.
		BaseModel baseModel = (BaseModel) data;

		if (baseModel instanceof ErrorModel) {
			Log.d(TAG, ((ErrorModel) baseModel).getException());
		} else if (baseModel instanceof GenericResponse) {
			GenericResponse resultObj = (GenericResponse) baseModel;

			switch (resultObj.getStatus()) {
			// Statuses 1 and 2 are handled alike; for example status 2 still saves the number and
			// opens MainActivity_.
			case 1:
				saveNumber();

				// finish comes before startActivity so the PIN screen is not left beneath the main
				// screen.
				finish();
				startActivity(new Intent(PinActivity.this, MainActivity_.class));

				break;

			case 2:

				saveNumber();

				finish();
				startActivity(new Intent(PinActivity.this, MainActivity_.class));

				break;

			default:
				String message = resultObj.getDescription();

				// Falls back to "Error" so the toast never gets a null text.
				if (message == null) {
					message = "Error";
				}

				Toast.makeText(PinActivity.this, message, Toast.LENGTH_SHORT)
						.show();

				break;
			}
		}

	}
	/**
	 * Copies the number kept under PHNUM_KEY_TEMP into PHNUM_KEY, which SplashActivity checks to
	 * skip registration; if no temporary number was stored, an empty string is saved, and apply
	 * writes it in the background.
	 */
	private void saveNumber() {

		Toast.makeText(PinActivity.this,
				getString(R.string.alert_toast_subscription_message),
				Toast.LENGTH_SHORT).show();
		SharedPreferences settings = getSharedPreferences(
				SplashActivity.PREFS_NAME, Context.MODE_PRIVATE);
		String phone_number = settings.getString(SplashActivity.PHNUM_KEY_TEMP,
				"");
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(SplashActivity.PHNUM_KEY, phone_number);
		editor.apply();

	}

	private void subscribe(String receivedPIN) {

		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}

		SharedPreferences settings = getSharedPreferences(
				SplashActivity.PREFS_NAME, Context.MODE_PRIVATE);

		// uuid is the id SplashActivity stored at launch, or "" if none was saved.
		uuid = settings.getString(SplashActivity.UUID_KEY, "");

		String phNumTemp = settings.getString(SplashActivity.PHNUM_KEY_TEMP, "");

		// The number sent is the one RegistrationActivity stored under PHNUM_KEY_TEMP, not one
		// typed here, so registration must have run first.
		String url = "UTunesMobileAPI/utunes/utunesservices/subscribe?msisdn=" + phNumTemp + "&uuid="
				+ uuid + "&pin=" + receivedPIN;

		restServiceClient.callService(PinActivity.this, url,
				GenericResponse.class, "");

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Home only finishes this screen and returns true to mark the item handled.
		if (id == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
