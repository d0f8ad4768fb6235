/*
 * Shows the weekly category of content as a paged list that grows as the user scrolls. getContent
 * requests page 1 and resets paging, and loadMoreContent requests the next page when
 * EndlessScrollListener asks for one. Both replies arrive in update, where isLoadMore decides
 * whether a ContentListModel is added to the adapter or replaces the list. An ErrorModel or an
 * empty first page shows the retry overlay, whose button starts again from page 1. Tapping a row
 * opens the player with that item's preview, title, image and id.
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
import com.nortevo.ufonerbt.restclient.Content;
import com.nortevo.ufonerbt.restclient.ContentListModel;
import com.nortevo.ufonerbt.restclient.ErrorModel;
import com.nortevo.ufonerbt.restclient.RestServiceClient;

import java.util.Observable;
import java.util.Observer;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

@EFragment
public class FragmentWeekly extends Fragment implements Observer {
    private static final String TAG = "FragmentWeekly";
    /**
     * Category id sent as the cat parameter of every request in this fragment.
     */
    private static final String WEEKLY = "-1002";
    private ListView mListView;
    /**
     * Next page for load-more. getContent() loads page 1 and sets it back to 2.
     */
    int pageNumber = 2;
    @Bean
    RestServiceClient restServiceClient;

    /**
     * The page-1 reply; row clicks read their item from its contents list by position.
     */
    private ContentListModel contentListModel;
    private ContentAdapter contentAdapter;
    private FrameLayout overlayFrameLayout;
    private FrameLayout overlayRefresh;
    private Button btnRefresh;
    private TextView tvRefresh;
    /**
     * True while a load-more request is outstanding, so the next ContentListModel reply is added
     * to the list rather than shown as a new one.
     */
    private boolean isLoadMore = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        View rootView = inflater
                .inflate(R.layout.fragment_weekly, container, false);
        mListView = (ListView) rootView.findViewById(R.id.mListView);
        overlayFrameLayout = (FrameLayout) rootView.findViewById(R.id.overlayFrameLayout);
        overlayRefresh = (FrameLayout) rootView.findViewById(R.id.overlay_refresh);
        btnRefresh = (Button) rootView.findViewById(R.id.btn_refresh);
        tvRefresh = (TextView) rootView.findViewById(R.id.tv_refresh);

        mListView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Triggered only when new data needs to be appended to the list
                isLoadMore = true;
                // The listener's page argument is ignored; pageNumber tracks the next page
                // instead.
                loadMoreContent(pageNumber);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(getActivity(), MusicPlayerActivity_.class);
                // These extra keys match the RBT_* constants of FragmentUtunesLibrary, which the
                // player activity reads.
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
        if (contentAdapter != null) {
            contentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Every reply is cast to BaseModel first. Only ErrorModel and ContentListModel are acted
        // on, and any other reply just hides the progress overlay.
        BaseModel baseModel = (BaseModel) arg;
        if (baseModel instanceof ErrorModel) {
            Log.d(TAG, ((ErrorModel) baseModel).getException());
            setBufferingProgressDialog(false);
            setRefreshView(true);
            tvRefresh.setText(R.string.something_went_wrong);

        } else if (baseModel instanceof ContentListModel) {
            if (isLoadMore) {
                isLoadMore = false;
                // Adds to the existing adapter; an empty page adds nothing and shows no message.
                contentAdapter.addAll(((ContentListModel) baseModel).getContents());
                contentAdapter.notifyDataSetChanged();
            } else {
                contentListModel = (ContentListModel) baseModel;
                // An empty first page shows the content-missing text instead of a list.
                if (contentListModel.getContents().size() > 0) {

                    Activity activity = getActivity();
                    // If the fragment is detached, no adapter is set and contentAdapter keeps its
                    // old value.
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
        setBufferingProgressDialog(false);
    }


    private void loadMoreContent(int pageid) {
        isLoadMore = true;
        // For example, with pageNumber at 2 this requests page 2, and pageNumber then becomes 3
        // for the next scroll trigger.
        restServiceClient.callService(this, "UTunesMobileAPI/utunes/utunesservices/getcategorycontent?pageid=" + pageid + "&cat=" + WEEKLY, ContentListModel.class, "");
        pageNumber++;

    }
    private void getContent(){
        // A page-1 reply replaces the list, also after a failed load-more.
        isLoadMore = false;
        // Page 1 is requested here, so the next load-more asks for page 2.
        pageNumber = 2;
        restServiceClient.callService(this,"UTunesMobileAPI/utunes/utunesservices/getcategorycontent?pageid=1&cat="+WEEKLY, ContentListModel.class,"");

    }
    @UiThread
    void setBufferingProgressDialog(boolean progress) {
        if (progress)
            overlayFrameLayout.setVisibility(View.VISIBLE);
        else
            overlayFrameLayout.setVisibility(View.GONE);
    }
    @UiThread
    void setRefreshView(boolean progress) {
        if (progress) {
            overlayRefresh.setVisibility(View.VISIBLE);
        } else {
            overlayRefresh.setVisibility(View.GONE);
        }
    }
}
