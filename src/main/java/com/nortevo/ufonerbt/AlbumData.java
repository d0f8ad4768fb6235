/*
 * Lists the tracks of the tone box named by the "toneboxid" intent extra and lets the user order
 * the whole box. getContent and setAlbumApiCall send requests through RestServiceClient, and
 * replies come back through update as an ErrorModel, an AlbumsDataPojoModel that fills the list,
 * or a SetAlbumModel whose description is toasted. The setRbt button and the setAlbum menu item
 * both show the wait dialog before ordering, and update dismisses it. Tapping a row opens
 * MusicPlayerActivity_ with that track's details.
 */
package com.nortevo.ufonerbt;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Toast;

import com.nortevo.ufonerbt.adapters.AlbumDataAdapter;
import com.nortevo.ufonerbt.restclient.AlbumsDataPojoModel;
import com.nortevo.ufonerbt.restclient.BaseModel;
import com.nortevo.ufonerbt.restclient.ErrorModel;
import com.nortevo.ufonerbt.restclient.RestServiceClient;
import com.nortevo.ufonerbt.restclient.SetAlbumModel;

import java.util.Observable;
import java.util.Observer;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

@EActivity
public class AlbumData extends ActionBarActivity implements Observer {

	private static final String TAG = "AlbumData";

	private Toolbar mToolBar;
	private TextView mTitle;
	/**
	 * Extra keys under which a tapped row's preview path, name, image and id are handed to
	 * MusicPlayerActivity_.
	 */
	public static final String RBT_PATH = "rbt_path";
	public static final String RBT_TITLE = "rbt_title";
	public static final String RBT_IMAGE = "rbt_image";
	public static final String RBT_ID = "rbt_id";
	private String catID, catTitle;
	private FrameLayout overlayFrameLayout;
	private FrameLayout overlayRefresh;
	private ListView mListView;
	private ProgressDialog mProgressDialog;
	/**
	 * Injected by the generated AlbumData_ subclass before this onCreate body runs.
	 */
	@Bean
	RestServiceClient restServiceClient;
	/**
	 * Model from the last replacing load; row taps and the setAlbum menu check read its album list
	 * by position.
	 */
	private AlbumsDataPojoModel contentListModel;
	private AlbumDataAdapter contentAdapter;
	private Button btnRefresh;
	private TextView tvRefresh;
	/**
	 * When true, the next AlbumsDataPojoModel reply is appended to the adapter instead of
	 * replacing the list; update clears it on that reply.
	 */
	private boolean isLoadMore = false;
	private int pageNumber = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_album_data);

		mToolBar = (Toolbar) findViewById(R.id.toolbar);
		mListView = (ListView) findViewById(R.id.mListView);
		mTitle = (TextView) mToolBar.findViewById(R.id.toolbar_title);
		overlayFrameLayout = (FrameLayout) findViewById(R.id.overlayFrameLayout);
		overlayRefresh = (FrameLayout) findViewById(R.id.overlay_refresh);

		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		tvRefresh = (TextView) findViewById(R.id.tv_refresh);
		
		Button setAlbum = (Button)findViewById(R.id.setRbt);
		// Shows the wait dialog unless already up, then sends the order; update dismisses it on a
		// SetAlbumModel or ErrorModel reply.
		setAlbum.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				if (mProgressDialog != null) {
					if (!mProgressDialog.isShowing()) {
						mProgressDialog.show();
					}
				}
			
				setAlbumApiCall();
			}
		});
		
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.alert_dialog_message_wait));

		if (mToolBar != null) {
			mToolBar.setTitle("Album");
			setSupportActionBar(mToolBar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		
		// pos indexes straight into contentListModel's album list, the same list the adapter was
		// built from.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {

				Intent mContentIntent = new Intent(AlbumData.this,
						MusicPlayerActivity_.class);
				mContentIntent.putExtra(RBT_PATH,
						contentListModel.getAlbumArrayList()
								.get(pos).getTrackPreview());
				mContentIntent.putExtra(RBT_TITLE,
						contentListModel.getAlbumArrayList()
								.get(pos).getTrackName());
				mContentIntent.putExtra(RBT_IMAGE,
						contentListModel.getAlbumArrayList()
								.get(pos).getImage());
				mContentIntent.putExtra(RBT_ID, contentListModel
						.getAlbumArrayList().get(pos).getRbtID());
				startActivity(mContentIntent);
			}
		});

		
		// Retry after an error or empty reply: hides the message overlay, shows the loading
		// overlay and reloads; update hides the loading overlay again.
		btnRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setRefreshView(false);
				setBufferingProgressDialog(true);
				getContent();

			}
		});

		mTitle.setText(R.string.album_sub_title);
		getContent();

		// XOR flips DISPLAY_SHOW_TITLE, turning off the built-in "Album" title when it is on, so
		// the album_sub_title text in the custom title view is what shows.
		getSupportActionBar().setDisplayOptions(
				getSupportActionBar().getDisplayOptions()
						^ ActionBar.DISPLAY_SHOW_TITLE);

	}

	@Override
	public void onResume() {

		super.onResume();
		// Redraws rows from the adapter's current data on return to this screen; skipped until a
		// non-empty load has created the adapter.
		if (contentAdapter != null)
			contentAdapter.notifyDataSetChanged();
	}

	@Override
	public void update(Observable observable, Object model) {

		BaseModel baseModel = (BaseModel) model;
		// On failure: dismiss the wait dialog, log the exception text, and swap the loading
		// overlay for the retry overlay with a generic message.
		if (baseModel instanceof ErrorModel) {
			if (mProgressDialog != null) {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
			Log.d(TAG, ((ErrorModel) baseModel).getException());
			setBufferingProgressDialog(false);
			setRefreshView(true);
			tvRefresh.setText(getResources().getString(
					R.string.something_went_wrong));
		}
		else 
		{
			if (baseModel instanceof AlbumsDataPojoModel) 
			{
				if (isLoadMore) 
				{
					isLoadMore = false;
					contentAdapter.addAll(((AlbumsDataPojoModel) baseModel).getAlbumArrayList());
					contentAdapter.notifyDataSetChanged();
				}
				else
				{
					// A replacing load keeps the model for row taps and builds an adapter only
					// when it has at least one track; an empty reply shows content_missing and
					// leaves contentAdapter as it was, null on a first load, which keeps the
					// setAlbum menu item inert.
					contentListModel = (AlbumsDataPojoModel) baseModel;
					if (contentListModel.getAlbumArrayList().size() > 0)
					{
						contentAdapter = new AlbumDataAdapter(this, R.layout.content_item,contentListModel.getAlbumArrayList());
						mListView.setAdapter(contentAdapter);
						
					} 
					else 
					{
						setRefreshView(true);
						tvRefresh.setText(getResources().getString(R.string.content_missing));
					}
				}
			}
			
			if (baseModel instanceof SetAlbumModel) 
			{
				if (mProgressDialog != null) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}
				SetAlbumModel mSetAlbum = (SetAlbumModel)baseModel;
				Toast.makeText(this, mSetAlbum.getDescription(), Toast.LENGTH_LONG).show();
			}
		}

		// Reached for every reply type, so the loading overlay shown by a retry is cleared
		// whatever the outcome.
		setBufferingProgressDialog(false);

	}

	private void getContent() {
		
		// Asks for the box's tracks; a missing toneboxid extra is concatenated as the text null.
		String mUrl = "UTunesMobileAPI/utunes/utunesservices/albums?actiontype=getalbumdata&toneboxid="+getIntent().getStringExtra("toneboxid");
		restServiceClient.callService(this, mUrl, AlbumsDataPojoModel.class, "");
	}

	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.album_sub_activity_menu, menu);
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

		// Orders only after a load produced a non-empty list and its adapter; otherwise the tap is
		// consumed without effect.
		case R.id.setAlbum:
			if (contentAdapter != null) {
				if (contentListModel != null) {
					if (contentListModel.getAlbumArrayList().size() > 0) {
						if (mProgressDialog != null) {
							if (!mProgressDialog.isShowing()) {
								mProgressDialog.show();
							}
						}
					
						setAlbumApiCall();
					
					}
				}

			}
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	
	private void setAlbumApiCall()
	{
		
		SharedPreferences settings = getSharedPreferences(SplashActivity.PREFS_NAME, Context.MODE_PRIVATE);
		String phNum = settings.getString(SplashActivity.PHNUM_KEY, "");
		String uuid = settings.getString(SplashActivity.UUID_KEY, "");
		
		// The extras read here are "toneboxid" and "toneBoxCode"; keys are case-sensitive, so the
		// starting intent must use exactly these spellings.
		String parameters = "uuid="+uuid+"&msisdn="+phNum+"&actiontype=orderset&toneboxid="+getIntent().getStringExtra("toneboxid")+"&toneboxcode="+getIntent().getStringExtra("toneBoxCode");
		String mUrl = "UTunesMobileAPI/utunes/utunesservices/albumorderset?"+parameters;
		restServiceClient.callService(this, mUrl, SetAlbumModel.class, "");
		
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
