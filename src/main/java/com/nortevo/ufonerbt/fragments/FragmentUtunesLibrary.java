/*
 * Shows the user's tone library from the server and lets the user play, set or delete a tone.
 * Every request goes through restServiceClient with this fragment as observer, and update sorts
 * the replies by type. An ErrorModel shows the retry overlay, a Content array rebuilds the list,
 * and any other reply counts as the result of setTone or deleteTone. Those two methods leave
 * shared state (modification, isDelete, message, rbtId, content) that update reads to show a
 * toast, remove the deleted row, store the set tone's id and then reload with getContent. The
 * progress and retry overlays are switched on the UI thread.
 */
package com.nortevo.ufonerbt.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nortevo.ufonerbt.MusicPlayerActivity_;
import com.nortevo.ufonerbt.R;
import com.nortevo.ufonerbt.SplashActivity;
import com.nortevo.ufonerbt.Utils.ProjectUtilsStatic;
import com.nortevo.ufonerbt.adapters.UtunesLibAdapter;
import com.nortevo.ufonerbt.restclient.BaseModel;
import com.nortevo.ufonerbt.restclient.Content;
import com.nortevo.ufonerbt.restclient.ErrorModel;
import com.nortevo.ufonerbt.restclient.RestServiceClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Observable;
import java.util.Observer;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

@EFragment
public class FragmentUtunesLibrary extends Fragment implements Observer {

    private static final String TAG = "FragmentUtunesLibrary";
    /**
     * The RBT_* keys name the extras handed to the player activity; FragmentWeekly uses the same
     * literal strings.
     */
    public static final String RBT_PATH = "rbt_path";
    public static final String RBT_TITLE = "rbt_title";
    public static final String RBT_IMAGE = "rbt_image";
    public static final String RBT_ID = "rbt_id";
    private ListView mListView;
    private static final int PLAYER_REQUEST_CODE = 123;
    @Bean
    public RestServiceClient restServiceClient;
    /**
     * Holds the last library reply in reversed order; list positions index into it, so it must
     * stay the same list the adapter shows.
     */
    private ArrayList<Content> utunesArraylist;
    private FrameLayout overlayFrameLayout;
    private FrameLayout overlayRefresh;
    private Button btnRefresh;
    private TextView tvRefresh;
    /**
     * Set by setTone and by the delete confirmation so that update reads the next plain reply as
     * their outcome; cleared once that reply or an error arrives.
     */
    private boolean modification = false;
    private Context context = null;
    /**
     * The tone awaiting deletion, kept so update can take it out of the list after the server
     * confirms.
     */
    private Content content = null;
    private boolean isDelete = false;
    /**
     * Toast text for the next successful set or delete.
     */
    private String message;
    /**
     * Set by setTone; while it is non-empty, each successful modification reply passes it to
     * ProjectUtilsStatic.updateRbtId.
     */
    private String rbtId = "";
    UtunesLibAdapter adapter = null;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept for getString and for the toasts in update; it is the hosting activity at the time
        // the view is created.
        context = getActivity();
        View rootView = inflater
                .inflate(R.layout.fragment_fragment_utunes_library, container, false);
        mListView = (ListView) rootView.findViewById(R.id.listview);
        overlayFrameLayout = (FrameLayout) rootView.findViewById(R.id.overlayFrameLayout);
        overlayRefresh = (FrameLayout) rootView.findViewById(R.id.overlay_refresh);
        btnRefresh = (Button) rootView.findViewById(R.id.btn_refresh);
        tvRefresh = (TextView) rootView.findViewById(R.id.tv_refresh);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight into utunesArraylist because the adapter is built over
                // that same list. For example, a reply of [A, B, C] is reversed, so tapping row 0
                // opens C.
                Content model = utunesArraylist.get(position);
                if (model != null) {
                    Intent intent = new Intent(FragmentUtunesLibrary.this.getActivity(),
                            MusicPlayerActivity_.class);
                    // The row's preview URL, title, image and id go to the player as extras under
                    // the RBT_* keys.
                    intent.putExtra(RBT_PATH, model.getTrackPreview());
                    intent.putExtra(RBT_TITLE, model.getTrackName());
                    intent.putExtra(RBT_IMAGE, model.getImage());
                    intent.putExtra(RBT_ID, model.getRbtID());
                    startActivityForResult(intent, PLAYER_REQUEST_CODE);

                }
            }
        });
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the retry overlay and shows progress before asking again; update hides the
                // progress whatever the reply is.
                setRefreshView(false);
                setBufferingProgressDialog(true);
                getContent();
            }
        });
        // Each newly created view requests the library; the list stays empty until the Content
        // array reply reaches update.
        getContent();
        return rootView;
    }

    @Override public void onResume() {
        super.onResume();
        // Redraws the rows when the fragment comes back, for example from the player, without
        // fetching again.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void deleteTone(final Content content) {
        this.content = content;
        // Captured because inside the dialog listener this would be the listener, and callService
        // needs the fragment as its observer.
        final FragmentUtunesLibrary mFragment = this;
        new AlertDialog.Builder(getActivity()).setTitle("Delete")
                .setMessage("Kindly confirm if you want to delete the tone.")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    //YES..remove item from list
                    public void onClick(DialogInterface dialog, int which) {
                        modification = true;
                        // Marks the pending reply as a delete so update removes the stored content
                        // from the list.
                        isDelete = true;
                        message = context.getString(
                                R.string.alert_tune_library_delete_tune);
                        setBufferingProgressDialog(true);
                        SharedPreferences settings =
                                getContext().getSharedPreferences(SplashActivity.PREFS_NAME, Context.MODE_PRIVATE);
                        String phNum = settings.getString(SplashActivity.PHNUM_KEY, "");
                        String uuid = settings.getString(SplashActivity.UUID_KEY, "");

                        // The personal tone id and the tone id pick the library entry. The uuid
                        // and msisdn come from the preferences saved under SplashActivity's keys
                        // and default to empty strings.
                        String param = "uuid=" + uuid + "&msisdn=" + phNum
                                + "&queryType=deleteToneFromLibrary&personalToneId="
                                + content.getPersonId() + "&toneId=" + content.getToneID();
                        restServiceClient.callService(mFragment,
                                "UTunesMobileAPI/utunes/utunesservices/userLibraryManage?" + param,
                                BaseModel.class, "");
                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            //NO..do nothing
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    public void setTone(final Content content) {
        // Set before the request goes out so that the reply is read as the result of a set.
        modification = true;
        setBufferingProgressDialog(true);
        message = context.getString(R.string.alert_tune_library_set_tune);
        SharedPreferences settings =
                getContext().getSharedPreferences(SplashActivity.PREFS_NAME, Context.MODE_PRIVATE);
        String phNum = settings.getString(SplashActivity.PHNUM_KEY, "");
        String uuid = settings.getString(SplashActivity.UUID_KEY, "");
        // Kept for update, which records it through ProjectUtilsStatic.updateRbtId once the server
        // accepts.
        rbtId = content.getRbtID();

        String param = "uuid=" + uuid + "&msisdn=" + phNum
                + "&queryType=setToneFromLibrary&toneId=" + content.getToneID() + "&tonename="
                + content.getTrackName();
        restServiceClient.callService(this,
                "UTunesMobileAPI/utunes/utunesservices/userLibraryManage?" + param,
                BaseModel.class, "");
    }

    public void getContent() {
        SharedPreferences settings =
                getContext().getSharedPreferences(SplashActivity.PREFS_NAME, Context.MODE_PRIVATE);

        String phNum = settings.getString(SplashActivity.PHNUM_KEY, "");
        String uuid = settings.getString(SplashActivity.UUID_KEY, "");
        // Asks for the whole library; the Content[] reply class is what routes the answer into the
        // list branch of update.
        String param = "uuid=" + uuid + "&msisdn=" + phNum + "&queryType=queryUserLibrary";
        restServiceClient.callService(this,
                "UTunesMobileAPI/utunes/utunesservices/userLibraryManage?" + param,
                Content[].class, "");
    }

    /**
     * Runs on the UI thread through AndroidAnnotations, so update can call it from the callback of
     * a network request.
     */
    @UiThread void setBufferingProgressDialog(boolean progress) {
        if (progress) {
            overlayFrameLayout.setVisibility(View.VISIBLE);
        } else {
            overlayFrameLayout.setVisibility(View.GONE);
        }
    }

    @UiThread void setRefreshView(boolean progress) {
        if (progress) {
            overlayRefresh.setVisibility(View.VISIBLE);
        } else {
            overlayRefresh.setVisibility(View.GONE);
        }
    }

    @Override public void update(Observable observable, Object data) {
        if (data instanceof ErrorModel) {
            Log.d(TAG, ((ErrorModel) data).getException());
            // a failed set or delete is over; a later reply must not remove the chosen tone
            modification = false;
            isDelete = false;
            setBufferingProgressDialog(false);
            // Every error ends on the retry overlay, whose button calls getContent again.
            setRefreshView(true);
            tvRefresh.setText(R.string.something_went_wrong);
        } else {
            if (data instanceof Content[]) {
                Content[] contents = (Content[]) data;
                // Copied into an ArrayList so it can be reversed and later shortened by
                // removeItemFromUserLibrary.
                utunesArraylist = new ArrayList<>(Arrays.asList(contents));

                if (utunesArraylist.size() > 0) {

                    Activity activity = getActivity();
                    // If the fragment is detached, the list is kept but no adapter is built; a
                    // later reply builds it.
                    if (activity != null) {
                        Context context = activity.getApplicationContext();
                        if (context != null) {
                            // Reverses the server's order before display, so [A, B, C] shows as C,
                            // B, A.
                            Collections.reverse(utunesArraylist);
                            adapter = new UtunesLibAdapter(this, R.layout.library_row_item,
                                    utunesArraylist);
                            mListView.setAdapter(adapter);
                        }
                    }

                } else {
                    setRefreshView(true);
                    tvRefresh.setText(R.string.content_missing);
                }
            } else {
                // A reply that is neither an array nor an error counts as the result of a set or
                // delete only while modification is true; otherwise it is shown as missing
                // content.
                if (modification) {
                    //Update Rbt Tune Text if it is set by user
                    if (!rbtId.isEmpty() && context != null) {
                        ProjectUtilsStatic.updateRbtId(context, rbtId);
                    }
                    modification = false;
                    // Falls back to a fixed text when the string resource is empty.
                    if (message.isEmpty()) {
                        message = "UTunes modification performed!";
                    }
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    if (isDelete) {
                        isDelete = false;
                        // Removes the row at once; the getContent call below then replaces the
                        // whole list with the server's copy.
                        removeItemFromUserLibrary(adapter, utunesArraylist, content);
                    }
                    getContent();
                } else {
                    setRefreshView(true);
                    tvRefresh.setText(R.string.content_missing);
                }
            }
        }
        // Runs after every branch, so the progress overlay is hidden whatever the reply.
        setBufferingProgressDialog(false);
    }

    /**
     * Does nothing if any argument is null, for example when a delete succeeds before any library
     * list has loaded. ArrayList.remove uses Content's equals and removes only the first matching
     * entry.
     */
    private void removeItemFromUserLibrary(UtunesLibAdapter adapter,
            ArrayList<Content> utunesArraylist, Content content) {
        if (adapter != null && utunesArraylist != null && content != null) {
            utunesArraylist.remove(content);
            adapter.notifyDataSetChanged();
        }
    }
}
