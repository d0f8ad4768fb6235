/*
 * Supplies two tab pages, the Utunes library and the albums library. Both are built once in the
 * constructor, getItem returns them for positions 0 and 1, and getPageTitle gives each a fixed
 * label.
 */
package com.nortevo.ufonerbt.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.nortevo.ufonerbt.fragments.FragmentAlbumsLibrary;
import com.nortevo.ufonerbt.fragments.FragmentAlbumsLibrary_;
import com.nortevo.ufonerbt.fragments.FragmentUtunesLibrary;
import com.nortevo.ufonerbt.fragments.FragmentUtunesLibrary_;

public class LibrariesAdapter extends FragmentStatePagerAdapter {
    final int PAGE_COUNT = 2;
    private static final int TAB_INDEX_ONE = 0;

    private static final int TAB_INDEX_TWO = 1;

    Context mContext=null;
    private FragmentUtunesLibrary fragmentUtunes;
    private FragmentAlbumsLibrary fragmentAlbums;

    /**
     * One instance of each generated fragment subclass is made here and reused for every getItem
     * call on its position.
     */
    public LibrariesAdapter(Context context, FragmentManager mgr) {
        super(mgr);
        this.fragmentUtunes = new FragmentUtunesLibrary_();
        this.fragmentAlbums = new FragmentAlbumsLibrary_();
        mContext=context;
    }

    @Override
    public int getCount() {
        return (PAGE_COUNT);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case TAB_INDEX_ONE:
                fragment = fragmentUtunes;
                break;
            case TAB_INDEX_TWO:
                fragment = fragmentAlbums;
                break;
            default:
                throw new IllegalStateException("No fragment at position " + position);
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String tabLabel = null;
        switch (position) {
            case TAB_INDEX_ONE:
                tabLabel = "UtunesLibrary";
                break;
            case TAB_INDEX_TWO:
                tabLabel = "AlbumsLibrary";
                break;
            default:
                break;
        }
        return tabLabel;
    }
}
