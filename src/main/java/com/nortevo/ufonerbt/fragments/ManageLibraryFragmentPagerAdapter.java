/*
 * Supplies the two tabs of the library screen, the tone library and the albums library. Both
 * fragments are created once in the constructor, returned by position, and given fixed English
 * titles.
 */
package com.nortevo.ufonerbt.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class ManageLibraryFragmentPagerAdapter extends FragmentStatePagerAdapter {

    Context mContext = null;
    private FragmentUtunesLibrary fragmentUtunesLibrary;
    private FragmentAlbumsLibrary fragmentAlbumsLibrary;
    private static final int TAB_INDEX_ONE = 0;
    private static final int TAB_INDEX_TWO = 1;

    final int PAGE_COUNT = 2;


    public ManageLibraryFragmentPagerAdapter(Context context, FragmentManager mgr) {
        super(mgr);
        // The generated underscore subclasses are created so that AndroidAnnotations injection and
        // the UI-thread methods work; every getItem call returns these same instances.
        fragmentUtunesLibrary = new FragmentUtunesLibrary_();
        fragmentAlbumsLibrary = new FragmentAlbumsLibrary_();
        mContext = context;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case TAB_INDEX_ONE:
                return fragmentUtunesLibrary;
            case TAB_INDEX_TWO:
                return fragmentAlbumsLibrary;
            default:
                // Only positions 0 and 1 exist, matching PAGE_COUNT.
                throw new IllegalStateException("No fragment at position " + position);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String tabLabel = null;
        switch (position) {
            case TAB_INDEX_ONE:
                tabLabel = "Utunes Library";
                break;
            case TAB_INDEX_TWO:
                tabLabel = "Albums Library";
                break;

        }
        // Null for any position outside the two tabs.
        return tabLabel;
    }
}
