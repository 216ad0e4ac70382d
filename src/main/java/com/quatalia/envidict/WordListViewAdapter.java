package com.quatalia.envidict;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.File;

/**
 * The application: prepares APP_FOLDER, the shared DBManager and the dictionary copy before any
 * activity or service opens them, and keeps the clipboard watcher and the analytics Tracker.
 */
public class WordListViewAdapter extends Application {

	public android.support.v7.external.Service clipboardWatcher;

	private Tracker mTracker;

	@Override
	public void onCreate() {
		super.onCreate();
		new File(Constant.APP_FOLDER).mkdirs();
		DBManager.initDbManager();
		try {
			new DBHelper(this).createDataBase();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized Tracker getDefaultTracker() {
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker(Constant.ANALYTICS_ID);
		}
		return mTracker;
	}
}
