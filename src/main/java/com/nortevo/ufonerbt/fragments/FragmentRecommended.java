/*
 * Shows the "recommended" category as a list that grows as the user scrolls and opens the music
 * player for a tapped row. onCreateView wires an endless-scroll listener, row clicks and the
 * refresh button, then requests page 1. Each request passes the fragment as observer, and update
 * receives the BaseModel. update reports an error, builds a new ContentAdapter for a full list, or
 * appends a page when isLoadMore is set. getContent resets the paging state so that a fresh load
 * always replaces the list.
 */
package com.nortevo.ufonerbt.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import com.nortevo.ufonerbt.EndlessScrollListener;
import com.nortevo.ufonerbt.MusicPlayerActivity_;
import com.nortevo.ufonerbt.R;
import com.nortevo.ufonerbt.adapters.ContentAdapter;
import com.nortevo.ufonerbt.restclient.BaseModel;
import com.nortevo.ufonerbt.restclient.ContentListModel;
import com.nortevo.ufonerbt.restclient.ErrorModel;
import com.nortevo.ufonerbt.restclient.RestServiceClient;

import java.util.Observable;
import java.util.Observer;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

@EFragment
public class FragmentRecommended extends Fragment implements Observer {


    /**
     * Category code sent as the cat query parameter.
     */
    private static final String RECOMMENDED = "-1000";
    private static final String TAG = "FragmentRecommended";
    /**
     * Injected by AndroidAnnotations through the generated subclass.
     */
    @Bean
    RestServiceClient restServiceClient;

    private ListView mListView;
    private FrameLayout overlayFrameLayout;
    private FrameLayout overlayRefresh;
    private Button btnRefresh;
    private TextView tvRefresh;

    /**
     * Full-list response whose contents row clicks index by position.
     */
    private ContentListModel contentListModel;
    private ContentAdapter contentAdapter;

    /**
     * Next page to request when scrolling. getContent requests page 1 and sets it back to 2, and
     * it is incremented after each request is issued (2, then 3, and so on).
     */
    int pageNumber = 2;

    /**
     * Set when a scroll-triggered page is requested; update then appends instead of replacing, and
     * getContent clears it.
     */
    private boolean isLoadMore = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recommended, container, false);
        mListView = (ListView) rootView.findViewById(R.id.mListView);

        overlayFrameLayout = (FrameLayout) rootView.findViewById(R.id.overlayFrameLayout);
        overlayRefresh = (FrameLayout) rootView.findViewById(R.id.overlay_refresh);
        btnRefresh = (Button) rootView.findViewById(R.id.btn_refresh);
        tvRefresh = (TextView) rootView.findViewById(R.id.tv_refresh);

        // Asks for the fragment's own pageNumber rather than the page the listener passes in.
        mListView.setOnScrollListener(new EndlessScrollListener(){
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                isLoadMore = true;
                loadMoreContent(pageNumber);
            }
        });


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), MusicPlayerActivity_.class);
                // The position is looked up in contentListModel's contents to fill the rbt_
                // extras.
                intent.putExtra("rbt_path", contentListModel.getContents().get(position).getTrackPreview());
                intent.putExtra("rbt_title", contentListModel.getContents().get(position).getTrackName());
                intent.putExtra("rbt_image", contentListModel.getContents().get(position).getImage());
                intent.putExtra("rbt_id", contentListModel.getContents().get(position).getRbtID());
                startActivity(intent);
            }
        });

        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hide the error overlay and show loading before reloading page 1; update hides
                // loading again.
                setRefreshView(false);
                setBufferingProgressDialog(true);
                getContent();
            }
        });

        getContent();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is still null until a non-empty list has been shown.
        if (contentAdapter != null)
            contentAdapter.notifyDataSetChanged();
    }

    @Override
    public void update(Observable observable, Object data) {

        // Notifications whose data is not a BaseModel throw ClassCastException here.
        BaseModel baseModel = (BaseModel) data;

        if (baseModel instanceof ErrorModel) {
            Log.d(TAG, ((ErrorModel) baseModel).getException());
            setBufferingProgressDialog(false);
            setRefreshView(true);
            tvRefresh.setText(R.string.something_went_wrong);
        } else if (baseModel instanceof ContentListModel) {
            // Appended pages extend the adapter, while contentListModel still holds the first
            // page's response.
            if (isLoadMore) {
                isLoadMore = false;
                contentAdapter.addAll(((ContentListModel) baseModel).getContents());
                contentAdapter.notifyDataSetChanged();
            } else {
                contentListModel = ((ContentListModel) baseModel);
                // Null or empty contents lead to content_missing on the refresh overlay and no
                // adapter.
                if (contentListModel.getContents() != null && contentListModel.getContents().size() > 0) {
                    Activity activity = getActivity();
                    // A detached fragment has no activity, so no adapter is built.
                    if (activity != null) {
                        contentAdapter = new ContentAdapter(activity, R.layout.content_item, contentListModel.getContents());
                        mListView.setAdapter(contentAdapter);
                    }
                } else {
                    setRefreshView(true);
                    tvRefresh.setText(R.string.content_missing);
                }
            }

        }
        // Runs after any branch, so loading ends hidden.
        setBufferingProgressDialog(false);
    }

    /**
     * For example, with pageNumber 2 it requests pageid=2&cat=-1000 and then sets pageNumber to 3,
     * so the next scroll asks for page 3.
     */
    private void loadMoreContent(int pageid) {
        isLoadMore = true;
        restServiceClient.callService(this, "UTunesMobileAPI/utunes/utunesservices/getcategorycontent?pageid=" +
                pageid + "&cat=" +
                RECOMMENDED, ContentListModel.class, "");
        pageNumber = pageNumber + 1;
    }

    /**
     * Retrieve content
     */
    private void getContent() {
        // Always page 1, so its response replaces the current list, also after a failed load-more.
        isLoadMore = false;
        pageNumber = 2;
        restServiceClient.callService(this, "UTunesMobileAPI/utunes/utunesservices/getcategorycontent?pageid=1&cat=" +
                RECOMMENDED, ContentListModel.class, "");
    }

    /**
     * AndroidAnnotations runs this on the UI thread, so it can be called from any thread.
     */
    @UiThread
    void setBufferingProgressDialog(boolean progress) {
        if (progress) {
            overlayFrameLayout.setVisibility(View.VISIBLE);
        } else {
            overlayFrameLayout.setVisibility(View.GONE);
        }
    }
    /**
     * true shows the refresh overlay; false hides it.
     */
    @UiThread
    void setRefreshView(boolean progress) {
        if (progress) {
            overlayRefresh.setVisibility(View.VISIBLE);
        } else {
            overlayRefresh.setVisibility(View.GONE);
        }
    }


}
