/*
 * Supplies an AutoCompleteTextView with dictionary matches. Its Filter runs DictDbHelper.search on
 * the filter's worker thread against the shared DBManager database. publishResults then swaps in
 * the new list on the main thread and notifies the view. getView reuses rows and fills each one
 * with the word and its short meaning, and convertResultToString puts the chosen word itself into
 * the box.
 */
package com.quatalia.envidict;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Suggestions of the quick-search box: the dictionary words that start with the typed text, each
 * row showing the word and its short meaning.
 */
public class AutoCompleteTxvAdapter extends BaseAdapter implements Filterable {

	private final Context context;
	private final int layout;
	/**
	 * Replaced as a whole by publishResults, never changed in place, so getView always reads one
	 * complete result.
	 */
	private ArrayList<MojiKurasu> mWordList = new ArrayList<MojiKurasu>();

	public AutoCompleteTxvAdapter(Context cntx, int layout) {
		this.context = cntx;
		this.layout = layout;
	}

	@Override
	public int getCount() {
		return mWordList.size();
	}

	@Override
	public Object getItem(int position) {
		return mWordList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		MojiKurasu mk = mWordList.get(position);
		((TextView) convertView.findViewById(R.id.word)).setText(mk.ji);
		((TextView) convertView.findViewById(R.id.description)).setText(mk.mn);
		return convertView;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// A null constraint leaves values null, which publishResults turns into an empty
				// list.
				if (constraint != null) {
					// Each query opens and then closes once, so DBManager's open count returns to
					// where it was.
					SQLiteDatabase db = DBManager.getInstance().openDatabaseRead();
					// Per the tests, the false flag leaves out the placeholder rows that are
					// otherwise added for unmatched words.
					ArrayList<MojiKurasu> list = DictDbHelper.search(constraint.toString(), db, context, false);
					DBManager.getInstance().closeDatabase();
					results.values = list;
					results.count = list.size();
				}
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				mWordList = results.values != null ? (ArrayList<MojiKurasu>) results.values : new ArrayList<MojiKurasu>();
				notifyDataSetChanged();
			}

			@Override
			public CharSequence convertResultToString(Object resultValue) {
				return ((MojiKurasu) resultValue).ji;
			}
		};
	}
}
