/*
 * Shares one SQLiteDatabase handle through a reference count. The first open call opens envi03.db
 * on external storage, later calls hand back the same handle, and the close that brings the count
 * to zero closes it. initDbManager must run before getInstance, which otherwise throws.
 */
package com.quatalia.envidict;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.util.concurrent.atomic.AtomicInteger;

public class DBManager 
{

	/**
	 * Each open call must be matched by one closeDatabase call. For example, open, open, close
	 * leaves 1 and the handle stays open, and a second close reaches 0 and closes it.
	 */
	private AtomicInteger mOpenCounter = new AtomicInteger();

	public static DBManager instance;

	public static SQLiteDatabase mDatabase;	
	

	public static synchronized void initDbManager() 
	{
	      if (instance == null) 
	      {
	         instance = new DBManager();
	      }
	 }
	
	public static synchronized DBManager getInstance() 
	{
	      if (instance == null) 
	      {
	         throw new IllegalStateException(DBManager.class.getSimpleName() +
	                 " is not initialized, call initDbManager(..) method first1.");
	      }
	      return instance;
	 }

	public synchronized SQLiteDatabase openDatabase() 
	{        
	    if(mOpenCounter.incrementAndGet() == 1) 
	    {            
	        // Opening new database
	    	mDatabase = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory().toString() + "/.android.sync.dct/tmp/envi03.db", null, SQLiteDatabase.OPEN_READWRITE);
	    }
	    return mDatabase;
	}
	
	public synchronized SQLiteDatabase openDatabaseRead() 
	{        
	    // Read-only mode applies only when this is the first open. If a read-write handle is
	    // already open, that same handle is returned.
	    if(mOpenCounter.incrementAndGet() == 1) 
	    {            
	        // Opening new database
	    	mDatabase = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory().toString() + "/.android.sync.dct/tmp/envi03.db", null, SQLiteDatabase.OPEN_READONLY);
	    }
	    return mDatabase;
	}

	public synchronized void closeDatabase() 
	{        
	    if(mOpenCounter.decrementAndGet() == 0) 
	    {
	    	try { mDatabase.close();}
			catch(Exception ex){ex.printStackTrace();}
	    }
	}
}
