/*
 * Feeds a view pager with pages from a caller-supplied fragment list and titles each page from
 * five tab label resources, which are read once in the constructor.
 */
package com.quatalia.envidict;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentAdapter extends FragmentPagerAdapter 
{
	private final String[] TITLES;
	
	
    private List<Fragment> fragments;

    public FragmentAdapter(FragmentManager fm,List<Fragment> fragments,Context cntx)
    {
    	super(fm);
        this.fragments = fragments;
        TITLES = new String[] {cntx.getString(R.string.tab_dictionary), cntx.getString(R.string.tab_phrasetrans),cntx.getString(R.string.tab_kanji),cntx.getString(R.string.tab_bqt),cntx.getString(R.string.tab_hta)};
    }
    
    @Override
    public Fragment getItem(int position) 
    {
        return fragments.get(position);
    }

    @Override
    public int getCount()
    {
        return fragments.size();
    }
    
    @Override
    public CharSequence getPageTitle(int position) 
    {
        // Titles exist only for positions 0 to 4, so the fragment list must hold at most five
        // pages.
        return TITLES[position ];
    }
}
