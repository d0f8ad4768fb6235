/*
 * Home screen whose single ViewPager shows either the home tabs or the library tabs, with a
 * settings fragment able to take the pager's place. The options menu switches between these views.
 * showPages is the only way back to a pager, and it first removes any settings fragment, so
 * settings and pager never show together. The toolbar carries its own title view, so the action
 * bar's built-in title is switched off.
 */
package com.nortevo.ufonerbt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.nortevo.ufonerbt.Utils.ProjectUtilsStatic;
import com.nortevo.ufonerbt.adapters.HomeFragmentPagerAdapter;
import com.nortevo.ufonerbt.adapters.LibrariesAdapter;
import com.nortevo.ufonerbt.fragments.SettingsFragment_;

import org.androidannotations.annotations.EActivity;

/**
 * Home screen: the six home tabs, and from the menu the library tabs, the settings, search and
 * logout.
 */
@EActivity
public class MainActivity extends ActionBarActivity {

	private Toolbar mToolBar;
	private TextView mTitle;
	private ViewPager mPager;
	/**
	 * Non-null only while the settings fragment sits in main_container; showPages uses it to know
	 * what to remove.
	 */
	private Fragment settingsFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mToolBar = (Toolbar) findViewById(R.id.toolbar);
		mTitle = (TextView) mToolBar.findViewById(R.id.toolbar_title);
		mPager = (ViewPager) findViewById(R.id.pager);
		setSupportActionBar(mToolBar);
		mTitle.setText(R.string.app_name);
		// XOR flips the DISPLAY_SHOW_TITLE bit, so the built-in title is hidden only when the
		// current options had it on, leaving the toolbar_title text on its own.
		getSupportActionBar().setDisplayOptions(
				getSupportActionBar().getDisplayOptions()
						^ ActionBar.DISPLAY_SHOW_TITLE);

		// The home tabs are the first pages shown.
		showPages(new HomeFragmentPagerAdapter(this, getSupportFragmentManager()));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_search:
			startActivity(new Intent(this, SearchActivity_.class));
			return true;
		case R.id.action_library:
			// Swaps the adapter on the same pager, so the library pages take the place of the home
			// tab pages.
			showPages(new LibrariesAdapter(this, getSupportFragmentManager()));
			return true;
		case R.id.action_settings:
			// A new fragment each time; replace clears whatever main_container held. The pager is
			// only hidden, not removed, so showPages can bring it back.
			settingsFragment = new SettingsFragment_();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.main_container, settingsFragment).commit();
			mPager.setVisibility(View.GONE);
			return true;
		case R.id.action_home:
			showPages(new HomeFragmentPagerAdapter(this, getSupportFragmentManager()));
			return true;
		case R.id.action_logout:
			ProjectUtilsStatic.ShowLogoutDialog(this);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Shows the pages of the adapter in place of the settings.
	 */
	private void showPages(PagerAdapter adapter) {
		if (settingsFragment != null) {
			getSupportFragmentManager().beginTransaction().remove(settingsFragment).commit();
			settingsFragment = null;
		}
		// A new adapter drops the pages of the previous one. Visibility is restored because
		// settings may have hidden the pager.
		mPager.setAdapter(adapter);
		mPager.setVisibility(View.VISIBLE);
	}
}
