/*
 * Watches incoming text and shows results in an overlay. onHandleIntentData throttles the events
 * and sends single words or non-ASCII text to doSearch. Multi-word ASCII text instead gets a
 * floating translate button from showPopUp, and a click on it runs doTranslate on the text saved
 * in handleNm. doSearch and doTranslate each work on their own thread, and both end by starting
 * OverlayShowingService with "mean" and "word" extras. doSearch hands that start back through
 * handle and also passes on the "autoclose" flag. An intent carrying "WFROMQUICK" starts a search
 * as well.
 */
package com.quatalia.envidict;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ServiceListener;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.quatalia.envidict.services.OverlayShowingService;
import com.quatalia.envidict.utilities.Inflector;

@TargetApi(Build.VERSION_CODES.HONEYCOMB) public class ActivityCombination extends Service  implements ServiceListener,android.view.View.OnClickListener{
	private WindowManager wm;
    private View topLeftView;
    private ImageButton mainView;
	DisplayMetrics metrics ;
	/**
	 * Time in nanoseconds of the last accepted text event, first set in onCreate;
	 * onHandleIntentData measures the 2-second gap against it.
	 */
	long startTime=0;
	boolean autoclose = true ;
	Handler handle = new Handler();
	/**
	 * Text waiting for the translate button; each new popup overwrites it, so a click always
	 * translates the latest accepted phrase.
	 */
	String handleNm = "" ;
	public ActivityCombination() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound and runs only through startService.
		return null;
	}

	@Override
	public void onCreate() {
		// Starting the throttle clock here means any text arriving in the first 2 seconds after
		// creation is ignored too.
		startTime = System.nanoTime() ;
		WordListViewAdapter mApplication = ((WordListViewAdapter ) getApplicationContext());
		mApplication.clipboardWatcher =  new android.support.v7.external.Service(this);
		super.onCreate();
	}
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		try{
			// With a null intent this throws and is swallowed, leaving autoclose at its previous
			// value, which is true on the first start.
			autoclose = intent.getBooleanExtra("autoclose",true);
		}catch(Exception e){
			
		}
		try{
		String word =  intent.getStringExtra("WFROMQUICK");
		if (word != null&&!word.equals("")){
			doSearch(word);
		}
		}catch(Exception ee){
			
		}
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	public void doSearch(final String wor){
		Thread search = new Thread()
		{
			public void run() { SQLiteDatabase db =DBManager.getInstance().openDatabase() ;
			// Each search keeps its own result, so an overlapping search cannot change it.
			MojiKurasu word =DictDbHelper.searchEq(wor.trim().toLowerCase(),db);
			// An entry without a meaning refers to another word through its "mn" field
			if(word!=null&& word.jiNoSetsume.trim().equals("")&& !word.mn.equals("")){
				String wordNew = word.mn.trim().replace("@", "") ;
				// If the referenced word is missing, word becomes null and the checks below retry
				// with the original text.
				word =DictDbHelper.searchEq(wordNew,db);
			}
			if(word==null){
				// Falls back first to the singular form, then to the text with quotes removed; the
				// first non-null result is kept.
				Inflector flt= new Inflector();
				word =DictDbHelper.searchEq(flt.singularize(wor.trim().toLowerCase()),db);

			}
			if(word==null){
				word =DictDbHelper.searchEq(Functions.removeQuotes(wor.trim().toLowerCase()),db);
			}
			// The database is closed before posting; the posted runnable only reads fields of the
			// result.
			DBManager.getInstance().closeDatabase();
			if (word!=null){
				final MojiKurasu found = word;
				// The overlay service is started from the thread that owns handle, the Handler
				// built with this service, not from the search thread.
				handle.post(new Runnable() {  
					public void run() {
						Intent tx = new Intent(ActivityCombination.this,OverlayShowingService.class);
						tx.putExtra("mean", found.jiNoSetsume);
						tx.putExtra("word", found.ji.toUpperCase());
						tx.putExtra("autoclose", autoclose);
						startService(tx);
					}  
				});  
			}
			super.run();
			}
		};
		search.start();
	}
	public void doTranslate(final String wor){
		Thread search = new Thread(){
			public void run() { 
				String mean;
					// Unlike doSearch, the result is handed to the overlay straight from this
					// worker thread, with a fixed heading as the word and without the autoclose
					// flag.
					mean = Functions.translateText(2500, wor, 0, 0);
		Intent tx = new Intent(ActivityCombination.this,OverlayShowingService.class);
		tx.putExtra("mean", mean);
		tx.putExtra("word", "D\u1ecaCH \u0110O\u1ea0N");	
		startService(tx);
			super.run();
			}
		};
		search.start();
	}
	@Override
	public void onHandleIntentData(String handleName) {
		// Empty text is ignored and does not move the throttle clock.
		if(!handleName.equals("")){
		long endTime = System.nanoTime() ;
		long duration = (endTime - startTime)/1000000;
		// Ignore clipboard events arriving within 2 seconds of the last handled one
		if(duration>2000){
			// Only accepted events move startTime. For events 1 s apart: accepted at 0 s, ignored
			// at 1 s and at 2 s (2000 is not over 2000), accepted at 3 s.
			startTime = endTime ;
			// Routing example: 600 characters give a toast, "hello world" shows the translate
			// button, and "hello" or a phrase with non-ASCII letters goes to doSearch. Line breaks
			// are removed only for the ASCII check.
			if (handleName.length()>500){
				Toast.makeText(this, getString(R.string.exceedmaxchar), Toast.LENGTH_LONG).show();
			} else if(handleName.trim().contains(" ")&&isPureAscii(handleName.replace("\n", "").replace("\r", ""))){
				handleNm = handleName ;
				showPopUp();
			}else{
				doSearch(handleName);
			}

		} 
		}
	}
	public static boolean isPureAscii(String v) {
		// Returns true only when every character is in the listed set, all of it ASCII, including
		// the ranges a-z, A-Z, 0-9 and '*' to '_'. An empty string also returns true.
		return v.matches("^[a-z A-Z0-9?:;~`\\\"'\\/\\\\*-_@!#$%^&()+=.,\t\r\n]*$");
	}
	public void showPopUp() { 
		wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		mainView = new ImageButton(this);
		mainView.setImageResource(R.drawable.tranicon);
		mainView.setBackgroundColor(Color.TRANSPARENT);
		mainView.setOnClickListener(this);
		metrics = getApplicationContext().getResources().getDisplayMetrics();
		// Not focusable and not touch-modal, so the button takes its own taps while keys and
		// touches elsewhere go on to the app below.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.RIGHT;
		params.x =0;
		// With gravity TOP|RIGHT, x and y are offsets from the top-right corner. On a
		// 1920-pixel-high screen the button sits 480 pixels down at the right edge.
		params.y = metrics.heightPixels / 4;
		mainView.setFocusable(true);
		wm.addView(mainView, params);
		
		// A zero-sized overlay window at the same corner, added and removed together with the
		// button.
		topLeftView = new View(this);
	    WindowManager.LayoutParams topLeftParams = new WindowManager.LayoutParams(
	            WindowManager.LayoutParams.WRAP_CONTENT,
	            WindowManager.LayoutParams.WRAP_CONTENT,
	            WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
	            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
	            PixelFormat.TRANSLUCENT);
	    topLeftParams.gravity = Gravity.TOP | Gravity.RIGHT;
	    topLeftParams.x = 0;
	    topLeftParams.y = 0;
	    topLeftParams.width = 0;
	    topLeftParams.height = 0;
	    wm.addView(topLeftView, topLeftParams);
		// Remove this translate button again after 3 seconds, even if a later popup has taken
		// the fields
		final View shownTopLeft = topLeftView, shownMain = mainView;
		new Handler().postDelayed(new Runnable() {
			public void run() {
				try{
                     wm.removeView(shownTopLeft);
					wm.removeView(shownMain);
				}catch(Exception e){
				}
			}
		}, 3000);

	}

	@Override
	public void onClick(View v) {
		try{
		// Removal fails silently if the 3-second timer has already taken the views down.
		wm.removeView(topLeftView);
		wm.removeView(mainView);
		}catch(Exception e){
		}
		if(!Functions.isNetworkConnected(this)){
			Toast.makeText(this, getString(R.string.nointernetOnPopup), Toast.LENGTH_LONG).show();
		}else {
			Toast.makeText(this, getString(R.string.translating), Toast.LENGTH_SHORT).show();
			doTranslate(handleNm);
		}

	}

}
