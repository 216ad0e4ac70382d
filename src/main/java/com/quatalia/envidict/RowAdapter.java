/*
 * Binds a list of MojiKurasu entries to kararow rows, showing ji and a formatted mn line. Rows are
 * recycled through a view holder stored as the view's tag, so getView resets every color it may
 * change.
 */
package com.quatalia.envidict;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class RowAdapter extends BaseAdapter {

	private ArrayList<MojiKurasu> mWordList;
	private Context context;

	public class MyViewHolder {
		TextView word, containshort;
		String id;
		int typeDict;
	
	}

	public RowAdapter(ArrayList<MojiKurasu> wordList, Context cntx) {
		mWordList = wordList;
		context = cntx;
	}

	@Override
	public int getCount() {
		// A null list makes size() throw; the catch turns that into zero rows.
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
			// Returns null instead of throwing when the list is null or the position is out of
			// range.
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
		if (convertView == null) {

			convertView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.kararow, parent, false);
			holder.word = (TextView) convertView
					.findViewById(R.id.listrow_ji);
			holder.containshort = (TextView) convertView
					.findViewById(R.id.listrow_jinokaisetsu);
			convertView.setTag(holder);
		} else
			holder = (MyViewHolder) convertView.getTag();
		// Recycled rows may still carry the pink set for ids -500 and -501, so black is restored
		// before each bind.
		holder.containshort.setTextColor(Color.parseColor("#000000"));
		// Kiểm tra
		MojiKurasu mk = mWordList.get(position);
		holder.word.setText(mk.ji);
		holder.containshort.setText(formatSubline(mk.mn));
		holder.id = String.valueOf(mk.id);
		holder.typeDict = mk.type;
		if (mk.id == -500 || mk.id == -501)
			holder.containshort
					.setTextColor(Color.parseColor("#E8519F"));
		if(holder.typeDict==1){
			holder.word.setTextColor(context.getResources().getColor(R.color.vijacolor));
		}else {
			holder.word.setTextColor(context.getResources().getColor(R.color.nomarlcolor));
		}
		return convertView;
	}

	// A meaning starting with "@" refers to another word
	private String formatSubline(String mn) {
		if(mn==null) mn="";
		// Only a leading @ counts, and then every @ in the string is removed and the rest is
		// formatted into R.string.sameto. So "@run" becomes sameto with "run", while "run@" stays
		// unchanged; a null becomes an empty line.
		int ajpos=mn.indexOf("@");
		if(ajpos==0){
			mn=context.getString(R.string.sameto,mn.replace("@",""));
		}
		return mn;
	}
}
