/*
 * Recommend dialog for a tone, built from the gift dialog's shared helpers. Only the title, which
 * quotes rbt_title, and the recommendrbt action differ. The reply comes back to update and is
 * toasted the same way as a gift reply.
 */
package com.nortevo.ufonerbt.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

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
		// Stored before the dialog exists, so update has a context for the toast when the reply
		// arrives.
		context = getActivity().getApplicationContext();
		return FragmentGiftRbt.sendDialog(getActivity(),
				getString(R.string.recommend) + " \"" + getArguments().getString("rbt_title") + "\"",
				restServiceClient, this, "recommendrbt", getArguments().getString("rbt_id"));
	}

	@Override
	public void update(Observable observable, Object data) {
		FragmentGiftRbt.showReply(context, data);
	}
}
