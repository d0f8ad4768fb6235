package com.nortevo.ufonerbt.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.nortevo.ufonerbt.R;
import com.nortevo.ufonerbt.SplashActivity;
import com.nortevo.ufonerbt.restclient.GenericResponse;
import com.nortevo.ufonerbt.restclient.RestServiceClient;

import java.util.Observable;
import java.util.Observer;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

/**
 * Asks for a number and gifts it the tone given under "rbt_id". The reply's description is
 * toasted.
 */
@EFragment
public class FragmentGiftRbt extends DialogFragment implements Observer {

	@Bean
	RestServiceClient restServiceClient;

	private Context context;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		context = getActivity().getApplicationContext();
		final String rbtId = getArguments().getString("rbt_id");
		final EditText txtReceiver = (EditText) getActivity().getLayoutInflater().inflate(R.layout.dialog_send_rbt, null);
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.gift)
				.setView(txtReceiver)
				.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						sendRbt(context, restServiceClient, FragmentGiftRbt.this, "giftrbt", rbtId,
								txtReceiver.getText().toString());
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.create();
	}

	@Override
	public void update(Observable observable, Object data) {
		showReply(context, data);
	}

	/**
	 * Sends the tone to the receiver with the stored number and uuid. An empty receiver sends
	 * nothing.
	 */
	static void sendRbt(Context context, RestServiceClient client, Observer observer, String action, String rbtId, String receiver) {
		if (receiver.trim().isEmpty()) {
			return;
		}
		SharedPreferences settings = context.getSharedPreferences(SplashActivity.PREFS_NAME, 0);
		String phNum = settings.getString(SplashActivity.PHNUM_KEY, "");
		String uuid = settings.getString(SplashActivity.UUID_KEY, "");
		String url = "UTunesMobileAPI/utunes/utunesservices/" + action + "?msisdn=" + phNum + "&uuid=" + uuid
				+ "&rbtid=" + rbtId + "&receiver=" + receiver.trim();
		client.callService(observer, url, GenericResponse.class, "");
	}

	static void showReply(Context context, Object data) {
		String message = context.getString(R.string.something_went_wrong);
		if (data instanceof GenericResponse && ((GenericResponse) data).getDescription() != null) {
			message = ((GenericResponse) data).getDescription();
		}
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
