/*
 * Supplies six tab pages to a ViewPager. The constructor builds one instance of each generated
 * fragment subclass, getItem maps a position to its instance and getPageTitle maps the same
 * position to a fixed label. The TAB_INDEX constants tie both switches together, so a page and its
 * title match only while both use the same constant for each case. PAGE_COUNT must equal the
 * number of cases, or getItem throws for the last position.
 */
package com.nortevo.ufonerbt.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.nortevo.ufonerbt.fragments.FragmentAlbums;
import com.nortevo.ufonerbt.fragments.FragmentAlbums_;
import com.nortevo.ufonerbt.fragments.FragmentCategory;
import com.nortevo.ufonerbt.fragments.FragmentCategory_;
import com.nortevo.ufonerbt.fragments.FragmentHottest;
import com.nortevo.ufonerbt.fragments.FragmentHottest_;
import com.nortevo.ufonerbt.fragments.FragmentLatest;
import com.nortevo.ufonerbt.fragments.FragmentLatest_;
import com.nortevo.ufonerbt.fragments.FragmentRecommended;
import com.nortevo.ufonerbt.fragments.FragmentRecommended_;
import com.nortevo.ufonerbt.fragments.FragmentWeekly;
import com.nortevo.ufonerbt.fragments.FragmentWeekly_;

public class HomeFragmentPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * The pager asks for positions 0 to PAGE_COUNT-1, and each must have a case in getItem.
     */
    final int PAGE_COUNT = 6;
    private static final int TAB_INDEX_ONE = 0;

    private static final int TAB_INDEX_TWO = 1;
    private static final int TAB_INDEX_THREE = 2;

    private static final int TAB_INDEX_FOUR = 3;
    private static final int TAB_INDEX_FIVE = 4;
    private static final int TAB_INDEX_SIX = 5;

    Context mContext=null;
    private FragmentCategory fragmentCategory;
    private FragmentLatest fragmentLatest;
    private FragmentHottest fragmentHottest;
    private FragmentWeekly fragmentWeekly;
    private FragmentRecommended fragmentRecommended;
    private FragmentAlbums fragmentAlbums;

    /**
     * The fragments are the underscore subclasses, created once here, and getItem hands back these
     * same objects rather than creating new ones per call.
     */
    public HomeFragmentPagerAdapter(Context context, FragmentManager mgr) {
        super(mgr);
        this.fragmentCategory = new FragmentCategory_();
        this.fragmentLatest = new FragmentLatest_();
        this.fragmentHottest = new FragmentHottest_();
        this.fragmentWeekly = new FragmentWeekly_();
        this.fragmentRecommended = new FragmentRecommended_();
        this.fragmentAlbums = new FragmentAlbums_();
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
                fragment = fragmentCategory;
                break;
            case TAB_INDEX_TWO:
                fragment = fragmentLatest;
                break;
            case TAB_INDEX_THREE:
                fragment = fragmentHottest;
                break;

            case TAB_INDEX_FOUR:
                fragment = fragmentWeekly;
                break;

            case TAB_INDEX_FIVE:
                fragment = fragmentRecommended;
                break;
            case TAB_INDEX_SIX:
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
                tabLabel = "Explore";
                break;
            case TAB_INDEX_TWO:
                tabLabel = "Latest";
                break;
            case TAB_INDEX_THREE:
                tabLabel = "Hottest";
                break;

            case TAB_INDEX_FOUR:
                tabLabel = "Weekly";
                break;

            case TAB_INDEX_FIVE:
                tabLabel = "Recommended";
                break;

            case TAB_INDEX_SIX:
                tabLabel = "Albums";
                break;
        }
        return tabLabel;
    }
}
