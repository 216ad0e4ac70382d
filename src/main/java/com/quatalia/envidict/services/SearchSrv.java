/*
 * Runs dictionary searches on its own background thread and broadcasts the results, keeping at
 * most one search waiting behind the one in progress. onStartCommand drops any queued search
 * message (what 10) before queueing the new intent's extras with its start id. The handler reads
 * tabType and keyWord, runs a word search for tab 0 or a kanji search for tab 3, and broadcasts
 * the list on the "com.quatalia.envidict.resulsrch" action. Because onStartCommand is overridden
 * without calling super, onHandleIntent is never reached and all work flows through
 * ServiceHandler.
 */
package com.quatalia.envidict.services;

import android.app.IntentService;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.quatalia.envidict.DBManager;
import com.quatalia.envidict.DictDbHelper;
import com.quatalia.envidict.KanjiKurasu;
import com.quatalia.envidict.MojiKurasu;

import java.util.ArrayList;

public class SearchSrv extends IntentService {

	SQLiteDatabase dbJp_En;

	public SearchSrv() {
		super("SearchSrv");
	}

	private ServiceHandler mServiceHandler;
	private Looper mServiceLooper;

	@Override
	public void onCreate() {
		// Messages posted to mServiceHandler run one at a time on this background-priority thread,
		// off the main thread.
		HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// For each start request, send a message to start a job and deliver the
		// start ID so we know which request we're stopping when we finish the
		// job. A sticky restart brings a null intent and no search, so that start just ends.
		if (intent == null) {
			stopSelf(startId);
			return START_STICKY;
		}

		// Only the newest request matters, so an older search still waiting in the queue is
		// discarded; a search already running is not stopped.
		clearQueue();
		Message msg = mServiceHandler.obtainMessage();
		msg.setData(intent.getExtras());
		msg.arg1 = startId;
		msg.what = 10;
		mServiceHandler.sendMessage(msg);

		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// Quitting the looper ends the background thread; messages still queued are not run.
		mServiceLooper.quit();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

	}

	public void clearQueue() {

		mServiceHandler.removeMessages(10); // remove pending messages if any

	}

	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			try {
				int tabType = 0;
				String keyWord = "";
				tabType = msg.getData().getInt("tabType", 0);
				keyWord = msg.getData().getString("keyWord");

				ArrayList<MojiKurasu> wordList = new ArrayList<MojiKurasu>();
				ArrayList<KanjiKurasu> bqtList = new ArrayList<KanjiKurasu>();

				SQLiteDatabase db = DBManager.getInstance().openDatabaseRead();
				// Any other tabType runs no search and sends no broadcast, and a failed search
				// also sends nothing because the exception is swallowed. The database is closed in
				// either case.
				if (tabType == 0) {
					wordList = DictDbHelper.search(keyWord, db, SearchSrv.this, true);

					publishResults(wordList);
				} else if ((tabType == 3)) {
					bqtList = DictDbHelper.searchKanji(keyWord, db);

					publishResultsKanji(bqtList);
				}

			} catch (Exception e) {
			} finally {
				DBManager.getInstance().closeDatabase();
			}

			// stopSelf with this start id stops the service only if no newer start request has
			// arrived since.
			stopSelf(msg.arg1);
		}
	}

	private void publishResults(ArrayList<MojiKurasu> listRest) {
		Intent intent = new Intent("com.quatalia.envidict.resulsrch");
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("result", listRest);
		bundle.putInt("tabType", 0);
		intent.putExtras(bundle);
		sendBroadcast(intent);
	}

	/**
	 * Kanji results from tab 3 are broadcast with tabType 1, while word results carry tabType 0.
	 */
	private void publishResultsKanji(ArrayList<KanjiKurasu> listRest) {
		Intent intent = new Intent("com.quatalia.envidict.resulsrch");
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("result", listRest);
		bundle.putInt("tabType", 1);
		intent.putExtras(bundle);
		sendBroadcast(intent);
	}

}
