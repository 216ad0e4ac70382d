/*
 * Supplies the five pages of a fragment pager: each position maps to a newly created fragment and
 * to a tab title, with all titles read from string resources once in the constructor.
 */
package com.quatalia.envidict;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class PagerMainAdapter extends FragmentPagerAdapter{
    private final String[] TITLES;

    public PagerMainAdapter(FragmentManager fm,Context cntx) {
        super(fm);
        TITLES=new String[]{cntx.getString(R.string.tab_dictionary),cntx.getString(R.string.tab_phrasetrans),
                        cntx.getString(R.string.tab_kanji),cntx.getString(R.string.tab_bqt),cntx.getString(R.string.tab_hta)};
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment=null;
        // Positions outside 0 to 4 leave fragment null; getCount keeps the pager within that
        // range.
        switch (position){
            case 0: fragment = new FragmentSearch(); break;
            case 1: fragment = new FragmentTranslation(); break;
            case 2: fragment = new FragmentFavoriteList(); break;
            case 3:  fragment = new FragmentIrrVerb(); break;
            case 4: fragment = new FragmentLearn(); break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 5;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are looked up by the same position as getItem, so the array order must match the
        // switch.
        return TITLES[position];
    }
}
