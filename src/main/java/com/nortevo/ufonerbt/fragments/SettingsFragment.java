/*
 * Settings screen whose buttons all report to one click handler. Clear cache asks for
 * confirmation, then forgets the stored phone number and sends the user to registration. About us
 * opens AboutUsActivity.
 */
package com.nortevo.ufonerbt.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.nortevo.ufonerbt.AboutUsActivity;
import com.nortevo.ufonerbt.R;
import com.nortevo.ufonerbt.RegistrationActivity_;
import com.nortevo.ufonerbt.SplashActivity;

import org.androidannotations.annotations.EFragment;

@EFragment
public class SettingsFragment extends Fragment implements View.OnClickListener {

    private Button login_button,clear_cache_button,about_us_button,update_button;
    boolean wrapInScrollView = true;



    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        // Must run before the listeners are set, since it fills the button fields.
        initViews(rootView);
        login_button.setOnClickListener(this);
        clear_cache_button.setOnClickListener(this);
        about_us_button.setOnClickListener(this);
        update_button.setOnClickListener(this);
        return rootView;
    }

    void initViews(View rootView) {

        login_button = (Button) rootView.findViewById(R.id.login_button);
        about_us_button = (Button) rootView.findViewById(R.id.about_us_button);
        update_button = (Button) rootView.findViewById(R.id.update_button);
        clear_cache_button = (Button) rootView.findViewById(R.id.clear_cache_button);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.clear_cache_button:
                // Data is cleared only from the positive button; cancel just dismisses the dialog.
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setMessage(getResources().getString(R.string.confirm));
                alert.setPositiveButton(getResources().getString(R.string.clear), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        clearDataAndRegister();
                    }
                });

                alert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });

                alert.show();
                break;

            case R.id.about_us_button:

                startActivity(new Intent(getActivity(), AboutUsActivity.class));
                break;

        }

    }

    private void clearDataAndRegister() {
        // Only the phone number key is removed; the uuid and the other settings under
        // SplashActivity.PREFS_NAME stay. apply writes the change in the background.
        SharedPreferences preferences = getActivity().getSharedPreferences(SplashActivity.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(SplashActivity.PHNUM_KEY);
        editor.apply();
        // The current activity is finished so that going back from registration does not return to
        // it. getActivity is still usable on the next line because finish does not detach the
        // fragment at once.
        getActivity().finish();
        startActivity(new Intent(getActivity(), RegistrationActivity_.class));
    }

}
