/*
 * Binds MojiKurasu entries to favoriterow rows with a delete button. The type flag chosen at
 * construction decides which table of favarite.db a delete touches: 0 for fvrt, any other value
 * for his. A click deletes the row's id from the database, drops the entry from the list at the
 * bound position and refreshes the list.
 */
package com.quatalia.envidict;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

public class RowFavoriteAdapter extends BaseAdapter {

	private ArrayList<MojiKurasu> mWordList;
	private Context context;
	int type = 0;

	public class MyViewHolder {
		TextView word, containshort;
		ImageButton bt_deleteword;
		String id;
		int typeDict;
	}

	public RowFavoriteAdapter(ArrayList<MojiKurasu> wordList, Context cntx,
			int typeView) {
		mWordList = wordList;
		context = cntx;
		this.type = typeView;
	}

	@Override
	public int getCount() {
		int l = 0;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyViewHolder holder = new MyViewHolder();
		if (convertView == null) {

			convertView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.favoriterow, parent, false);
			holder.word = (TextView) convertView.findViewById(R.id.word);
			holder.containshort = (TextView) convertView
					.findViewById(R.id.description);
			holder.bt_deleteword = (ImageButton) convertView
					.findViewById(R.id.bt_deleteword);
			convertView.setTag(holder);
		} else
			holder = (MyViewHolder) convertView.getTag();

		// Kiểm tra
		MojiKurasu c = mWordList.get(position);
		// The word is shown in lower case; the stored entry is left unchanged.
		holder.word.setText(c.ji.toLowerCase());
		holder.containshort.setText(context.getString(R.string.nghia) + c.jiNoSetsume);
		holder.id = String.valueOf(c.id);
		holder.typeDict = c.type;
		// The button carries the entry id in its tag, which the click handler reads to build the
		// delete statement.
		holder.bt_deleteword.setTag(c.id);
		// A new listener replaces the old one on each bind, so a recycled button always captures
		// the position of the row it currently shows.
		holder.bt_deleteword.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String QUERY;
							// Opens favarite.db under Constant.APP_FOLDER on each click, creating
							// it if absent, and closes it after the delete.
							SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
									Constant.APP_FOLDER + "favarite.db", null);
							if (type == 0)
								QUERY = "DELETE FROM fvrt where id ='"
										+ v.getTag().toString() + "';";
							else
								QUERY = "DELETE FROM his where id ='"
										+ v.getTag().toString() + "';";
							db.execSQL(QUERY);
							db.close();
							// Removing by position shifts later entries down by one;
							// notifyDataSetChanged rebinds the visible rows so their listeners
							// pick up the new positions.
							mWordList.remove(position);
							notifyDataSetChanged();
						}
					});

					return convertView;
	}
}
