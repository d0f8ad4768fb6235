/*
 * Shows the default categories from the REST service as a grid and routes a tapped tile to one of
 * three screens. onCreateView binds the views, wires the tile and refresh listeners, and requests
 * the categories. update receives either an ErrorModel or a CategoryContent and either fills the
 * grid or shows the refresh overlay. categories is shared between update, which replaces and
 * reverses it, and the tile listener, which reads it by position. The overlay setters are
 * AndroidAnnotations @UiThread methods, so their view changes are posted to the UI thread.
 */
package com.nortevo.ufonerbt.fragments;

import android.app.Activity;
import android.content.Context;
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
import android.widget.GridView;
import android.widget.TextView;

import com.nortevo.ufonerbt.ContentActivity_;
import com.nortevo.ufonerbt.NamazActivity_;
import com.nortevo.ufonerbt.R;
import com.nortevo.ufonerbt.SubcategoryActivity_;
import com.nortevo.ufonerbt.adapters.CategoryAdapter;
import com.nortevo.ufonerbt.restclient.BaseModel;
import com.nortevo.ufonerbt.restclient.Category;
import com.nortevo.ufonerbt.restclient.CategoryContent;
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
public class FragmentCategory extends Fragment implements Observer {

    private static final String TAG = "FragmentCategory";

    /**
     * Intent extra keys used when starting the content and subcategory screens.
     */
    public static final String CATEGORY_ID = "category_id";
    public static final String CATEGORY_TITLE = "category_title";
    public static final String SUB_CATEGORIES = "sub_categories";

    private FrameLayout overlayFrameLayout;
    private FrameLayout overlayRefresh;
    private Button btnRefresh;
    private TextView tvRefresh;

    private GridView mGridView;
    /**
     * Held in reversed server order; null until the first successful reply.
     */
    private ArrayList<Category> categories;

    @Bean
    RestServiceClient restServiceClient;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_category, container, false);

        mGridView = (GridView) rootView.findViewById(R.id.gridView);

        overlayFrameLayout = (FrameLayout) rootView.findViewById(R.id.overlayFrameLayout);
        overlayRefresh = (FrameLayout) rootView.findViewById(R.id.overlay_refresh);

        btnRefresh = (Button) rootView.findViewById(R.id.btn_refresh);
        tvRefresh = (TextView) rootView.findViewById(R.id.tv_refresh);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index is valid because the adapter shows this same reversed list.
                Category model = categories.get(position);
                // More than one subcategory opens the subcategory screen with the whole Category.
                // Zero or one opens the content screen with the category's own ID and name. With
                // no subcategory list at all, only category ID "111111" (case ignored) opens
                // NamazActivity_; any other tile does nothing.
                if (model.getSubcategories() != null) {
                    if (model.getSubcategories().size() > 1) {
                        Intent intent = new Intent(getActivity(), SubcategoryActivity_.class);
                        // The Category object itself is put in the Intent as the extra.
                        intent.putExtra(SUB_CATEGORIES, model);
                        startActivity(intent);
                    } else {
                        // A single subcategory skips the subcategory screen.
                        Intent intent = new Intent(getActivity(), ContentActivity_.class);
                        intent.putExtra(CATEGORY_ID, model.getCatID());
                        intent.putExtra(CATEGORY_TITLE, model.getName());
                        startActivity(intent);
                    }
                } else if(model.getCatID().equalsIgnoreCase("111111")) {
                    startActivity(new Intent(getActivity(), NamazActivity_.class));
                }
            }
        });

        //Add click listener to refresh
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the refresh overlay and shows loading before requesting again.
                setRefreshView(false);
                setBufferingProgressDialog(true);
                getContent();
            }
        });

        getContent();

        return rootView;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Any reply that is not an ErrorModel is assumed to be CategoryContent.
        BaseModel baseModel = (BaseModel) data;
        if (baseModel instanceof ErrorModel) {
            Log.d(TAG, ((ErrorModel) baseModel).getException());
            setBufferingProgressDialog(false);
            setRefreshView(true);
            tvRefresh.setText(R.string.something_went_wrong);
        } else {
            categories = ((CategoryContent) baseModel).getCategories();
            // An empty result shows the refresh overlay with the content-missing message instead
            // of an empty grid.
            if (categories.size() > 0) {
                Activity activity = getActivity();
                // If the fragment is no longer attached, no adapter is set, but the loading
                // overlay is still hidden below.
                if (null != activity) {
                    Context context = activity.getApplicationContext();
                    if (null != context) {
                        // Reverses in place: server order A, B, C shows as C, B, A, and tapping
                        // the first tile opens C.
                        Collections.reverse(categories);
                        CategoryAdapter categoryAdapter = new CategoryAdapter(context, R.layout.fragment_card_front, categories);
                        mGridView.setAdapter(categoryAdapter);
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

    private void getContent() {
        // Asks the client to map the reply to CategoryContent, passing the fragment so the reply
        // arrives in update.
        restServiceClient.callService(this, "UTunesMobileAPI/utunes/utunesservices/getdefaultcategory", CategoryContent.class, "");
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
}
