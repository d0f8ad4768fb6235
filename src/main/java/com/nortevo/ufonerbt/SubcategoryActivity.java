/*
 * Shows the subcategories of one Category in a grid and opens the content screen for the one the
 * user taps. onCreate reads the Category from the launching intent, installs the toolbar as the
 * action bar, and binds the Category's subcategory list to the grid through a SubcategoryAdapter.
 * A grid tap passes that subcategory's ID and name to ContentActivity_. The options menu adds a
 * search action, and the up button closes this screen.
 */
package com.nortevo.ufonerbt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.raltaren.superlistview.SuperListview;
import com.nortevo.ufonerbt.adapters.SubcategoryAdapter;
import com.nortevo.ufonerbt.restclient.Category;
import com.nortevo.ufonerbt.restclient.SubCategory;

import java.util.ArrayList;

import org.androidannotations.annotations.EActivity;

@EActivity
public class SubcategoryActivity extends ActionBarActivity {
    private static final String TAG = "SubcategoryActivity";
    private Category category;
    private ArrayList<SubCategory> subCategories;
    private SubcategoryAdapter subcategoryAdapter;
    private TextView mTitle;
    private Toolbar mToolBar;
    private SuperListview mListView;
    private GridView mGridView;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subcategory);

        mToolBar = (Toolbar)findViewById(R.id.toolbar);
        mGridView = (GridView)findViewById(R.id.gridView);
        mTitle = (TextView) mToolBar.findViewById(R.id.toolbar_title);
        // The launching intent must carry a Serializable Category under the key "sub_categories";
        // with no extras, getExtras() returns null and onCreate stops here.
        category = (Category) getIntent().getExtras().getSerializable("sub_categories");

        if (mToolBar != null) {

            setSupportActionBar(mToolBar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The listener reads subCategories, which is assigned further down; taps only arrive after
        // onCreate returns, and position indexes the same list the adapter shows.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i  = new Intent(SubcategoryActivity.this, ContentActivity_.class);
                i.putExtra("category_id", subCategories.get(position).getCatID() );
                i.putExtra("category_title", subCategories.get(position).getName() );
                startActivity(i);
            }
        });


        mTitle.setText(getResources().getString(R.string.subcategory_activity_title));

        subCategories = category.getSubcategories();

        subcategoryAdapter = new SubcategoryAdapter(this, R.layout.row_subcategory,subCategories,category);

        mGridView.setAdapter(subcategoryAdapter);
        // XOR flips the show-title bit of the current options: when the title is shown it becomes
        // hidden, leaving toolbar_title as the only heading. A second call would show it again.
        getSupportActionBar().setDisplayOptions(getSupportActionBar().getDisplayOptions() ^ ActionBar.DISPLAY_SHOW_TITLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean returnVal = true;
        // Returns true for the up and search items handled here; any other item returns the
        // superclass result.
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent i = new Intent(this, MainActivity_.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Up is handled by finishing this activity, which returns to the screen below it
                // in the back stack.
                finish();
                break;
            case R.id.action_search:
                Intent searchIntent = new Intent(this, SearchActivity_.class);
                startActivity(searchIntent);
                break;
            default:
                returnVal = super.onOptionsItemSelected(item);
                break;
        }
        return returnVal;
    }
}
