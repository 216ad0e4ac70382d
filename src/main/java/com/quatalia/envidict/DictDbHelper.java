/*
 * Runs dictionary lookups on a SQLiteDatabase handle supplied by the caller. It offers prefix
 * search over the English–Vietnamese and Vietnamese–English tables, exact-match lookup, prefix
 * search in the bqt table, and detail fetches by row id or by word. Each method copies cursor rows
 * into MojiKurasu or KanjiKurasu objects and closes the cursor. Its queries sit in try blocks that
 * print or drop exceptions, leaving an empty list or null. The detail methods read the
 * Vietnamese–English table when dictType is 1.
 */
package com.quatalia.envidict;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.net.URLDecoder;
import java.util.ArrayList;

public class DictDbHelper 
{
	
	private static final String TBL_ENVI="ENVI_TBL";
	private static final String TBL_VIEN = "VIEN_TBL";
	
	private static final String TBL_BQT = "bqt";

	public static ArrayList<MojiKurasu> search(String input, SQLiteDatabase dbLink, Context cnt,boolean isFromMainApp) 
	{
		// Stripping the upper-case Vietnamese letters changes the string only when it held one.
		// For example, "chào" becomes "CHÀO", loses À to give "CHO", no longer equals the
		// upper-case input, and sets isVnCh true, so the English–Vietnamese query is skipped.
		String inputWithoutVi = input.toUpperCase().replaceAll("[ẮẰẲẴẶĂẤẦẨẪẬÂÁÀÃẢẠĐẾỀỂỄỆÊÉÈẺẼẸÍÌỈĨỊỐỒỔỖỘÔỚỜỞỠỢƠÓÒÕỎỌỨỪỬỮỰƯÚÙỦŨỤÝỲỶỸỴ]","");
		boolean isVnCh = true;
		if(inputWithoutVi.equals(input.toUpperCase()))
			isVnCh = false;
		ArrayList<MojiKurasu> retWordList = new ArrayList<MojiKurasu>();
		try
		{			
			Cursor retCur;
			if(isVnCh==false)
			{
				// The range bounds act as a prefix match: for "app", "apple" sorts between "app"
				// and "appzzz" and is returned. At most 100 rows come from this table.
				retCur = dbLink.rawQuery("SELECT rowid as _id, word, mean as x FROM "+TBL_ENVI+" where  word >= ? and word < ?  limit 0,100;", new String[]{input, input+"zzz"});
				if(retCur.getCount()>0)
				{
		    		retCur.moveToFirst(); 
		    		do
		    		{
		    			MojiKurasu word= new MojiKurasu();
			    		
		    			word.id=retCur.getLong(retCur.getColumnIndex("_id"));
			    		
		    			word.ji = retCur.getString(retCur.getColumnIndex("word"));
			    		
			    		// The mean column is aliased to x in the query, so it is read back under
			    		// that name.
			    		word.mn = retCur.getString(retCur.getColumnIndex("x"));
			    		
			    		retWordList.add(word);
		    		}while (retCur.moveToNext());			    		
				}
				retCur.close(); 
			}
			
			//vi-en
			String query = "SELECT rowid as _id, word, mean as x FROM "+TBL_VIEN+" where (word >= ? and word < ?) or (wordx >= ? and wordx < ?) limit 0,100;";
			// This table is searched for every input, matching the input as a prefix of word
			// (upper bound ựựự) or of wordx (upper bound zzz). Up to 100 more rows follow any
			// English–Vietnamese ones, so the list can reach 200.
			retCur = dbLink.rawQuery(query, new String[]{input, input+"ựựự", input, input+"zzz"});
			
			
			if(retCur.getCount()>0)
			{
	    		retCur.moveToFirst(); 
	    		do
	    		{
	    			MojiKurasu word= new MojiKurasu();
		    		
	    			word.id=retCur.getLong(retCur.getColumnIndex("_id"));
		    		
	    			word.ji = retCur.getString(retCur.getColumnIndex("word"));
		    		
		    		word.mn = retCur.getString(retCur.getColumnIndex("x"));
		    		
		    		// type 1 marks Vietnamese–English rows; English–Vietnamese rows never have
		    		// type set here.
		    		word.type=1;
		    		
		    		retWordList.add(word);
	    		}while (retCur.moveToNext());			    		
			}
			retCur.close(); 
			
			
			
		}
		catch (Exception e) { e.printStackTrace(); }
		
		// Only when both queries returned nothing, the device is online and the call comes from
		// the main app, two placeholder entries are added holding the input and a label string.
		// Their ids, -500 and -501, match no table row.
		if(retWordList.size()<=0 && Functions.isNetworkConnected(cnt)&& isFromMainApp)
		{
			MojiKurasu word= new MojiKurasu();
    		word.id=-500;
    		word.ji = input;
    		word.mn=cnt.getString(R.string.autotran_envi_label);
    		word.type=1;    		
    		retWordList.add(word);
    		
    		MojiKurasu word1= new MojiKurasu();
    		word1.id=-501;
    		word1.ji = input;
    		word1.mn=cnt.getString(R.string.autotran_vien_label);
    		word1.type=1;
    		retWordList.add(word1);
		}
		
		return retWordList;
	}
	
	public static MojiKurasu searchEq(String input, SQLiteDatabase dbLink)
	{
		//check if input is vi char
		String inputWithoutVi = input.toUpperCase().replaceAll("[ẮẰẲẴẶĂẤẦẨẪẬÂÁÀÃẢẠĐẾỀỂỄỆÊÉÈẺẼẸÍÌỈĨỊỐỒỔỖỘÔỚỜỞỠỢƠÓÒÕỎỌỨỪỬỮỰƯÚÙỦŨỤÝỲỶỸỴ]","");
		boolean isVnCh = true;
		if(inputWithoutVi.equals(input.toUpperCase()))
			isVnCh = false;
		try
		{
			// en-vi is only tried for input without Vietnamese characters
			if(!isVnCh)
			{
				// This is an exact match and only the first row is used. An English–Vietnamese hit
				// returns at once without consulting the other table.
				Cursor retCur = dbLink.rawQuery("SELECT rowid as _id, word, content as x,mean FROM "+TBL_ENVI+" where word = ?;", new String[]{input});
				if(retCur.getCount() > 0)
				{
		    		retCur.moveToFirst();
		    		
		    		// content is a blob decoded with the platform default charset, and a null blob
		    		// gives an empty string.
		    		byte []content = retCur.getBlob(retCur.getColumnIndex("x"));
		    		
		    		String contentStr ="";				    		
		    		if(content!=null)
			    		contentStr = new String(content);	
		    		
		    		MojiKurasu word= new MojiKurasu(retCur.getLong(retCur.getColumnIndex("_id")),retCur.getString(retCur.getColumnIndex("word")),contentStr);
		    		
		    		word.mn = retCur.getString(retCur.getColumnIndex("mean"));
		    		
		    		retCur.close();		 
		    		

		    		return word;		    		
	    		}
				retCur.close();
			}
			
			Cursor retCur = dbLink.rawQuery("SELECT rowid as _id, word, content as x,mean FROM "+TBL_VIEN+" where word = ?;", new String[]{input}); //vi-en						
			
			if(retCur.getCount() > 0)
			{
	    		retCur.moveToFirst();
	    		
	    		byte []content = retCur.getBlob(retCur.getColumnIndex("x"));
	    		
	    		String contentStr ="";				    		
	    		if(content!=null)
		    		contentStr = new String(content);	
	    		
	    		MojiKurasu word= new MojiKurasu(retCur.getLong(retCur.getColumnIndex("_id")),retCur.getString(retCur.getColumnIndex("word")),contentStr,1);
	    		
	    		word.mn = retCur.getString(retCur.getColumnIndex("mean"));
	    		
	    		retCur.close();

		    	return word;
			}
			retCur.close();
		}
		catch (Exception e) { }
		return null;
	}
	
	public static ArrayList<KanjiKurasu> searchKanji(String input, SQLiteDatabase dbLink)
	{
		ArrayList<KanjiKurasu> retKanjiList = new ArrayList<KanjiKurasu>();
		try
		{
			Cursor retCur;
			// Empty input lists every bqt row. Otherwise col_1, col_2 or col_3 must start with the
			// input; for example, "ab" becomes the LIKE pattern "ab%".
			if(input.equals(""))
			{
				retCur = dbLink.rawQuery("SELECT rowid, col_1, col_2, col_3, col_4 FROM "+TBL_BQT+";", null);
			}
			else
			{
				retCur = dbLink.rawQuery("SELECT rowid, col_1, col_2, col_3, col_4 FROM "+TBL_BQT+" where col_1 like ? or col_2 like ? or col_3 like ?;", new String[]{input+"%", input+"%", input+"%"});
			}
			if(retCur.getCount()>0)
			{
	    		retCur.moveToFirst(); 
	    		do
	    		{
	    			KanjiKurasu kanji= new KanjiKurasu();
		    		kanji.id = retCur.getLong(retCur.getColumnIndex("rowid"));
	    			kanji.v1 = retCur.getString(retCur.getColumnIndex("col_1"));
		    		kanji.v2 = retCur.getString(retCur.getColumnIndex("col_2"));
		    		kanji.v3 = retCur.getString(retCur.getColumnIndex("col_3"));
		    		kanji.conTent = retCur.getString(retCur.getColumnIndex("col_4"));
		    		retKanjiList.add(kanji);
	    		}while (retCur.moveToNext());			    		
			}
			retCur.close(); 
		}
		catch (Exception e) { e.printStackTrace(); }
		
		return retKanjiList;
	}

	public static MojiKurasu getWordDetail(String id, SQLiteDatabase dbLink,int dictType)
	{
		MojiKurasu ji = null;
		try
		{
			// dictType 1 selects the Vietnamese–English table; 0 and every other value leave the
			// English–Vietnamese table.
			String tblName = TBL_ENVI;
			
			if(dictType == 1) tblName = TBL_VIEN;
			
			if(dictType == 0) tblName = TBL_ENVI;
			
			// id is placed straight into the SQL text, so it must be a numeric string for the
			// query to parse. SQLite accepts the _id alias of rowid in WHERE.
			Cursor retCur = dbLink.rawQuery("SELECT rowid as _id,* FROM "+tblName+" where _id = "+id+" limit 0,1;", null);

			// When no row is found, ji stays null and null is returned.
			if(retCur.getCount() > 0)
			{
				retCur.moveToFirst();
	    		
	    		byte []content = retCur.getBlob(retCur.getColumnIndex("content"));
	    		
	    		String contentStr ="";				    		
	    		if(content==null)
		    		contentStr = "";
	    		else
	    			contentStr = new String(content);	
	    		
	    		ji= new MojiKurasu(retCur.getLong(retCur.getColumnIndex("_id")),retCur.getString(retCur.getColumnIndex("word")),contentStr);
	    		
	    		ji.mn = retCur.getString(retCur.getColumnIndex("mean"));
	    		
	    		// Only the English–Vietnamese table is read for englishenglish, which fills mnaa.
	    		// Vietnamese–English results leave mnaa unset.
	    		if(tblName.equals(TBL_ENVI))
	    		{
	    			content = retCur.getBlob(retCur.getColumnIndex("englishenglish"));
		    		
		    		contentStr ="";				    		
		    		if(content==null)
			    		contentStr="";
		    		else
		    			contentStr = new String(content);
		    		ji.mnaa = contentStr;
	    		}	    		
			}
			retCur.close();
		}
		catch (Exception e) 
		{ 
			e.printStackTrace(); 
		}
		
		return ji;
	}
	
	public static MojiKurasu getWordDetailByWord(String word, SQLiteDatabase dbLink,int dictType)
	{
		MojiKurasu ji = null;
		try
		{
			String tblName = TBL_ENVI;
			
			if(dictType == 1) tblName = TBL_VIEN;
			
			if(dictType == 0) tblName = TBL_ENVI;
			
			// Vietnamese–English words are URL-decoded before the query, so "xin%20chao" or
			// "xin+chao" becomes "xin chao". English–Vietnamese words are used as given.
			if(tblName.equals(TBL_VIEN))
			{
				word =  URLDecoder.decode(word, "UTF-8");
			}
			
			Cursor retCur = dbLink.rawQuery("SELECT rowid as _id,* FROM "+tblName+" where word = ? limit 0,1;", new String[]{word});

			if(retCur.getCount() > 0)
			{
				retCur.moveToFirst();
	    		
	    		byte []content = retCur.getBlob(retCur.getColumnIndex("content"));
	    		
	    		String contentStr ="";				    		
	    		if(content==null)
		    		contentStr = "";
	    		else
	    			contentStr = new String(content);
	    		
	    		ji= new MojiKurasu(retCur.getLong(retCur.getColumnIndex("_id")),retCur.getString(retCur.getColumnIndex("word")),contentStr);
	    		
	    		ji.mn = retCur.getString(retCur.getColumnIndex("mean"));
	    		
	    		if(tblName.equals(TBL_ENVI))
	    		{
	    			content = retCur.getBlob(retCur.getColumnIndex("englishenglish"));
		    		
		    		contentStr ="";				    		
		    		if(content==null)
			    		contentStr="";
		    		else
		    			contentStr = new String(content);
		    		ji.mnaa = contentStr;
	    		}	    		
			}
			retCur.close();
		}
		catch (Exception e) 
		{ 
			e.printStackTrace(); 
		}
		return ji;
	}
}
