/*
 * Shows the about-us screen: inflates its layout, makes the layout's Toolbar the support action
 * bar with an up arrow, and writes the about_us string into the toolbar's own title TextView.
 */
package com.nortevo.ufonerbt;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

public class AboutUsActivity extends ActionBarActivity{
	
private Toolbar mToolBar;
private TextView mTitle;
private TextView aboutUs;
private static final String TAG = "AboutUsActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		
		mToolBar = (Toolbar) findViewById(R.id.toolbar);
		mTitle = (TextView) mToolBar.findViewById(R.id.toolbar_title);
		aboutUs = (TextView) findViewById(R.id.about_us_tv);
		
		if (mToolBar != null) {
			
			setSupportActionBar(mToolBar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		}
		mTitle.setText(getResources().getString(
				R.string.about_us));
		// XOR flips DISPLAY_SHOW_TITLE, so a built-in title that was showing is turned off and
		// only the custom toolbar_title text appears.
		getSupportActionBar().setDisplayOptions(
				getSupportActionBar().getDisplayOptions() ^ ActionBar.DISPLAY_SHOW_TITLE);
		
		
	}

}
