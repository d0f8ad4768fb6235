package com.nortevo.ufonerbt.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.nortevo.ufonerbt.R;
import com.nortevo.ufonerbt.restclient.RestServiceClient;

import java.util.Observable;
import java.util.Observer;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

/**
 * Asks for a number and recommends it the tone given under "rbt_id" and "rbt_title".
 */
@EFragment
public class FragmentRecommendRbt extends DialogFragment implements Observer {

	@Bean
	RestServiceClient restServiceClient;

	private Context context;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		context = getActivity().getApplicationContext();
		final String rbtId = getArguments().getString("rbt_id");
		final EditText txtReceiver = (EditText) getActivity().getLayoutInflater().inflate(R.layout.dialog_send_rbt, null);
		return new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.recommend) + " \"" + getArguments().getString("rbt_title") + "\"")
				.setView(txtReceiver)
				.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						FragmentGiftRbt.sendRbt(context, restServiceClient, FragmentRecommendRbt.this, "recommendrbt",
								rbtId, txtReceiver.getText().toString());
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.create();
	}

	@Override
	public void update(Observable observable, Object data) {
		FragmentGiftRbt.showReply(context, data);
	}
}
