/*
 * Searches content by tone name, tone code or singer and lists the results with endless paging. An
 * ACTION_SEARCH intent, from launch or from the menu's SearchView, sets keyword and calls
 * searchContent, which reads the search type from a spinner and requests page 1. Scrolling near
 * the end calls loadMoreContent for the next page. Replies arrive in update, which replaces the
 * adapter, or appends to it while isLoadMore is set, and switches between the buffering overlay,
 * the refresh overlay and the list. Tapping a row opens MusicPlayerActivity_ with that row's track
 * data.
 */
package com.nortevo.ufonerbt;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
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
public class SearchActivity extends ActionBarActivity implements Observer, AdapterView.OnItemSelectedListener {

	public static final String QUERY_KEY = "query";

	private static final String TAG = "SearchActivity";

	/**
	 * The last searched text, reused by the refresh button and by load-more.
	 */
	private String keyword;

	private Toolbar mToolBar;

	private ListView mListView;

	private TextView mTitle;

	private Spinner spinner1, spinner2;

	private FrameLayout overlayFrameLayout;

	private FrameLayout overlayRefresh;

	private TextView tvRefresh;

	private Button btnRefresh;

	/**
	 * The reply of the last new search; row clicks read track data from it by position.
	 */
	private ContentListModel contentListModel;

	private ContentAdapter contentAdapter;

	/**
	 * Each search requests pageid=1 and sets this back to 2, where load-more starts. loadMoreContent
	 * adds 1 each time.
	 */
	int pageNumber = 2;

	/**
	 * Set before a load-more request so update appends the next reply instead of replacing the
	 * list.
	 */
	private boolean isLoadMore = false;

	/**
	 * Spinner position when the last search was sent, where 0 is tone name, 1 tone code and 2
	 * singer; load-more reuses it.
	 */
	private int searchType;
	@Bean
	RestServiceClient restServiceClient;

	int getSelectedPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		mToolBar = (Toolbar) findViewById(R.id.toolbar);
		mTitle = (TextView) mToolBar.findViewById(R.id.toolbar_title);
		mListView = (ListView) findViewById(R.id.mListView);

		overlayFrameLayout = (FrameLayout) findViewById(R.id.overlayFrameLayout);
		overlayRefresh = (FrameLayout) findViewById(R.id.overlay_refresh);
		tvRefresh = (TextView) findViewById(R.id.tv_refresh);
		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		spinner1 = (Spinner) findViewById(R.id.search_spinner1);

		// Both spinners share this activity as listener, so a choice in one is mirrored to the
		// other in onItemSelected.
		spinner1.setOnItemSelectedListener(this);

		spinner2 = (Spinner) findViewById(R.id.search_spinner2);
		spinner2.setOnItemSelectedListener(this);
		if (mToolBar != null) {
			setSupportActionBar(mToolBar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		}
		getSupportActionBar().setDisplayOptions(
				getSupportActionBar().getDisplayOptions()
						^ ActionBar.DISPLAY_SHOW_TITLE);

		Intent intent = getIntent();
		// The launch query is also kept in keyword so the refresh button and load-more can reuse
		// it.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			keyword = query;
			searchContent(query);
		}

		if (getIntent() != null) {
			handleIntent(getIntent());
		}

		mListView.setOnScrollListener(new EndlessScrollListener() {
			@Override
			public void onLoadMore(int page, int totalItemsCount) {
				// The listener's page argument is only logged; the request uses pageNumber, which
				// loadMoreContent advances.
				isLoadMore = true;
				Log.e("SearchActivity", pageNumber + ": page" + page);
				loadMoreContent(pageNumber);
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				try {

					Intent intent = new Intent(SearchActivity.this,
							MusicPlayerActivity_.class);
					// All four extras come from the same row of contentListModel at the clicked
					// position.
					intent.putExtra("rbt_path", contentListModel.getContents()
							.get(position).getTrackPreview());
					intent.putExtra("rbt_title", contentListModel.getContents()
							.get(position).getTrackName());
					intent.putExtra("rbt_image", contentListModel.getContents()
							.get(position).getImage());
					intent.putExtra("rbt_id", contentListModel.getContents()
							.get(position).getRbtID());
					startActivity(intent);
				} catch (Exception e) {
					// Any exception while building the intent is printed and no player opens.
					e.printStackTrace();
				}

			}
		});

		if (btnRefresh != null) {
			btnRefresh.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Refresh hides the refresh overlay, shows the buffering overlay and repeats
					// the last keyword with the type now chosen.
					setRefreshView(false);
					setBufferingProgressDialog(true);
					searchContent(keyword);

				}
			});
		}
		// A search from the launch intent keeps its progress overlay until its reply.
		if (!Intent.ACTION_SEARCH.equals(intent.getAction())) {
			setBufferingProgressDialog(false);
			setRefreshView(true);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.search_menu, menu);

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) menu.findItem(R.id.menu_search)
				.getActionView();
		// Links the SearchView to this activity's searchable configuration, so a submitted query
		// comes back as an ACTION_SEARCH intent.
		searchView
				.setSearchableInfo(searchManager
						.getSearchableInfo(getComponentName()));
		searchView.setIconifiedByDefault(true);
        // With iconified-by-default set, this opens the search field expanded at once.
        searchView.setIconified(false);
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {

			@Override
			public boolean onClose() {

				Log.e("onClose", "Done");
				// Returning true marks the close as handled, so SearchView's own close handling
				// does not run.
				return true;
			}
		});

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:

			// This is called when the Home (Up) button is pressed
			// in the action bar.
			Intent upIntent = new Intent(this, MainActivity_.class);
			upIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A search sent to the running activity arrives here rather than in onCreate, and goes
		// through the same handleIntent path.
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {

		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			// keyword is set before the search so refresh and load-more reuse this query.
			keyword = query;
			searchContent(query);
		}
	}

	@Override
	public void update(Observable observable, Object data) {

		// data is cast without a check, so anything passed to update must be a BaseModel.
		BaseModel baseModel = (BaseModel) data;
		if (baseModel instanceof ErrorModel) {
			Log.e(TAG, ((ErrorModel) baseModel).getException());
			setBufferingProgressDialog(false);
			setRefreshView(true);

			try {
				if (btnRefresh != null) {
					btnRefresh.setVisibility(View.VISIBLE);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returns like the no-result branch, so the refresh overlay stays up.
			return;

		} else if (baseModel instanceof ContentListModel) {
			// A load-more reply with null contents still notifies the adapter and hides both
			// overlays below.
			if (isLoadMore) {
				isLoadMore = false;
				if (baseModel != null
						&& ((ContentListModel) baseModel).getContents() != null) {
					contentAdapter
							.addAll(((ContentListModel) baseModel).getContents());
				}
				contentAdapter.notifyDataSetChanged();
			} else {

				contentListModel = (ContentListModel) baseModel;

				// A null or empty list counts as no result; for example a reply with zero contents
				// shows the no-result text rather than an empty list.
				if (contentListModel != null && contentListModel.getContents() != null && contentListModel.getContents().size()>0) {
					contentAdapter = new ContentAdapter(SearchActivity.this,
							R.layout.content_item,
							contentListModel.getContents());
					mListView.setAdapter(contentAdapter);
				} else {
					setBufferingProgressDialog(false);
					setRefreshView(true);
					tvRefresh
							.setText(getResources().getString(
									R.string.no_result_found));
					// Returning early skips the hiding of the refresh overlay below, so it stays
					// up with the no-result text.
					return;
				}

			}
		}

		// Reached after a successful new search or any load-more reply; hiding both overlays
		// reveals the list.
		setBufferingProgressDialog(false);
		setRefreshView(false);
	}

	/**
	 * Requests page pageid for the current keyword and searchType, then advances pageNumber. Only
	 * types 0 and 2 build a request; for type 1 nothing is sent, yet pageNumber still advances.
	 * For example, after a search the first three calls send pageid 2, 3 and 4.
	 */
	private void loadMoreContent(final int pageid) {

		// Set here as well as in the scroll listener, so update appends whatever reply comes next.
		isLoadMore = true;

		String keywordTemp = keywordOrEmpty(keyword);

		switch (searchType) {

		case 0:
			String toneNameUrl = "UTunesMobileAPI/search/httpsearch/tonename"
					+ "?pageid=" + pageid
					+ "&ordertype=1&tonename=";
			toneNameUrl = toneNameUrl + keywordTemp;
			restServiceClient.callService(this, toneNameUrl,
					ContentListModel.class, "");
			break;

		case 2:
			String singerUrl = "UTunesMobileAPI/search/httpsearch/singer?pageid="
					+ pageid
					+ "&ordertype=1&singer=";
			singerUrl = singerUrl + keywordTemp;
			restServiceClient.callService(this, singerUrl,
					ContentListModel.class, "");
			break;

		}

		pageNumber = pageNumber + 1;
	}

	/**
	 * The keyword must be non-null, because trim() is called on it. A blank keyword yields "". The
	 * keyword is passed as typed, because RestTemplate encodes the request URL itself.
	 */
	private String keywordOrEmpty(String keyword) {
		String keywordTemp = "";

		if (!keyword.trim().isEmpty()) {
			keywordTemp = keyword;
		}

		return keywordTemp;
	}

	private void searchContent(String keyword) {

		// The refresh overlay is hidden and the buffering overlay shown before the request is
		// built.
		setRefreshView(false);
		setBufferingProgressDialog(true);

		String keywordTemp = keywordOrEmpty(keyword);

		// A blank keyword such as "   " becomes "" and sends no request.
		if (keywordTemp.isEmpty() || keyword == null || keyword.isEmpty()) {
			return;
		}
		// A new search replaces the list and pages from 2 again.
		isLoadMore = false;
		pageNumber = 2;

		Spinner searchSpinner;

		// Reads spinner1 while the refresh overlay is visible and spinner2 otherwise;
		// onItemSelected keeps both at the same position, so either gives the chosen type.
		if (overlayRefresh.getVisibility() == View.VISIBLE) {
			searchSpinner = (Spinner) findViewById(R.id.search_spinner1);
		} else {
			searchSpinner = (Spinner) findViewById(R.id.search_spinner2);
		}

		searchType = searchSpinner.getSelectedItemPosition();
		// A position other than 0, 1 or 2 sends no request.
		switch (searchType) {

		case 0:
			String toneNameUrl = "UTunesMobileAPI/search/httpsearch/tonename"
					+ "?pageid=1&ordertype=1&tonename=";

			toneNameUrl = toneNameUrl + keywordTemp;
			restServiceClient.callService(this, toneNameUrl,
					ContentListModel.class, "");
			break;

		case 1:
			String toneCodeUrl = "UTunesMobileAPI/search/httpsearch/tonecode"
					+ "?pageid=1&ordertype=1&tonecode=";

			toneCodeUrl = toneCodeUrl + keywordTemp;

			restServiceClient.callService(this, toneCodeUrl,
					ContentListModel.class, "");
			break;

		case 2:
			String singerUrl = "UTunesMobileAPI/search/httpsearch/singer"
					+ "?pageid=1&ordertype=1&singer=";

			singerUrl = singerUrl + keywordTemp;
			restServiceClient.callService(this, singerUrl,
					ContentListModel.class, "");
			break;

		}

	}

	@UiThread
	void setBufferingProgressDialog(boolean refresh) {

		if (refresh) {
			overlayFrameLayout.setVisibility(View.VISIBLE);
		} else {
			overlayFrameLayout.setVisibility(View.GONE);
		}

	}

	@UiThread
	void setRefreshView(boolean refresh) {

		if (refresh) {
			overlayRefresh.setVisibility(View.VISIBLE);
		} else {
			overlayRefresh.setVisibility(View.GONE);
		}

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Once both spinners are at the position there is nothing to mirror, so the mirroring stops
		// after one round even where setting a spinner fires the callback again.
		if (spinner1.getSelectedItemPosition() == position && spinner2.getSelectedItemPosition() == position) return;
		// Setting both spinners keeps the type read by searchContent the same whichever spinner it
		// reads.
		spinner1.setSelection(position);
		spinner2.setSelection(position);

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
}
