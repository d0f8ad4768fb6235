/*
 * Shows the user's album library and lets the user set an album, or delete one after confirmation,
 * all through the same userLibraryManage endpoint. Each request reads the phone number and UUID
 * from shared preferences under SplashActivity's keys and passes the fragment as the receiver, so
 * every reply lands in update. update tells replies apart by type: an AlbumsModel array refills
 * the list, and an ErrorModel clears the pending operation. Any other reply while modification is
 * set completes a set or delete: it shows a toast and reloads the library. The fields
 * modification, isDelete, message and album carry the pending operation from setAlbum or
 * deleteAlbum to that reply.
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

import com.nortevo.ufonerbt.AlbumData_;
import com.nortevo.ufonerbt.R;
import com.nortevo.ufonerbt.SplashActivity;
import com.nortevo.ufonerbt.adapters.AlbumsLibAdapter;
import com.nortevo.ufonerbt.restclient.AlbumsModel;
import com.nortevo.ufonerbt.restclient.BaseModel;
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
public class FragmentAlbumsLibrary extends Fragment implements Observer {

    private static final String TAG = "FragmentAlbumsLibrary";

    public static final String RBT_ID = "rbt_id";
    public static final String RBT_PATH = "rbt_path";
    public static final String RBT_TITLE = "rbt_title";
    public static final String RBT_IMAGE = "rbt_image";

    /**
     * Activity captured in onCreateView and used later for the delete message string and the
     * toast, so it is only set once the view has been created.
     */
    private Context context;

    private FrameLayout overlayFrameLayout;
    private FrameLayout overlayRefresh;
    private Button btnRefresh;
    private TextView tvRefresh;

    private ListView mListView;
    /**
     * Backing list shared with the adapter, so removing from it and notifying the adapter updates
     * the rows directly.
     */
    private ArrayList<AlbumsModel> albumsArraylist;

    /**
     * Kept so a confirmed delete can notify it after removing the album. It stays null until the
     * first non-empty library reply.
     */
    private AlbumsLibAdapter adapter;

    @Bean
    RestServiceClient restServiceClient;

    public FragmentAlbumsLibrary() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Set when a set or delete request is sent and cleared by its reply, so update can tell that
     * reply apart from one with nothing pending.
     */
    private boolean modification = false;
    /**
     * Toast text for the pending operation. If it is empty when the reply arrives, a generic text
     * is used instead.
     */
    private String message = "";
    /**
     * Album chosen in deleteAlbum, kept so the delete reply knows which row to remove.
     */
    private AlbumsModel album = null;
    /**
     * Marks the pending operation as a delete, so only its reply removes a row. A set reply just
     * reloads.
     */
    private boolean isDelete = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_fragment_utunes_library, container, false);

        mListView = (ListView) rootView.findViewById(R.id.listview);

        overlayFrameLayout = (FrameLayout) rootView.findViewById(R.id.overlayFrameLayout);
        overlayRefresh = (FrameLayout) rootView.findViewById(R.id.overlay_refresh);

        btnRefresh = (Button) rootView.findViewById(R.id.btn_refresh);
        tvRefresh = (TextView) rootView.findViewById(R.id.tv_refresh);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The library list is reversed before display, and the adapter shares it, so the
                // same index is valid here.
                AlbumsModel model = albumsArraylist.get(position);
                if (model != null) {
                    Intent intent = new Intent(getActivity(), AlbumData_.class);
                    intent.putExtra("toneboxid", model.getToneBoxID());
                    intent.putExtra("toneBoxCode", model.getToneBoxCode());
                    startActivity(intent);
                }
            }
        });

        //Add click listener to refresh
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Show loading view and remove refresh view
                setRefreshView(false);
                setBufferingProgressDialog(true);

                // Invoke download
                getContent();

            }
        });

        getContent();

        return rootView;
    }

    /**
     * Marks a set as pending and shows the loading overlay before sending, so update toasts and
     * reloads when the plain BaseModel reply returns. Missing preferences fall back to empty
     * strings, which are sent as empty uuid and msisdn values.
     */
    public void setAlbum(AlbumsModel album) {
        modification = true;
        setBufferingProgressDialog(true);
        message = "Set album successfully.";

        SharedPreferences settings = this.getContext().getSharedPreferences(SplashActivity.PREFS_NAME, Context.MODE_PRIVATE);
        String phNum = settings.getString(SplashActivity.PHNUM_KEY, "");
        String uuid = settings.getString(SplashActivity.UUID_KEY, "");

        // Built by plain concatenation. For example, uuid "u1", number "123" and tone box ID 7
        // give "uuid=u1&msisdn=123&queryType=setAlbumFromLibrary&toneId=7".
        String param = "uuid=" + uuid + "&msisdn=" + phNum + "&queryType=setAlbumFromLibrary&toneId=" + album.getToneBoxID();

        restServiceClient.callService(this, "UTunesMobileAPI/utunes/utunesservices/userLibraryManage?" + param, BaseModel.class, "");
    }

    public void deleteAlbum(AlbumsModel album) {
        // Stored first because the dialog listener and the later update both read the album from
        // this field. Nothing is sent until the user confirms.
        this.album = album;
        // Captures the fragment because inside the listener below, this refers to the listener,
        // and the reply must go to the fragment's update.
        FragmentAlbumsLibrary library = this;
        new AlertDialog.Builder(getActivity())
            .setTitle("Delete")
            .setMessage("Kindly confirm if you want to delete the tone.")
            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The flags are set before sending so the reply finds a delete pending.
                    modification = true;
                    setBufferingProgressDialog(true);
                    isDelete = true;
                    message = context.getString(R.string.alert_tune_library_delete_tune);
                    SharedPreferences settings = FragmentAlbumsLibrary.this.getContext().getSharedPreferences(SplashActivity.PREFS_NAME, Context.MODE_PRIVATE);
                    String phNum = settings.getString(SplashActivity.PHNUM_KEY, "");
                    String uuid = settings.getString(SplashActivity.UUID_KEY, "");

                    // A delete sends both the album's personal ID and its tone box ID.
                    String param = "uuid=" + uuid + "&msisdn=" + phNum + "&queryType=deleteToneFromLibrary&personalToneId=" + album.getPersonId() + "&toneId=" + album.getToneBoxID();

                    restServiceClient.callService(library, "UTunesMobileAPI/utunes/utunesservices/userLibraryManage?" + param, BaseModel.class, "");


                }
            })
            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                // Cancelling leaves every flag untouched, so no operation becomes pending.
                public void onClick(DialogInterface dialog, int which) {
                    // do nothing
                }
            })
            .setIcon(android.R.drawable.ic_dialog_alert)
            .show();
    }

    /**
     * Loads the library as an AlbumsModel array. It runs on the first load, on refresh, and after
     * each completed set or delete.
     */
    private void getContent() {

        SharedPreferences settings = this.getContext().getSharedPreferences(SplashActivity.PREFS_NAME, Context.MODE_PRIVATE);
        String phNum = settings.getString(SplashActivity.PHNUM_KEY, "");
        String uuid = settings.getString(SplashActivity.UUID_KEY, "");

        String param = "uuid=" + uuid + "&msisdn=" + phNum + "&queryType=queryUserLibraryAlbums";

        restServiceClient.callService(this, "UTunesMobileAPI/utunes/utunesservices/userLibraryManage?" + param, AlbumsModel[].class, "");
    }

    @UiThread
    void setBufferingProgressDialog(boolean progress) {
        if (progress) {
            overlayFrameLayout.setVisibility(View.VISIBLE);
        } else {
            overlayFrameLayout.setVisibility(View.GONE);
        }
    }

    @UiThread
    void setRefreshView(boolean progress) {
        if (progress) {
            overlayRefresh.setVisibility(View.VISIBLE);
        } else {
            overlayRefresh.setVisibility(View.GONE);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // A null reply is treated as an empty library.
        if (data == null) {
            setRefreshView(true);
            tvRefresh.setText(R.string.no_albums_in_library);
        } else if (data instanceof ErrorModel) {
            Log.d(TAG, ((ErrorModel) data).getException());
            // a failed set or delete is over; a later reply must not remove the chosen album
            modification = false;
            isDelete = false;
            setBufferingProgressDialog(false);
            setRefreshView(true);
            tvRefresh.setText(R.string.no_albums_in_library);
        } else if (data instanceof AlbumsModel[]) {
            AlbumsModel[] contents = (AlbumsModel[]) data;
            // Create list from array with wrapper
            albumsArraylist = new ArrayList<>(Arrays.asList(contents));
            if (albumsArraylist.size() > 0) {
                Activity activity = getActivity();
                if (null != activity) {
                    Context context = activity.getApplicationContext();
                    if (null != context) {
                        // Reversal is in place, so the order shown and the click indices both
                        // follow it. The adapter is given the fragment itself rather than the
                        // context found above.
                        Collections.reverse(albumsArraylist);
                        adapter = new AlbumsLibAdapter(this, R.layout.library_row_item, albumsArraylist);
                        mListView.setAdapter(adapter);
                    }
                }
            } else {
                setRefreshView(true);
                tvRefresh.setText(R.string.no_albums_in_library);
            }
        } else if (modification) {
            modification = false;
            if (message.isEmpty()) {
                message = "UTunes modification performed!";
            }
            Toast.makeText(this.context, message, Toast.LENGTH_SHORT).show();

            // Removes the row at once; getContent below then fetches the whole library again.
            if (isDelete) {
                isDelete = false;
                removeItemFromAlbums(adapter, albumsArraylist, album);
            }

            getContent();
        } else {
            setRefreshView(true);
            tvRefresh.setText(R.string.no_albums_in_library);
        }

        // Hide loading dialog
        setBufferingProgressDialog(false);
    }

    /**
     * Removes the first element equal to album by its equals method and redraws the adapter over
     * the same list. It does nothing if any argument is null, for example a delete before any list
     * has loaded.
     */
    private void removeItemFromAlbums(AlbumsLibAdapter adapter, ArrayList<AlbumsModel> albumsArraylist, AlbumsModel album) {
        if (adapter != null && albumsArraylist != null && album != null) {
            albumsArraylist.remove(album);
            adapter.notifyDataSetChanged();
        }
    }
}
