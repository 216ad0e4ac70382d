/*
 * Binds KanjiKurasu entries to irrverbrow rows, filling four text views with v1, v2, v3 and a
 * meaning line. Row views are reused through a view holder kept in each view's tag.
 */
package com.quatalia.envidict;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class RowKanjiAdapter extends BaseAdapter {

	private ArrayList<KanjiKurasu> mWordList;
	private Context context;
	private SearchView etInput;

	public class MyViewHolder {
		TextView kanjiWord, hanword, v3, description;
		String id;
	}

	public RowKanjiAdapter(ArrayList<KanjiKurasu> kanjiList, Context cntx,
			SearchView txvInputIn) {
		mWordList = kanjiList;
		context = cntx;
		this.etInput = txvInputIn;
	}

	@Override
	public int getCount() {
		int l = 0;
		// size() on a null list throws; the catch reports zero rows.
		try {
			l = mWordList.size();
		} catch (Exception err) {

		}
		return l;
	}

	@Override
	public Object getItem(int position) {
		Object o = null;
		try {
			// Yields null for a null list or an out-of-range position.
			o = mWordList.get(position);
		} catch (Exception err) {

		}
		return o;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder holder = new MyViewHolder();
		// Only a new row is inflated and searched for its views; a recycled row reuses the holder
		// from its tag, and the fresh holder built above is discarded.
		if (convertView == null) {

			convertView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.irrverbrow, parent, false);
			holder.kanjiWord = (TextView) convertView
					.findViewById(R.id.kanjiWord);
			holder.hanword = (TextView) convertView.findViewById(R.id.hanword);
			holder.v3 = (TextView) convertView.findViewById(R.id.v3);
			holder.description = (TextView) convertView
					.findViewById(R.id.description);

			convertView.setTag(holder);
		} else
			holder = (MyViewHolder) convertView.getTag();

		KanjiKurasu c = mWordList.get(position);
		holder.kanjiWord.setText(c.v1);
		holder.hanword.setText(c.v2);
		holder.v3.setText(c.v3);
		// The meaning is prefixed with the R.string.nghia label.
		holder.description.setText(context.getString(R.string.nghia) + c.conTent);
		holder.id = String.valueOf(c.id);
		return convertView;
	}
}
