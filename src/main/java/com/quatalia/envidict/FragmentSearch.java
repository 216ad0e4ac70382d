/*
 * Shows dictionary word results for tab type 0. doOnSearch sends non-blank keywords and tabType to
 * the SearchSrv service, while blank input re-renders the fragment's own list instead. renderData
 * rebuilds the RowAdapter from the list it is given. Tapping a row opens JiNoSetsume with the
 * entry's id, dictionary type and tab type, shows an interstitial ad and hides the soft keyboard.
 */
package com.quatalia.envidict;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quatalia.envidict.services.SearchSrv;

import java.util.ArrayList;

public class FragmentSearch extends Fragment  
{
	ListView lv;

	ViewGroup mView;
	
	public int tabType = 0;
	
	public String keyword = "";
	
	ArrayList<MojiKurasu> wordList = new  ArrayList<MojiKurasu> ();
	
	ArrayList<KanjiKurasu> kanjiList = new  ArrayList<KanjiKurasu> ();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		mView = (ViewGroup) inflater.inflate(R.layout.fragment_main, container, false);
		
		lv = (ListView)mView.findViewById(R.id.lv_dic);  
	    
		// An adapter over the initial empty list is bound at once, so the list view has an adapter
		// before any result arrives.
		adapter= new RowAdapter(wordList,getActivity());
		
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,int position, long rowId) 
			{
				if(tabType == 0)
				{
					RowAdapter.MyViewHolder holder=(RowAdapter.MyViewHolder)itemView.getTag();
					 Intent actJi = new Intent(getActivity(),JiNoSetsume.class);
					 actJi.putExtra("_id", String.valueOf(holder.id));
					 // Ids -500 and -501 are the placeholder entries that DictDbHelper.search adds
					 // when nothing matches. They have no table row, so the displayed word also
					 // goes along as _word.
					 if(holder.id.equals("-500") || holder.id.equals("-501"))
					 {
						 actJi.putExtra("_word",String.valueOf(holder.word.getText())); 
					 }
					 actJi.putExtra("tabType", String.valueOf(tabType));
					 actJi.putExtra("dictType", holder.typeDict);
					 startActivity(actJi);
					 ((ActivityMaster)getActivity()).showInterstitialAds();
				}
				// The keyboard is hidden on every tap, whatever the tab type, and any failure here
				// is ignored.
				try 
				{
					View view = getActivity().getCurrentFocus();
					if (view != null) {
					    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}
				}
				catch (Exception e) {
				}
			}
		});
		
		return mView;
	}

	public void doOnSearch(String in)
	{
		try
		{
			// Blank input such as "   " skips the service and re-renders with the fragment's
			// wordList field.
			if(in.trim().equals(""))
			{
				renderData(tabType,wordList,kanjiList);
				return;
			}
		}
		catch(Exception ex)
		{
			
		}
		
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
		this.tabType = type;
		
		// Nonzero types only record tabType and leave the current adapter in place.
		if(tabType ==0)
		{
			adapter= new RowAdapter(wordList,getActivity());
			lv.setAdapter(adapter);
		}
		
	}
	
	RowAdapter adapter;
	
	RowKanjiAdapter adapterKanji;
}
