/*
 * Shows KanjiKurasu results when its tab type is non-zero. doOnSearch does not query directly: it
 * passes the keyword and current tabType to the SearchSrv service. renderData takes the results,
 * stores the tab type and, if it is non-zero, binds the kanji list through a RowKanjiAdapter tied
 * to ActivityMaster's search view. The word list it receives is not displayed.
 */
package com.quatalia.envidict;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quatalia.envidict.services.SearchSrv;

import java.util.ArrayList;

public class FragmentIrrVerb extends Fragment  
{
	ListView lv;

	ViewGroup mView;
	
	public int tabType = 0;
	
	public String keyword = "";
	
	ArrayList<MojiKurasu> wordList = new  ArrayList<MojiKurasu> ();
	ArrayList<KanjiKurasu> kanjiList = new  ArrayList<KanjiKurasu> ();

	@Override
	public void onAttach(Activity activity) 
	{
		Log.v("onattach","kkkkk");
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		mView = (ViewGroup) inflater.inflate(R.layout.fragment_irregularverb, container, false);
		
		lv = (ListView)mView.findViewById(R.id.lv_dic);  
	    
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,int position, long rowId) 
			{
				// Taps do anything only once tabType is non-zero, which happens through
				// renderData. Under the initial 0 they are ignored.
				if(tabType != 0)
				{
					RowKanjiAdapter.MyViewHolder holder=(RowKanjiAdapter.MyViewHolder)itemView.getTag();				
					
					 Intent actJi = new  Intent(getActivity(),JiNoSetsume.class);
					 
					 actJi.putExtra("word", holder.kanjiWord.getText().toString());
					 
					 // The detail screen receives the shown text as word, tabType -1 and the row
					 // id.
					 actJi.putExtra("tabType", "-1");
					 
					 actJi.putExtra("_id", String.valueOf(holder.id));
					 
					 startActivity(actJi);
				}				
			}
		});

		return mView;
	}
	
	public void doOnSearch(String in)
	{
		try                                                                          
	    {
    		Intent intent = new Intent(getActivity(), SearchSrv.class);
    		Bundle bundle = new Bundle();
	        bundle.putInt("tabType", tabType);
	        bundle.putString("keyWord", in);
	        intent.putExtras(bundle);
	        getActivity().startService(intent);		        		
	    }
	    catch (Exception e)
	    {
	    	e.printStackTrace();
	    }
	}		
	
	public void renderData(int type,ArrayList<MojiKurasu> wordList,ArrayList<KanjiKurasu> kanjiList)
	{	
		// Requires onCreateView to have run, since lv is used, and requires the host activity to
		// be an ActivityMaster for the cast.
		tabType = type;
		
		if(tabType!=0)
		{
			adapterKanji = new RowKanjiAdapter(kanjiList,getActivity(),((ActivityMaster)getActivity()).searchView);
			lv.setAdapter(adapterKanji);
		}
	}
	
	RowAdapter adapter;
	
	RowKanjiAdapter adapterKanji;
}
