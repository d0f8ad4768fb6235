/*
 * Shows the contents of the category named by the starting intent, a page at a time. getContent
 * asks RestServiceClient for page 1, and loadMoreContent, triggered by scrolling near the end,
 * asks for pageNumber; each ContentListModel reply reaches update, which replaces the list or,
 * while isLoadMore is set, appends to the adapter. An ErrorModel reply shows a retry overlay whose
 * button calls getContent again. Tapping a row opens MusicPlayerActivity_ with that item's preview
 * path, name, image and id.
 */
package com.nortevo.ufonerbt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nortevo.ufonerbt.adapters.ContentAdapter;
import com.nortevo.ufonerbt.restclient.BaseModel;
import com.nortevo.ufonerbt.restclient.ContentListModel;
import com.nortevo.ufonerbt.restclient.ErrorModel;
import com.nortevo.ufonerbt.restclient.RestServiceClient;

import java.util.Observable;
import java.util.Observer;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

@EActivity
public class ContentActivity extends ActionBarActivity implements Observer{
	
	private static final String TAG = "ContentActivity";

	private Toolbar mToolBar;
	private TextView mTitle;
	public static final String RBT_PATH = "rbt_path";
	public static final String RBT_TITLE = "rbt_title";
	public static final String RBT_IMAGE = "rbt_image";
	public static final String RBT_ID = "rbt_id";
	private String catID, catTitle;
	private FrameLayout overlayFrameLayout;
	private FrameLayout overlayRefresh;
	private ListView mListView;
	
	@Bean
	RestServiceClient restServiceClient;
	private ContentListModel contentListModel;
	private ContentAdapter contentAdapter;
	private Button btnRefresh;
	private TextView tvRefresh;
	/**
	 * Set before a next-page request so its reply is appended; update clears it when that reply
	 * arrives.
	 */
	private boolean isLoadMore = false;
	/**
	 * Next page to ask for; page 1 always comes from getContent, so counting starts at 2.
	 */
	private int pageNumber = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_content);

		// getExtras() is null when the intent has none, so starters must supply category_id, used
		// in every request URL, and category_title, shown as the toolbar text.
		Bundle bundle = getIntent().getExtras();
		catID = bundle.getString("category_id");
		catTitle = bundle.getString("category_title");

		mToolBar = (Toolbar) findViewById(R.id.toolbar);
		mListView= (ListView)findViewById(R.id.mListView);
		mTitle = (TextView) mToolBar.findViewById(R.id.toolbar_title);
		overlayFrameLayout = (FrameLayout) findViewById(R.id.overlayFrameLayout);
		overlayRefresh = (FrameLayout) findViewById(R.id.overlay_refresh);

		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		tvRefresh = (TextView) findViewById(R.id.tv_refresh);

		if (mToolBar != null) {

			setSupportActionBar(mToolBar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		
		mListView.setOnScrollListener(new EndlessScrollListener() {
			@Override
			public void onLoadMore(int page, int totalItemsCount) {
				isLoadMore = true;
				loadMoreContent(pageNumber);
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {

				Intent mContentIntent = new Intent(ContentActivity.this,
						MusicPlayerActivity_.class);
				// pos indexes into contentListModel's contents, the list the adapter was built
				// from.
				mContentIntent.putExtra(RBT_PATH,contentListModel.getContents().get(pos).getTrackPreview());
				mContentIntent.putExtra(RBT_TITLE,contentListModel.getContents().get(pos).getTrackName());
				mContentIntent.putExtra(RBT_IMAGE,contentListModel.getContents().get(pos).getImage());
				mContentIntent.putExtra(RBT_ID, contentListModel.getContents().get(pos).getRbtID());
				startActivity(mContentIntent);
			}
		});
			
		// Retry: hides the message overlay, shows the loading overlay and reloads page 1; update
		// hides the loading overlay again.
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				setRefreshView(false);
				setBufferingProgressDialog(true);
				getContent();
				
			}
		});

		mTitle.setText(catTitle);
		getContent();

		// XOR flips DISPLAY_SHOW_TITLE, turning off the built-in title when it is on, so only
		// catTitle shows in the custom title view.
		getSupportActionBar().setDisplayOptions(
				getSupportActionBar().getDisplayOptions()
						^ ActionBar.DISPLAY_SHOW_TITLE);

	}

	@Override
	public void update(Observable observable, Object model) {
		
		BaseModel baseModel = (BaseModel) model;
		// Failure logs the exception text and swaps the loading overlay for the retry overlay with
		// a generic message.
		if (baseModel instanceof ErrorModel) {
			Log.d(TAG, ((ErrorModel) baseModel).getException());
			setBufferingProgressDialog(false);
			setRefreshView(true);
			tvRefresh.setText(getResources().getString(
					R.string.something_went_wrong));
		} else if (baseModel instanceof ContentListModel) {
			// A next-page reply is added to the adapter built by the first load.
			if (isLoadMore) {
				isLoadMore = false;
				contentAdapter.addAll(((ContentListModel) baseModel)
						.getContents());
				contentAdapter.notifyDataSetChanged();
			} else {
				// A page-1 reply replaces the model; with no items no adapter is built and the
				// content_missing message is shown instead.
				contentListModel = (ContentListModel) baseModel;
				if (contentListModel.getContents().size() > 0) {
					contentAdapter = new ContentAdapter(this,
							R.layout.content_item,
							contentListModel.getContents());
					mListView.setAdapter(contentAdapter);
				} else {
					setRefreshView(true);
					tvRefresh.setText(getResources().getString(
							R.string.content_missing));
				}
			}
		}

		// Reached for every reply type, so the loading overlay is cleared after errors and loads
		// alike.
		setBufferingProgressDialog(false);

	}

	private void loadMoreContent(int pageid) {
		isLoadMore = true;
		restServiceClient.callService(this,
				"UTunesMobileAPI/utunes/utunesservices/getcategorycontent?pageid="	+ pageid + "&cat="+ catID, ContentListModel.class, "");
		// Incremented right after sending, not on reply: after getContent pageNumber is 2, the
		// first scroll load asks for pageid=2 and leaves 3, so the next asks for 3.
		pageNumber++;
	}

	private void getContent() {
		
		// Always requests page 1, both on first load and from the refresh button. Its reply replaces
		// the list, also after a failed load-more, and paging starts again from page 2.
		isLoadMore = false;
		pageNumber = 2;
		restServiceClient.callService(this,"UTunesMobileAPI/utunes/utunesservices/getcategorycontent?pageid=1&cat=" + catID, ContentListModel.class, "");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:

			Intent intent = new Intent(this, MainActivity_.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			finish();
			break;

		case R.id.action_search:
			startActivity(new Intent(this, SearchActivity_.class));
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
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
