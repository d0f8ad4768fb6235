/*
 * Shows a list of albums fetched from the REST service and opens the album detail screen for a
 * tapped row. onCreateView binds the views, wires the row and refresh listeners, and starts the
 * first request through getContent. The reply comes back in update, which either fills the list or
 * shows the refresh overlay with an error or empty message. albumArraylist is shared between
 * update, which replaces and reverses it, and the row click listener, which reads it by position.
 * The two overlay setters are AndroidAnnotations @UiThread methods, so their view changes are
 * posted to the UI thread.
 */
package com.nortevo.ufonerbt.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nortevo.ufonerbt.AlbumData_;
import com.nortevo.ufonerbt.R;
import com.nortevo.ufonerbt.adapters.AlbumsAdapter;
import com.nortevo.ufonerbt.restclient.AlbumsModel;
import com.nortevo.ufonerbt.restclient.AlbumsPojoModel;
import com.nortevo.ufonerbt.restclient.BaseModel;
import com.nortevo.ufonerbt.restclient.ErrorModel;
import com.nortevo.ufonerbt.restclient.RestServiceClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Observable;
import java.util.Observer;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

@EFragment
public class FragmentAlbums extends Fragment implements Observer {

    private static final String TAG = "FragmentAlbums";

    private FrameLayout overlayFrameLayout;
    private FrameLayout overlayRefresh;
    private Button btnRefresh;
    private TextView tvRefresh;

    private ListView mListView;
    /**
     * Holds the list the adapter displays, in reversed server order. It is null until the first
     * successful reply, and the ListView has no rows to tap before then.
     */
    private ArrayList<AlbumsModel> albumArraylist;

    @Bean
    RestServiceClient restServiceClient;

    public FragmentAlbums() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_fragment_albums, container, false);

        mListView = (ListView) rootView.findViewById(R.id.listview);

        overlayFrameLayout = (FrameLayout) rootView.findViewById(R.id.overlayFrameLayout);
        overlayRefresh = (FrameLayout) rootView.findViewById(R.id.overlay_refresh);

        btnRefresh = (Button) rootView.findViewById(R.id.btn_refresh);
        tvRefresh = (TextView) rootView.findViewById(R.id.tv_refresh);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position maps straight into albumArraylist because the adapter was built on this
                // same reversed list. With a server order of A, B, C the rows read C, B, A, and
                // position 0 opens C.
                AlbumsModel model = albumArraylist.get(position);
                if (model != null) {

                    // Only the tone box ID and code are passed on, not the whole model.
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

        // Starts the first request as soon as the view exists; the result is handled in update.
        getContent();

        return rootView;
    }

    private void getContent() {
        // Requests the album list with fixed query parameters and asks the client to map the reply
        // to AlbumsPojoModel. The fragment passes itself so the reply reaches update, either as
        // that model or as an ErrorModel.
        restServiceClient.callService(this, "UTunesMobileAPI/utunes/utunesservices/albums?toneboxtype=3&orderby=6&ascdesc=2", AlbumsPojoModel.class, "");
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
        // Any reply that is not an ErrorModel is assumed to be an AlbumsPojoModel.
        BaseModel baseModel = (BaseModel) data;
        if (baseModel instanceof ErrorModel) {
            Log.d(TAG, ((ErrorModel) baseModel).getException());
            setBufferingProgressDialog(false);
            setRefreshView(true);
            tvRefresh.setText(R.string.something_went_wrong);
        } else {
            albumArraylist = ((AlbumsPojoModel) baseModel).getAlbumArrayList();
            // An empty list shows the refresh overlay with the content-missing message instead of
            // an empty ListView.
            if (albumArraylist.size() > 0) {
                Activity activity = getActivity();
                // If the fragment is no longer attached, no adapter is set, but the loading
                // overlay below is still hidden.
                if (null != activity) {
                    Context context = activity.getApplicationContext();
                    if (null != context) {
                        // Reverses in place, so the order shown and the indices used by the click
                        // listener both follow the reversed list.
                        Collections.reverse(albumArraylist);
                        AlbumsAdapter adapter = new AlbumsAdapter(context, R.layout.album_row_item, albumArraylist);
                        mListView.setAdapter(adapter);
                    }
                }
            } else {
                setRefreshView(true);
                tvRefresh.setText(R.string.content_missing);
            }
        }
        // Hide loading dialog
        setBufferingProgressDialog(false);
    }
}
