/*
 * Shows the saved favourites. On view creation, loadList opens favarite.db in the app folder,
 * creates the fvrt table if needed, reads every row newest first and binds them to the list view.
 * Tapping a row opens JiNoSetsume for that entry's id and dictionary type.
 */
package com.quatalia.envidict;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

public class FragmentFavoriteList extends Fragment
{
	ListView lv;
	ArrayList<MojiKurasu> wordList = new  ArrayList<MojiKurasu> ();

	View mView = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		mView = inflater.inflate(R.layout.fragment_favorite, container, false);
		
		lv = (ListView)mView.findViewById(R.id.lv_dic);  
	    
		loadList();
		
		return mView;
	}
	
	RowFavoriteAdapter adapter;
	public void loadList()
	{
		SQLiteDatabase db = null;
		try
		{
			wordList = new  ArrayList<MojiKurasu> ();
			db = SQLiteDatabase.openOrCreateDatabase(Constant.APP_FOLDER+"favarite.db", null);
			// indx orders entries by time and id is the primary key, so each id is stored once.
			db.execSQL("CREATE TABLE IF NOT EXISTS fvrt(indx DATETIME, id VARCHAR PRIMARY KEY, word VARCHAR, type INTEGER, content TEXT);");
			Cursor retCur = db.rawQuery("SELECT * FROM fvrt order by indx desc;",null);
			if(retCur.getCount()>0)
			{
	    		retCur.moveToFirst(); 
	    		do
	    		{
	    			MojiKurasu word= new MojiKurasu(retCur.getLong(retCur.getColumnIndex("id")),retCur.getString(retCur.getColumnIndex("word")),retCur.getString(retCur.getColumnIndex("content")),retCur.getInt(retCur.getColumnIndex("type")));
		    		wordList.add(word);
	    		}while (retCur.moveToNext());
	    		
	    		// Once 10000 or more rows exist, the rows with the smallest indx are deleted. They
	    		// have already been added to this load's list, so they still show until the next
	    		// load.
	    		if(retCur.getCount()>=10000)
	    		{
	    			retCur.close();
	    			db.execSQL("DELETE FROM fvrt where indx = (select min(indx) from fvrt); ");
	    		}
	    		
			}
			retCur.close();
			
			adapter=new RowFavoriteAdapter(wordList,getActivity(),0);
			
			db.close();
				
			lv.setAdapter(adapter);

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,int position, long rowId) 
				{
					RowFavoriteAdapter.MyViewHolder holder=(RowFavoriteAdapter.MyViewHolder)itemView.getTag();
					 Intent actJi = new Intent(getActivity(),JiNoSetsume.class);
					 // The row's id and dictionary type come from the view holder stored as the
					 // row view's tag.
					 actJi.putExtra("_id", String.valueOf(holder.id));
					 actJi.putExtra("tabType", "0");
					 actJi.putExtra("dictType", holder.typeDict);
					 startActivity(actJi);		
				}
			});
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			// The handle is closed here too, so a failure partway through does not leave it open.
			if (db != null && db.isOpen()) db.close();
		}
	}
}
