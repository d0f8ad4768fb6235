/*
 * Gift dialog for a tone: it asks for a receiver's number, then sends a request through
 * RestServiceClient built from the stored number and uuid, the tone id and that receiver. The
 * fragment is its own observer, so the client's reply arrives in update and is shown as a toast.
 * sendDialog and showReply are static and shared with the recommend dialog, which differs only in
 * title and action.
 */
package com.nortevo.ufonerbt.fragments;

import android.app.Activity;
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
		// update reads this stored context, and it is set here, before the send button can start a
		// request.
		context = getActivity().getApplicationContext();
		// Needs arguments holding rbt_id; the tone id is fixed when the dialog is built and is
		// sent with every click.
		return sendDialog(getActivity(), getString(R.string.gift), restServiceClient, this, "giftrbt",
				getArguments().getString("rbt_id"));
	}

	@Override
	public void update(Observable observable, Object data) {
		showReply(context, data);
	}

	/**
	 * Asks for a number and sends it the tone with the stored number and uuid. An empty number
	 * sends nothing.
	 */
	static Dialog sendDialog(Activity activity, String title, final RestServiceClient client, final Observer observer,
			final String action, final String rbtId) {
		final Context context = activity.getApplicationContext();
		// The root of the inflated layout must be the EditText itself, as the cast requires.
		final EditText txtReceiver = (EditText) activity.getLayoutInflater().inflate(R.layout.dialog_send_rbt, null);
		return new AlertDialog.Builder(activity)
				.setTitle(title)
				.setView(txtReceiver)
				.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Surrounding spaces are trimmed, so a blank entry counts as empty and the
						// dialog closes without sending a request.
						String receiver = txtReceiver.getText().toString().trim();
						if (receiver.isEmpty()) {
							return;
						}
						SharedPreferences settings = context.getSharedPreferences(SplashActivity.PREFS_NAME, Context.MODE_PRIVATE);
						// Missing stored values fall back to empty strings, which are still sent
						// as empty parameters.
						String phNum = settings.getString(SplashActivity.PHNUM_KEY, "");
						String uuid = settings.getString(SplashActivity.UUID_KEY, "");
						// Parts are joined as given. For example, action giftrbt, number
						// 03001234567, uuid u1, tone 5010 and receiver 03111 give
						// utunesservices/giftrbt?msisdn=03001234567&uuid=u1&rbtid=5010&receiver=03111.
						String url = "UTunesMobileAPI/utunes/utunesservices/" + action + "?msisdn=" + phNum + "&uuid=" + uuid
								+ "&rbtid=" + rbtId + "&receiver=" + receiver;
						// The reply is parsed as a GenericResponse and passed to the observer's
						// update.
						client.callService(observer, url, GenericResponse.class, "");
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.create();
	}

	static void showReply(Context context, Object data) {
		// Any reply that is not a GenericResponse, such as an error model, or one without a
		// description gets the generic error text.
		String message = context.getString(R.string.something_went_wrong);
		if (data instanceof GenericResponse && ((GenericResponse) data).getDescription() != null) {
			message = ((GenericResponse) data).getDescription();
		}
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
