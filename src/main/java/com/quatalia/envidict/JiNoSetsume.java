/*
 * Shows one dictionary entry on a screen driven by intent extras. onCreate reads "tabType", "_id",
 * "word" or "_word" and "dictType", looks the entry up through DBManager and DictDbHelper, renders
 * its HTML with loadHtml and records it in a history table. When "_id" is "-500" or "-501" no
 * lookup is done, and AutoTranslate fills the WebView instead. The sound button streams audio from
 * a web service when online and otherwise speaks through the TextToSpeech engine prepared in
 * onInit. The voice button starts speech recognition, and onActivityResult compares the result
 * with the entry's word; links in the HTML open another instance of this activity for the linked
 * word.
 */
package com.quatalia.envidict;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quatalia.envidict.utilities.Inflector;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The activity implements the media, TTS, search and touch listener interfaces itself so it can
 * pass itself to each registration; onTouch and onBufferingUpdate do nothing.
 */
public class JiNoSetsume extends AppCompatActivity implements View.OnTouchListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener,
        TextToSpeech.OnInitListener, SearchView.OnQueryTextListener {

    /**
     * Holds the looked-up entry; it stays null when "_id" is a sentinel or every lookup fails, and
     * most click handlers below read it.
     */
    MojiKurasu wordx;
    /**
     * The button's label records which text is shown: "ANH-ANH" while jiNoSetsume is displayed,
     * "ANH-VIỆT" while mnaa is.
     */
    Button anh_anh;
    ImageButton imgbt_sound;
    ImageButton imgbt_addFavorite;
    TextView word;
    /**
     * A new instance is created on each online sound tap; onDestroy stops and releases whichever
     * one is current.
     */
    private MediaPlayer mediaPlayer;
    WebView webView;
    KanjiKurasu wordKanji;
    AdView adView;
    /**
     * Reveals the ad view only after an ad has loaded, undoing the GONE set in onCreate.
     */
    final  AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {

                adView.setVisibility( View.VISIBLE );

            super.onAdLoaded ();
        }
    };
    ImageButton btSpeechTest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jinosetsume);

        SearchView sv = (SearchView) findViewById(R.id.search);
        SearchManager sm = (SearchManager) getSystemService(SEARCH_SERVICE);
        sv.setSearchableInfo(sm.getSearchableInfo(getComponentName()));
        sv.setIconifiedByDefault(false);
        sv.setOnQueryTextListener(this);

        ImageButton bt_close = (ImageButton) findViewById(R.id.bt_close);
        bt_close.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                JiNoSetsume.this.finish();
            }
        } );
        // Initialisation is asynchronous; onInit sets the US locale once the engine reports
        // success.
        tts = new TextToSpeech(this, this);

        // Ads stay hidden until one has loaded
        adView = (AdView) findViewById( R.id.adView );

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        adView.loadAd( adRequest );
        adView.setAdListener( adListener );
        adView.setVisibility( View.GONE );
        word = (TextView) findViewById(R.id.txt_word);
        imgbt_sound = (ImageButton) findViewById(R.id.bt_playsound);

        anh_anh = (Button) findViewById(R.id.bt_dicaa);
        anh_anh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The toggle is driven by comparing the label text: the first tap shows mnaa, the
                // next tap shows jiNoSetsume again.
                if (anh_anh.getText().equals("ANH-ANH")) {
                    loadHtml(wordx.mnaa);
                    anh_anh.setText("ANH-VIỆT");
                } else {
                    loadHtml(wordx.jiNoSetsume);
                    anh_anh.setText("ANH-ANH");
                }

            }
        });

        imgbt_addFavorite = (ImageButton) findViewById( R.id.bt_addfavorite );
        imgbt_addFavorite.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SQLiteDatabase db;
                // Favorites and history share one database file under Constant.APP_FOLDER; the
                // table is created on demand so the first tap works on a fresh file.
                db = SQLiteDatabase.openOrCreateDatabase( Constant.APP_FOLDER + "favarite.db", null );
                db.execSQL( "CREATE TABLE IF NOT EXISTS fvrt(indx DATETIME, id VARCHAR PRIMARY KEY, word VARCHAR, type INTEGER, content TEXT);" );

                try {
                    // id is the primary key, so adding the same entry twice throws; the catch logs
                    // it, no toast appears, and the database is still closed below.
                    db.execSQL("INSERT INTO fvrt VALUES(?,?,?,?,?);", new Object[]{Functions.getDateTime(), wordx.id, wordx.ji, getIntent ().getExtras().getInt("dictType"), wordx.jiNoSetsume});
                    Toast.makeText( JiNoSetsume.this, getString(R.string.msg_favoriteadded), Toast.LENGTH_SHORT).show();
                }catch (Exception ex){ex.printStackTrace();}
                db.close();
            }
        } );

        imgbt_sound.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Online: stream audio; offline: fall back to the TTS engine
                if(Functions.isNetworkConnected(JiNoSetsume.this)){
                // The button is hidden while a clip loads and plays so repeated taps do not start
                // more players; it comes back on failure, on completion or from the delayed
                // release.
                imgbt_sound.setVisibility(View.INVISIBLE);
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnBufferingUpdateListener(JiNoSetsume.this);
                mediaPlayer.setOnCompletionListener(JiNoSetsume.this);
                try {
                    String work="";
                    // An "_id" of "-500" or "-501" means there is no dictionary entry. The raw text
                    // from "_word" is spoken instead.
                    if(!getIntent().getExtras().getString("_id").equals("-500") && !getIntent().getExtras().getString("_id").equals("-501")){
                        work=wordx.ji;
                    }else{
                        work=getIntent().getExtras().getString("_word");
                    }
                    // The text is URL-encoded as UTF-8 before it goes into the query string, so
                    // "ice cream" is sent as "ice+cream".
                    mediaPlayer.setDataSource("http://www.ispeech.org/p/generic/getaudio?text=" + URLEncoder.encode(work, "utf-8") + "&voice=usenglishmale&speed=0&action=convert");
                    // Preparation runs in the background; playback starts only from the prepared
                    // listener registered below.
                    mediaPlayer.prepareAsync();
                } catch (Exception e) {
                    e.printStackTrace();
                    imgbt_sound.setVisibility(View.VISIBLE);
                }
                // A freshly created player is not yet playing, so after a successful setup this
                // branch registers the prepared listener.
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                        public void onPrepared(MediaPlayer mp) {
                            mediaPlayer.start();
                            final Handler handler = new Handler();
                            // Release is scheduled 2300 ms before the reported end of the clip, or
                            // at its full duration when the clip is 2300 ms or shorter: a 5000 ms
                            // clip is released after 2700 ms, and a 2000 ms clip after 2000 ms.
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    // Releasing stops playback and is safe if completion or
                                    // onDestroy has already released this player.
                                    mp.release();
                                    imgbt_sound.setVisibility(View.VISIBLE);
                                }
                            }, mediaPlayer.getDuration() > 2300 ? mediaPlayer.getDuration() - 2300 : mediaPlayer.getDuration());
                        }

                    });
                } else {
                    mediaPlayer.stop();
                    imgbt_sound.setVisibility(View.VISIBLE);
               }
            }else{
                    // The offline path uses the same sentinel test to choose between the entry's
                    // word and the raw "_word" text; if no entry was found, nothing is spoken.
                    if(!getIntent().getExtras().getString("_id").equals("-500") && !getIntent().getExtras().getString("_id").equals("-501")){
                        if (wordx != null) speakOut(wordx.ji);
                    }else{
                        speakOut(getIntent().getExtras().getString("_word"));
                    }
                }
            }
        });

        // tabType "0" looks the entry up by "_id" and "-1" looks it up by the "word" extra, as
        // sent by links in loadHtml; other values leave the screen unfilled.
        String tabType = getIntent().getExtras().getString("tabType");

        if (tabType.equals("0") || tabType.equals("-1")) {
            if (!getIntent().getExtras().getString("_id").equals("-500") && !getIntent().getExtras().getString("_id").equals("-501")) {
                SQLiteDatabase db;
                // The shared database is held across every lookup below and released once by
                // closeDatabase.
                db = DBManager.getInstance().openDatabase();
                if (tabType.equals("0")) {
                    wordx = DictDbHelper.getWordDetail(getIntent().getExtras().getString("_id"), db, getIntent().getExtras().getInt("dictType"));
                    // An entry with an empty explanation but a non-empty mn is treated as a
                    // pointer: mn is trimmed, "@" is removed ("@color" becomes "color"), and that
                    // word is looked up instead.
                    if(wordx!=null && wordx.jiNoSetsume.trim().equals("") && !wordx.mn.equals("")){
                        String w_new= wordx.mn.trim().replace("@","");
                        wordx=DictDbHelper.getWordDetailByWord(w_new,db,getIntent().getExtras().getInt("dictType"));
                    }
                } else {

                    wordx = DictDbHelper.getWordDetailByWord(getIntent().getExtras().getString("word").toLowerCase(), db, getIntent().getExtras().getInt("dictType"));
                    if(wordx!=null && wordx.jiNoSetsume.trim().equals("") && !wordx.mn.equals("")){
                        String w_new= wordx.mn.trim().replace("@","");
                        wordx=DictDbHelper.getWordDetailByWord(w_new,db,getIntent().getExtras().getInt("dictType"));
                    }
                    // Each fallback runs only while nothing has been found: first the singular
                    // form of the word, then the word passed through Functions.removeQuotes.
                    if (wordx == null) {
                        Inflector flt = new Inflector();
                        wordx = DictDbHelper.getWordDetailByWord(flt.singularize(getIntent().getExtras().getString("word").toLowerCase()), db, getIntent().getExtras().getInt("dictType"));
                    }
                    if(wordx==null){
                        wordx= DictDbHelper.getWordDetailByWord(Functions.removeQuotes(getIntent().getExtras().getString("word").toLowerCase()), db, getIntent().getExtras().getInt("dictType"));
                    }
                }
                DBManager.getInstance().closeDatabase();
                if (wordx != null) {
                    // dictType 1 hides the sound button for this entry.
                    if(getIntent ().getExtras().getInt("dictType")==1){
                        imgbt_sound.setVisibility (View.GONE);
                    }
                    word.setText(wordx.ji);
                    loadHtml(wordx.jiNoSetsume);
                    // The alternate-text toggle is made visible only when the entry has mnaa text.
                    if (!wordx.mnaa.trim().equals("")) {
                        anh_anh.setVisibility(View.VISIBLE);
                    }
                    // Record the word in the history table
                    SQLiteDatabase db_favorite = null;
                    try {
                        db_favorite = SQLiteDatabase.openOrCreateDatabase( Constant.APP_FOLDER + "favarite.db", null);
                        db_favorite.execSQL("CREATE TABLE IF NOT EXISTS his(indx DATETIME, id VARCHAR PRIMARY KEY, word VARCHAR, type INTEGER);");
                        // With id as the primary key, a word already in history makes the insert
                        // throw; the exception is logged, the old row is kept, and finally still
                        // closes the database.
                        db_favorite.execSQL("INSERT INTO his values(?,?,?,?);", new Object[]{Functions.getDateTime(), wordx.id, wordx.ji, getIntent().getExtras().getInt("dictType")});
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        if (db_favorite != null) db_favorite.close();
                    }

                    // Load Speech Test
                    btSpeechTest=(ImageButton)findViewById ( R.id.bt_voice );
                    // The pronunciation check is offered only after an entry is found, because
                    // onActivityResult compares the result against wordx.ji.
                    btSpeechTest.setVisibility ( View.VISIBLE );
                    btSpeechTest.setOnClickListener ( new View.OnClickListener () {
                        @Override
                        public void onClick(View view) {
                            promptSpeechInput();
                        }
                    } );
                }
            } else {
                // No entry exists in this branch, so favorites are disabled and the raw text is
                // sent for translation: "-500" English to Vietnamese ("0"), "-501" Vietnamese to
                // English ("1"). The two direction values are parsed to ints in doInBackground.
                imgbt_addFavorite.setEnabled(false);
                String direction = getIntent().getExtras().getString("_id").equals("-501") ? "1" : "0";
                new AutoTranslate().execute(new String[]{getIntent().getExtras().getString("_word"), direction, direction});
            }
        }
    }



    // Load Html to webview; links are rewritten to "timtu:" so they open another lookup
    private void loadHtml(String strHtml) {
        String webString = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/abc.css\" /></head><body>";
        // Both double- and single-quoted href values get the "timtu:" prefix, so href="cat"
        // becomes href="timtu:cat" and the click is handled by shouldOverrideUrlLoading below.
        webString = webString + strHtml.replace("href=\"", "href=\"timtu:")
                .replace("href='", "href='timtu:");

        WebViewClient mWebClient = new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.v("url", url);

                if (url.contains("timtu:")) {
                    Intent mean = new Intent(JiNoSetsume.this, JiNoSetsume.class);
                    // The text after the first colon is the word, so "timtu:cat" gives "cat"; a
                    // URL with a further colon is cut off there.
                    mean.putExtra("word", url.split(":")[1]);
                    mean.putExtra("tabType", "-1");
                    mean.putExtra("dictType", getIntent().getExtras().getInt("dictType"));
                    // The current "_id" is passed on; with tabType "-1" it plays no part in the
                    // lookup but is still checked against the sentinels in onCreate.
                    mean.putExtra("_id", getIntent().getExtras().getString("_id"));
                    startActivity(mean);

                }
                // Returning true for every URL keeps the WebView from navigating by itself; URLs
                // without "timtu:" are only logged.
                return true;
            }
        };

        webView = (WebView) findViewById(R.id.wv);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(mWebClient);
        webString = webString + "</body></html>";
        webView.loadDataWithBaseURL(null, webString, "text/html", "UTF-8", null);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Shows the sound button again once a clip finishes; any exception from the player is
        // ignored.
        try {
            mp.stop();
            if (mp != null) {
                mp.release();
            }
            imgbt_sound.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    // Auto Translate to webview
    class AutoTranslate extends AsyncTask<String, Void, Void> {
        /**
         * The background thread writes this field in doInBackground, and onPostExecute reads it on
         * the UI thread after the task finishes.
         */
        String translatedText = "";

        @Override
        protected void onPostExecute(Void result) {
            String webString = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/abc.css\" /></head><body>";
            // The result is HTML-escaped so the translation is shown as literal text; a null
            // result shows only the label.
            webString = webString + "[Dịch tự động] " + TextUtils.htmlEncode(translatedText == null ? "" : translatedText);

            webView = (WebView) findViewById(R.id.wv);
            webView.getSettings().setJavaScriptEnabled(true);
            webString = webString + "</body></html>";
            webView.loadDataWithBaseURL(null, webString, "text/html", "UTF-8", null);

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            translatedText = "";
            String webString = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/abc.css\" /></head><body>";
            // A placeholder is shown in the WebView while the translation runs.
            webString = webString + "[Đang dịch...]";
            webView = (WebView) findViewById(R.id.wv);
            webView.getSettings().setJavaScriptEnabled(true);
            webString = webString + "</body></html>";
            webView.loadDataWithBaseURL(null, webString, "text/html", "UTF-8", null);

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            // params holds the text and two direction codes parsed as ints; 200 is passed to
            // Functions.translateText as is.
            translatedText = Functions.translateText(200, params[0], Integer.parseInt(params[1]),
                    Integer.parseInt(params[2]));
            return null;
        }
    }

    @Override
    public void onDestroy() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        try{
            // stop is wrapped because mediaPlayer is null when sound was never played; release
            // below runs only for a non-null player.
            mediaPlayer.stop();
        }catch (Exception ex){
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Created in onCreate and shut down in onDestroy; speakOut calls it directly.
     */
    private TextToSpeech tts;

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {

            // US English is requested; missing or unsupported language data is only logged.
            int result = tts.setLanguage(Locale.US);

            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "Language is not supported");
            }
        } else {
            Log.e("TTS", "Initilization Failed");
        }

    }

    private void speakOut(String str) {
        // QUEUE_FLUSH drops anything still being spoken, so a repeated tap starts over with the
        // new text.
        tts.speak(str, TextToSpeech.QUEUE_FLUSH, null);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Toast.makeText(this, "submit9: " + query, Toast.LENGTH_SHORT).show();
        // Returning false lets the SearchView carry out its default submit action.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        Toast.makeText(this, "change: " + newText, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * This request code ties the recognizer's result back to the REQ_CODE_SPEECH_INPUT case in
     * onActivityResult.
     */
    private final int REQ_CODE_SPEECH_INPUT = 100;
    /**
     * Showing google speech input dialog
     * */
    private void promptSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Recognition is requested in US English, the same locale the TTS engine uses.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.US);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.speech_prompt));
        try {
            // Throws ActivityNotFoundException when no speech recognizer is installed; a toast is
            // shown instead.
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.speech_not_supported),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Receiving speech input
     * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT: {
                if (resultCode == RESULT_OK && null != data) {
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Only the top hypothesis is checked, ignoring case and surrounding spaces, so
                    // "Apple " matches "apple".
                    if(wordx.ji.toLowerCase().trim().equals(result.get(0).toLowerCase().trim())){
                        Functions.ShowDialog(this, "Phát âm","Bạn đã phát âm chính xácx: "+result.get(0),null);
                    }else{
                        Functions.ShowDialog(this, "Phát âm","Sai: "+result.get(0),null);
                    }

                }
                break;
            }

        }
    }


}
