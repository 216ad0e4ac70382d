/*
 * Lists the learning pages under the titles in R.array.learn_pages, and on a tap opens ShowHtml
 * with that page's key in the "T" extra.
 */
package com.quatalia.envidict;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Learning tab: four pages, each opened in ShowHtml by its key.
 */
public class FragmentLearn extends ListFragment {

	/**
	 * The tapped position indexes this array directly, so the titles array must list its pages in
	 * this same order and hold at most four entries.
	 */
	private static final String[] PAGES = {"thi", "hatsuon", "esed", "trongam"};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.learn_pages)));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent page = new Intent(getActivity(), ShowHtml.class);
		page.putExtra("T", PAGES[position]);
		startActivity(page);
	}
}
