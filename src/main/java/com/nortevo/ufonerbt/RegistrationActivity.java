/*
 * Collects the phone number to register and starts the PIN step. A tap on continue with a
 * non-empty number stores it under PHNUM_KEY_TEMP, then registerUser shows the progress dialog and
 * sends the number with the stored uuid to the registration service. The reply arrives in update:
 * status 1 closes this screen and opens PinActivity_, which reads the same temporary number, and
 * any other status shows the reply's description as a toast. The number becomes the saved one only
 * in PinActivity, after the PIN is accepted.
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
public class RegistrationActivity extends ActionBarActivity implements Observer {

	private static final String TAG = "RegistrationActivity";

	private Toolbar mToolBar;

	private String uuid;

	private TextView mTitle;

	private EditText txtPhNum;
	private String phone_number;

	private Button btnContinue;

	public static final String PIN_CODE = "pin_code";
	@Bean
	RestServiceClient restServiceClient;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);
		progressDialog = new ProgressDialog(RegistrationActivity.this);
		progressDialog.setMessage("Loading...");
		mToolBar = (Toolbar) findViewById(R.id.toolbar);
		mTitle = (TextView) mToolBar.findViewById(R.id.toolbar_title);

		if (mToolBar != null) {
			setSupportActionBar(mToolBar);
		}

		txtPhNum = (EditText) findViewById(R.id.txt_phNum);

		btnContinue = (Button) findViewById(R.id.btn_continue);

		btnContinue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				phone_number = txtPhNum.getText().toString();
				if (phone_number != null && phone_number.length() > 0) {

					SharedPreferences settings = getSharedPreferences(
							SplashActivity.PREFS_NAME, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					// Stored before the request because PinActivity reads the number from
					// preferences, not from the intent.
					editor.putString(SplashActivity.PHNUM_KEY_TEMP,
							phone_number);
					editor.apply();
					registerUser(phone_number);
				}
			}
		});

		mTitle.setText(getResources().getString(R.string.registration));
		// XOR flips the DISPLAY_SHOW_TITLE bit, so a shown title is hidden and the toolbar_title
		// text view carries the heading.
		getSupportActionBar().setDisplayOptions(
				getSupportActionBar().getDisplayOptions()
						^ ActionBar.DISPLAY_SHOW_TITLE);

	}

	@Override
	public void update(Observable observable, Object data) {

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		// data is cast without a check; an ErrorModel is only logged, leaving the user here with
		// the dialog dismissed.
		BaseModel baseModel = (BaseModel) data;

		if (baseModel instanceof ErrorModel) {
			Log.d(TAG, ((ErrorModel) baseModel).getException());
		} else if (baseModel instanceof GenericResponse) {
			GenericResponse resultObj = (GenericResponse) baseModel;

			switch (resultObj.getStatus()) {
			case 1:
				// Status 1 is the only success value here; for example status 2, which PinActivity
				// accepts, falls through to the toast.
				Intent intent = new Intent(RegistrationActivity.this,
						PinActivity_.class);
				// finish comes first so back from the PIN screen does not return here.
				finish();
				startActivity(intent);
				break;

			default:
				String message = resultObj.getDescription();
				Toast.makeText(RegistrationActivity.this, message,
						Toast.LENGTH_SHORT).show();
				break;
			}

		}

	}

	private void registerUser(String phoneNumber) {

		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
		SharedPreferences settings = getSharedPreferences(
				SplashActivity.PREFS_NAME, Context.MODE_PRIVATE);
		// uuid is read on each request from what SplashActivity saved, or "" if nothing was saved.
		uuid = settings.getString(SplashActivity.UUID_KEY, "");

		String url = "UTunesMobileAPI/utunes/utunesservices/registration?msisdn=" + phoneNumber
				+ "&uuid=" + uuid;
		restServiceClient.callService(this, url, GenericResponse.class, "");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Home closes only this screen.
		if (id == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}
