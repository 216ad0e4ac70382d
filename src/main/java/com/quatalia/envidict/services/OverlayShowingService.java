/*
 * Runs a foreground service that shows a draggable dictionary popup over other apps, fills it with
 * a word and its HTML meaning, and closes it after a countdown unless the user keeps it open.
 * onCreate reads the lifetime and height settings, starts text-to-speech and builds the two
 * overlay windows through showPopUp. Each onStartCommand then sets which keep-open button is
 * visible, calls renderWord with the "word" and "mean" extras, and posts the notification whose
 * tap sends the stop action. renderWord stores the word, builds the page, sends taps on lookup and
 * speaker links back into the service, and starts the countdown thread. The countdown, the close
 * buttons and onDestroy all remove mainView and topLeftView and null them, and once
 * createClosingThread is false no later render starts a countdown.
 */
package com.quatalia.envidict.services;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.quatalia.envidict.ActivityCombination;
import com.quatalia.envidict.AutoCompleteTxvAdapter;
import com.quatalia.envidict.DBManager;
import com.quatalia.envidict.DictDbHelper;
import com.quatalia.envidict.Functions;
import com.quatalia.envidict.MojiKurasu;
import com.quatalia.envidict.MyAutocompleteTextView;
import com.quatalia.envidict.R;
import com.quatalia.envidict.WordListViewAdapter;

import java.net.URLEncoder;
import java.util.Locale;

public class OverlayShowingService extends Service implements OnTouchListener, OnInitListener {
	Button bt_nonStop = null;

	Button bt_minimize;
	SharedPreferences pref;
	/**
	 * Seconds the popup stays before closing itself, read from preferences with a default of 6.
	 */
	int aliveTime = 0;

	private TextToSpeech tts;
	private View mainView;
	private WindowManager wm;

	/**
	 * Cleared by the keep-open button, so later starts show the minimize button instead of the
	 * keep-open button.
	 */
	boolean autoclose = true;

	private int originalYPos;

	private boolean moving;

	private float offsetY;
	private float offsetX;

	private int originalXPos;

	/**
	 * Zero-size window at the top-left corner whose screen position turns raw touch coordinates
	 * into overlay layout coordinates.
	 */
	private View topLeftView;

	private Tracker mTracker;

	Thread closeThread;

	DisplayMetrics metrics;
	/**
	 * Divisor of the screen height that gives the popup height, read from preferences with a
	 * default of 3.
	 */
	int checkedId = 0;
	/**
	 * Distance from the popup's top edge to the finger at ACTION_DOWN, used in each drag update.
	 */
	int diff = 0;

	public void onCreate() {
		super.onCreate();
		// The tracker may stay null if this fails, so every later use of it is wrapped in its own
		// try.
		try {
			// Obtain the shared Tracker instance.
			WordListViewAdapter application = (WordListViewAdapter) getApplication();
			mTracker = application.getDefaultTracker();
		} catch (Exception e) {
		}
		try {
			pref = getSharedPreferences("HGI1IWBDLV98BSKEGSH8", Context.MODE_PRIVATE);
			aliveTime = pref.getInt("LIVETIME", 6);
			checkedId = pref.getInt("POPUP_HEI_CHECKED", 3);

			tts = new TextToSpeech(this, this);

			showPopUp();
		} catch (Exception e) {
			try {
				mTracker.send(new HitBuilders.ExceptionBuilder()
						.setDescription(
								new StandardExceptionParser(this, null).getDescription(Thread.currentThread().getName(), e)).setFatal(false).build());
			} catch (Exception e1) {
			}
			stopSelf();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
		// A null mainView means a close button or the countdown already removed both windows, so
		// they are not removed twice.
		if (mainView != null) {
			wm.removeView(mainView);
			wm.removeView(topLeftView);
			mainView = null;
			topLeftView = null;
			try {
				closeThread.interrupt();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Records where the finger sits relative to the popup. For example, a finger at raw x 100
		// on a popup whose left edge is at 0 gives offsetX -100, so moving to x 160 later yields
		// newX 60.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			float x = event.getRawX();
			float y = event.getRawY();

			moving = false;

			int location[] = new int[2];
			mainView.getLocationOnScreen(location);

			diff = (int) (event.getRawY() - location[1]);

			originalXPos = location[0];
			originalYPos = location[1];

			offsetX = originalXPos - x;
			offsetY = originalYPos - y;

		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			int topLeftLocationOnScreen[] = new int[2];
			topLeftView.getLocationOnScreen(topLeftLocationOnScreen);

			float x = event.getRawX();
			float y = event.getRawY();

			WindowManager.LayoutParams params = (WindowManager.LayoutParams) mainView.getLayoutParams();

			int newX = (int) (offsetX + x);
			int newY = (int) (offsetY + y);

			// Motion under one pixel before a drag has begun is not consumed, so a plain tap still
			// reaches the popup's click handling.
			if (Math.abs(newX - originalXPos) < 1 && Math.abs(newY - originalYPos) < 1 && !moving) {
				return false;
			}

			// Layout coordinates are measured from topLeftView's screen position, and y also gets
			// the screen height minus the grab offset diff.
			params.x = newX - (topLeftLocationOnScreen[0]);
			params.y = newY - (topLeftLocationOnScreen[1]) + (metrics.heightPixels - diff);

			wm.updateViewLayout(mainView, params);
			moving = true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// Consuming ACTION_UP after a drag keeps the drag from also counting as a tap.
			if (moving) {
				return true;
			}
		}

		return false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Sent by a tap on the notification below; onDestroy removes the popup.
		if (intent != null && "FLOAT_BTN_SERVICE_STOP".equals(intent.getAction())) {
			stopForeground(true);
			stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}
		// Defaults to showing the keep-open button. With a null intent the read throws and is
		// caught, and the later renderWord call throws and is caught in the same way.
		boolean hideAutoExit = true;
		try {
			hideAutoExit = intent.getBooleanExtra("autoclose", true);
		} catch (Exception e) {
		}

		try {
			// The keep-open button shows only while both the extra and the service-wide autoclose
			// flag allow a countdown; otherwise countdowns are turned off for later renders too.
			if (hideAutoExit && autoclose) {
				if (bt_nonStop != null) {
					bt_nonStop.setVisibility(View.VISIBLE);
				}
				if (bt_minimize != null) {
					bt_minimize.setVisibility(View.GONE);
				}
			} else {
				createClosingThread = false;
				if (bt_nonStop != null) {
					bt_nonStop.setVisibility(View.GONE);
				}
				if (bt_minimize != null) {
					bt_minimize.setVisibility(View.VISIBLE);
				}
			}

			renderWord(intent.getStringExtra("word"), intent.getStringExtra("mean"));
		} catch (Exception e) {e.printStackTrace();
		}

		// The notification's tap returns to this service with the stop action handled at the top
		// of this method.
		Intent notificationIntent = new Intent(this, OverlayShowingService.class);
		notificationIntent.putExtra("FLOAT_BTN_SERVICE_STOP", true);
		notificationIntent.setAction("FLOAT_BTN_SERVICE_STOP");

		PendingIntent pendingIntent = PendingIntent.getService(this, 0, notificationIntent, 0);

		Notification notification = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher).setContentIntent(pendingIntent)
				.setContentTitle(getString(R.string.app_name)).setContentText(getString(R.string.quicktrans)).build();

		// Running in the foreground with this notification is what lets the user stop the popup
		// from the notification shade.
		startForeground(86668, notification);

		return super.onStartCommand(intent, flags, startId);
	}

	public void showPopUp() {
		wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		// The popup only gets touch events for dragging once it is registered with this service as
		// its listener.
		mainView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.eeeeeee, null);
		mainView.setOnTouchListener(this);

		ImageButton bt1 = (ImageButton) mainView.findViewById(R.id.bt1);
		bt1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					closeThread.interrupt();
				} catch (Exception e) {
				}
				wm.removeView(mainView);
				wm.removeView(topLeftView);
				mainView = null;
				topLeftView = null;
				stopSelf();
			}
		});
		bt_nonStop = (Button) mainView.findViewById(R.id.bt_nonstop);
		// Does nothing until a countdown thread has been created. It then cancels the countdown
		// and turns off countdowns for later renders and starts.
		bt_nonStop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (closeThread != null) {
					autoclose = false;
					if (bt_nonStop != null) {
						bt_nonStop.setVisibility(View.GONE);
					}
					if (bt_minimize != null) {
						bt_minimize.setVisibility(View.VISIBLE);
					}
					closeThread.interrupt();
					bt_nonStop.setVisibility(View.GONE);
					createClosingThread = false;
				}

			}
		});

		bt_minimize = (Button) mainView.findViewById(R.id.bt_minimize);
		// Hands over to FloatBtnService with its start action, then closes this popup exactly as
		// the close button does.
		bt_minimize.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent tx = new Intent(OverlayShowingService.this, FloatBtnService.class);
				tx.setAction("FLOAT_BTN_SERVICE_START");
				startService(tx);

				try {
					closeThread.interrupt();
				} catch (Exception e) {
				}
				wm.removeView(mainView);
				wm.removeView(topLeftView);
				mainView = null;
				topLeftView = null;
				stopSelf();

			}
		});
		final MyAutocompleteTextView etquick = (MyAutocompleteTextView) mainView.findViewById(R.id.quickserch);
		etquick.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showSoftKeyboard(etquick);

			}
		});
		etquick.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {

				MojiKurasu selection = (MojiKurasu) parent.getItemAtPosition(position);
				SQLiteDatabase db = DBManager.getInstance().openDatabaseRead();

				MojiKurasu wordx = DictDbHelper.getWordDetail(String.valueOf(selection.id), db, selection.type);
				// An entry with an empty explanation but a non-empty mn field is followed to the
				// entry named by mn with '@' removed, for example "@run" becomes "run".
				if (wordx != null && wordx.jiNoSetsume.trim().equals("") && !wordx.mn.equals("")) {
					String wordNew = wordx.mn.trim().replace("@", "");
					wordx = DictDbHelper.getWordDetailByWord(wordNew, db, selection.type);
				}
				DBManager.getInstance().closeDatabase();
				// A word picked here shows without a countdown, and no later render in this
				// service starts one either.
				createClosingThread = false;

				if (wordx != null) {
					renderWord(wordx.ji, wordx.jiNoSetsume);
				}

				etquick.setText("");
				etquick.setVisibility(View.GONE);

				hideKeyboard(etquick);
			}
		});
		AutoCompleteTxvAdapter adapterCode = new AutoCompleteTxvAdapter(this, R.layout.autocompletevwrow);
		etquick.setAdapter(adapterCode);
		// Suggestions start after the first typed character.
		etquick.setThreshold(1);

		ImageButton btSrche = (ImageButton) mainView.findViewById(R.id.bt_srche);
		// Toggles the search field, showing it and raising the keyboard, or hiding it again.
		btSrche.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!etquick.isShown()) {
					etquick.setVisibility(View.VISIBLE);
					etquick.requestFocus();

					showSoftKeyboard(etquick);
				} else {
					etquick.setVisibility(View.GONE);

				}
			}
		});

		metrics = getApplicationContext().getResources().getDisplayMetrics();

		// Full width with wrap-content height, anchored at the top-left so x and y are offsets
		// from that corner.
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = 0;
		params.y = metrics.heightPixels;

		// With the default divisor of 3 on a 1920-pixel-high screen the popup is 640 pixels tall.
		params.height = metrics.heightPixels / checkedId;

		mainView.setFocusable(true);

		wm.addView(mainView, params);

		topLeftView = new View(this);
		// This window is zero-size, not touchable-modal and not focusable, so it takes no input
		// and serves only as a position reference for onTouch.
		WindowManager.LayoutParams topLeftParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		topLeftParams.x = 0;
		topLeftParams.y = metrics.heightPixels - mainView.getHeight();
		topLeftParams.width = 0;
		topLeftParams.height = 0;
		wm.addView(topLeftView, topLeftParams);

	}

	public void showSoftKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	private void hideKeyboard(View v) {
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onInit(int status) {
		// Sets US English. An unsupported language or failed start is only logged, and speakOut
		// still calls speak afterward.
		if (status == TextToSpeech.SUCCESS) {
			int result = tts.setLanguage(Locale.US);
			if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Log.e("TTS", "Language is not supported");
			}
		} else {
			Log.e("TTS", "Initilization Failed");
		}
	}

	@SuppressWarnings("deprecation")
	private void speakOut(String word) {
		// API 21 and up uses the four-argument speak with an utterance id; older versions use the
		// three-argument form. Both use QUEUE_FLUSH, which drops any speech still queued.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			ttsGreater21(word);
		} else {
			ttsUnder20(word);
		}
	}

	private void ttsUnder20(String text) {
		tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void ttsGreater21(String text) {
		String utteranceId = this.hashCode() + "";
		tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
	}

	/**
	 * Streams spoken audio for the URL-encoded word from a web address and plays it once prepared.
	 * The completion listener stops and releases the player when the clip ends.
	 */
	private void speakwithnet(String w) {
		final MediaPlayer mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				try {
					mp.stop();
					if (mp != null) {
						mp.release();
					}
				} catch (Exception e) {
				}

			}
		});
		try {
			mediaPlayer.setDataSource("http://www.ispeech.org/p/generic/getaudio?text=" + URLEncoder.encode(w, "utf-8")
					+ "&voice=usenglishmale&speed=0&nonce=YOUR_ISPEECH_NONCE&action=convert");
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!mediaPlayer.isPlaying()) {

			// Once prepared, playback starts and a release is scheduled 2250 ms before the end of
			// the clip. For example, a 5000 ms clip is released at 2750 ms, while clips of 2250 ms
			// or less are released at their full duration.
			mediaPlayer.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					mediaPlayer.start();

					// Stop playback shortly before the end of the clip
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							// Releasing stops playback and is safe if completion has already
							// released the player.
							mediaPlayer.release();
						}
					}, mediaPlayer.getDuration() > ((long) (3000 * .75)) ? mediaPlayer.getDuration() - ((long) (3000 * .75)) : mediaPlayer.getDuration());
				}
			});

		}

		else {
			mediaPlayer.stop();
			
		}
	}

	/**
	 * Once set false, later renderWord calls skip creating a countdown; nothing in this class sets
	 * it back to true.
	 */
	boolean createClosingThread = true;

	private void renderWord(final String wordx, final String meanx) {
		try {
			// Stores the upper-cased word and its meaning under CURRENTWRD and CURRENTWRDMN,
			// ignoring any failure. A null word or meaning still throws below.
			pref.edit().putString("CURRENTWRD", wordx.toUpperCase()).commit();
			pref.edit().putString("CURRENTWRDMN", meanx).commit();
		} catch (Exception e) {
		}

		TextView word = (TextView) mainView.findViewById(R.id.word);
		word.setText(wordx.toUpperCase());

		WebView webView = (WebView) mainView.findViewById(R.id.wv);

		String customHtml = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/abc.css\" /></head><body>";
		// Route links in the meaning through the "timtu:" lookup scheme
		String s = meanx.replace("href=\"", "href=\"timtu:").replace("href='", "href='timtu:");
		// An empty meaning shows a fixed centred message instead, and no speaker link is added.
		if (s != null && !s.equals("")) {
			customHtml += s;
		} else {
			customHtml += "<div style=\"width:100%; margin-top:5px; text-align: center; font-size:medium;\">Vui lòng nhập từ để tìm kiếm.</div>";
		}

		WebViewClient mWebClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// split(":")[1] takes the text between the first and second colon, so "timtu:run"
				// yields "run". Lookup links pass that word on with autoclose false, while speaker
				// links play it from the network when connected and through text-to-speech
				// otherwise.
				if (url.contains("timtu:")) {
					Intent mean = new Intent(OverlayShowingService.this, ActivityCombination.class);
					mean.putExtra("WFROMQUICK", url.split(":")[1]);
					mean.putExtra("autoclose", false);
					startService(mean);
				}

				if (url.contains("doctu:")) {
					if (Functions.isNetworkConnected(OverlayShowingService.this)) {
						speakwithnet(url.split(":")[1]);
					} else {
						speakOut(url.split(":")[1]);
					}
				}

				// Returning true for every URL means the WebView never navigates away from the
				// generated page.
				return true;
			}
		};

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(mWebClient);

		// Adds a speaker icon in the top-right corner whose doctu: link carries the word as passed
		// in, not upper-cased.
		if (s != null && !s.equals("")) {
			String srcPlay = "file:///android_asset/sound.png";
			customHtml += "<div style=\"position: fixed; top: 5px; right: 5px;\"><a href=\"" + "doctu:" + wordx + "\"> <img src=\"" + srcPlay
					+ "\" height=\"22\" width=\"22\"> </a></div>";
		}

		customHtml += "</body></html>";

		webView.loadDataWithBaseURL(null, customHtml, "text/html", "UTF-8", null);
		webView.setBackgroundColor(Color.TRANSPARENT);

		// Cancelling the previous countdown first keeps at most one countdown able to close the
		// popup.
		if (closeThread != null) {
			closeThread.interrupt();
		}
		if (createClosingThread) {
			// Counts down aliveTime seconds, then closes the popup; interrupt() sets the 6000 sentinel to cancel
			closeThread = new Thread() {
				int i = aliveTime;

				@Override
				public synchronized void interrupt() {
					i = 6000;
					super.interrupt();
				}

				@Override
				public boolean isInterrupted() {
					return super.isInterrupted();
				}

				@Override
				public void run() {
					try {
						while (i > 0) {
							// When interrupt has set the sentinel, the throw is caught at the
							// bottom of run, so the popup is not closed.
							if (i == 6000) {
								throw new InterruptedException();
							}
							final int j = i;
							// Label updates go through the main looper because views may only be
							// changed on the thread that owns them.
							new Handler(Looper.getMainLooper()).post(new Runnable() {

								@Override
								public void run() {

									try {
										// Shows the seconds left in the button label; with
										// aliveTime 6 the label counts 6 down to 1 over about six
										// seconds before the popup closes.
										bt_nonStop.setText("Đừng tắt (" + String.valueOf(j) + ")");
									} catch (Exception e) {

									}
								}
							});

							// Synchronized with interrupt, so the 6000 sentinel is never decremented
							synchronized (this) {
								if (i != 6000) {
									i--;
								}
							}
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

						}
						if (i == 6000) {
							throw new InterruptedException();
						}
						// Removing the windows and stopping the service is also posted to the main
						// thread. Errors are ignored, for example when a button already removed
						// the views.
						new Handler(Looper.getMainLooper()).post(new Runnable() {

							@Override
							public void run() {

								try {

									wm.removeView(mainView);
									wm.removeView(topLeftView);
									mainView = null;
									topLeftView = null;
									stopSelf();
								} catch (Exception e) {

								}
							}
						});

					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			};
			closeThread.start();
		}
	}

}
