/*
 * Tests the word detail screen JiNoSetsume and the lists built on the saved-words database. It
 * covers opening an entry by id or by word, links between entries, favourites and history, the
 * speech check, pronunciation, and the singular and date helpers. The screen is opened with
 * tabType, _id and word extras: with "0" the id picks the entry, and with "-1" the word decides,
 * since the same id "1" is passed every time. Favourites and history live in the fvrt and his
 * tables of favarite.db under Constant.APP_FOLDER, which the tests open directly to seed rows and
 * to check what the screens wrote.
 */
package com.quatalia.envidict;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.speech.RecognizerIntent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quatalia.envidict.utilities.Inflector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

public class WordDetailTest extends AppTest {

	/**
	 * Puts the extras the screen reads on the intent and runs the activity through setup, so its
	 * views are filled before the caller inspects them.
	 */
	static JiNoSetsume open(String tabType, String id, String word) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JiNoSetsume.class)
				.putExtra("tabType", tabType).putExtra("_id", id).putExtra("word", word);
		return Robolectric.buildActivity(JiNoSetsume.class, intent).setup().get();
	}

	static String word(Activity screen) {
		return ((TextView) screen.findViewById(R.id.txt_word)).getText().toString();
	}

	/**
	 * Creates the table if it is absent and inserts one row of type 0 with no content. indx holds
	 * the time as text, and id is the dictionary id of the word, so a row opened from a list leads
	 * to that entry. Because id is the primary key, adding the same word twice to one table raises
	 * an SQL error.
	 */
	static void addHistory(SQLiteDatabase db, String table, String time, String word) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + table + "(indx DATETIME, id VARCHAR PRIMARY KEY, word VARCHAR, type INTEGER, content TEXT);");
		db.execSQL("INSERT INTO " + table + "(indx, id, word, type) VALUES(?,?,?,0);", new Object[]{time, idOf(word), word});
	}

	@Test
	public void detailByIdShowsTheEntryTogglesEnglishEnglishAndRecordsHistory() {
		// Opening book by id shows the Vietnamese meaning. Its bt_dicaa button switches to the
		// English-English text and back, and its label changes to offer the way back.
		JiNoSetsume book = open("0", String.valueOf(idOf("book")), null);
		assertEquals("book", word(book));
		assertTrue(html(book.findViewById(R.id.wv)).contains("quyển sách"));
		Button aa = (Button) book.findViewById(R.id.bt_dicaa);
		assertEquals(View.VISIBLE, aa.getVisibility());
		aa.performClick();
		assertEquals("ANH-VIỆT", aa.getText().toString());
		assertTrue(html(book.findViewById(R.id.wv)).contains("printed pages"));
		aa.performClick();
		assertTrue(html(book.findViewById(R.id.wv)).contains("quyển sách"));

		// cat must hide the button, and opening "went" must show the base form go. All three opens
		// are expected in his, stored under the words shown.
		assertEquals(View.GONE, open("0", String.valueOf(idOf("cat")), null).findViewById(R.id.bt_dicaa).getVisibility());
		assertEquals("go", word(open("0", String.valueOf(idOf("went")), null)));
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(Constant.APP_FOLDER + "favarite.db", null);
		assertEquals(3, DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM his WHERE word IN ('book','cat','go');", null));
		db.close();
	}

	@Test
	public void detailByWordFallsBackAndFollowsLinks() {
		// The plural, the irregular plural "children" and the quoted form must each resolve to the
		// base entry.
		assertEquals("book", word(open("-1", "1", "Books")));
		assertEquals("child", word(open("-1", "1", "children")));
		assertEquals("book", word(open("-1", "1", "\"book\"")));
		// jog's meaning links to run through a timtu: href. The WebView client must consume the
		// link (return true) and start a new detail screen whose word extra is run.
		JiNoSetsume jog = open("-1", "1", "jog");
		assertTrue(html(jog.findViewById(R.id.wv)).contains("href=\"timtu:run\""));
		WebView wv = (WebView) jog.findViewById(R.id.wv);
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "timtu:run"));
		Intent link = nextActivity();
		assertEquals("run", link.getStringExtra("word"));
		assertEquals("run", word(Robolectric.buildActivity(JiNoSetsume.class, link).setup().get()));
	}

	@Test
	public void favouritesAreAddedListedNewestFirstOpenedAndDeleted() throws Exception {
		// book is added through the screen and cat directly with an older time. That leaves two
		// favourites, with book first because its time is newer.
		JiNoSetsume book = open("0", String.valueOf(idOf("book")), null);
		book.findViewById(R.id.bt_addfavorite).performClick();
		assertEquals(book.getString(R.string.msg_favoriteadded), ShadowToast.getTextOfLatestToast());
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(Constant.APP_FOLDER + "favarite.db", null);
		addHistory(db, "fvrt", "2000-01-01 00:00:00", "cat");

		ActivityMaster master = Robolectric.setupActivity(ActivityMaster.class);
		((ViewPager) master.findViewById(R.id.pager)).setCurrentItem(2);
		ListView list = ((FragmentFavoriteList) master.tab(2)).lv;
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("book", ((MojiKurasu) list.getAdapter().getItem(0)).ji);
		// tapRow returns the tapped row view, whose delete button removes the entry from both the
		// list and the table.
		View row = tapRow(list, 0);
		assertEquals(String.valueOf(idOf("book")), nextActivity().getStringExtra("_id"));
		row.findViewById(R.id.bt_deleteword).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM fvrt;", null));

		// At 10000 favourites the oldest one ("cat") is dropped.
		db.beginTransaction();
		// The 9999 added rows plus the remaining cat make 10000. A single transaction commits once
		// instead of once per insert. After reloading, the list must show 10000 while the table
		// ends at 9999, with cat, the oldest, removed.
		for (int i = 0; i < 9999; i++) db.execSQL("INSERT INTO fvrt(indx, id, word, type) VALUES(?,?,?,0);", new Object[]{"2010-01-01 " + i, "9" + i, "w" + i});
		db.setTransactionSuccessful();
		db.endTransaction();
		((FragmentFavoriteList) master.tab(2)).loadList();
		assertEquals(10000, ((FragmentFavoriteList) master.tab(2)).lv.getAdapter().getCount());
		assertEquals(0, DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM fvrt WHERE word='cat';", null));
		assertEquals(9999, DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM fvrt;", null));
		db.close();
	}

	@Test
	public void historyListsNewestFirstOpensDeletesAndClears() {
		// Three history rows with different times, plus one favourite. The history list must order
		// them newest first (dog, cat, apple) and must not show the favourite.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(Constant.APP_FOLDER + "favarite.db", null);
		addHistory(db, "his", "2020-01-01 10:00:00", "cat");
		addHistory(db, "his", "2021-06-01 10:00:00", "dog");
		addHistory(db, "his", "2019-01-01 10:00:00", "apple");
		addHistory(db, "fvrt", "2019-01-01 10:00:00", "water");

		ActivityMaster master = Robolectric.setupActivity(ActivityMaster.class);
		master.onOptionsItemSelected(new RoboMenuItem(R.id.action_history));
		ActivityHistory history = Robolectric.buildActivity(ActivityHistory.class, nextActivity()).setup().get();
		ListView list = (ListView) history.findViewById(R.id.lv_dic);
		assertEquals("dog", ((MojiKurasu) list.getAdapter().getItem(0)).ji);
		assertEquals("apple", ((MojiKurasu) list.getAdapter().getItem(2)).ji);
		tapRow(list, 0);
		assertEquals(String.valueOf(idOf("dog")), nextActivity().getStringExtra("_id"));
		// Row 1 is cat. Deleting it must leave two rows and remove cat from his.
		tapRow(list, 1).findViewById(R.id.bt_deleteword).performClick();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(0, DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM his WHERE word='cat';", null));

		// Clear all asks for confirmation. The list and table are expected to be empty only after
		// the positive button is pressed and the looper runs its posted work.
		history.onOptionsItemSelected(new RoboMenuItem(R.id.action_clearall));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM his;", null));

		// The same ActivityHistory, opened from the favourite item, must list fvrt rows. Clearing
		// there empties fvrt but keeps the his row added just before, so each clear touches only
		// its own table.
		master.onOptionsItemSelected(new RoboMenuItem(R.id.action_favorite));
		ActivityHistory favourites = Robolectric.buildActivity(ActivityHistory.class, nextActivity()).setup().get();
		assertEquals("water", ((MojiKurasu) ((ListView) favourites.findViewById(R.id.lv_dic)).getAdapter().getItem(0)).ji);
		addHistory(db, "his", "2022-01-01 10:00:00", "cat");
		favourites.onOptionsItemSelected(new RoboMenuItem(R.id.action_clearall));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM fvrt;", null));
		assertEquals(1, DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM his;", null));
		db.close();
	}

	@Test
	public void speechTestComparesTheFirstResultWithTheWord() {
		JiNoSetsume book = open("0", String.valueOf(idOf("book")), null);
		book.findViewById(R.id.bt_voice).performClick();
		// The voice button starts a speech recognition request for a result. Each reply lists what
		// was said first and the correct word second, and only the first is compared. " Book" is
		// accepted despite its leading space and capital, while boat is reported wrong even though
		// book follows it.
		Intent recogniser = shadowOf(book).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recogniser.getAction());
		for (String said : new String[]{" Book", "boat"}) {
			Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList(said, "book")));
			shadowOf(book).receiveResult(recogniser, Activity.RESULT_OK, result);
			String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
			assertEquals(said.equals("boat") ? "Sai: boat" : "Bạn đã phát âm chính xácx:  Book", message);
		}
	}

	@Test
	public void soundIsSpokenOfflineAndStreamedOnline() {
		JiNoSetsume book = open("0", String.valueOf(idOf("book")), null);
		ConnectivityManager cm = (ConnectivityManager) book.getSystemService(Activity.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		// Offline, the play button must speak the word through text-to-speech. For id 99999, which
		// has no entry, pressing it must not throw.
		shadowOf(cm).setActiveNetworkInfo(null);
		book.findViewById(R.id.bt_playsound).performClick();
		assertEquals("book", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
		JiNoSetsume missing = open("0", "99999", null);
		shadowOf((ConnectivityManager) missing.getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		missing.findViewById(R.id.bt_playsound).performClick();

		// Online, the button streams a clip for the word and hides itself while it plays. The
		// registered clip lasts 1 s, so the button must be visible again after 2 s of looper time.
		shadowOf(cm).setActiveNetworkInfo(online);
		MediaPlayer[] player = recordPlayers();
		String url = "http://www.ispeech.org/p/generic/getaudio?text=book&voice=usenglishmale&speed=0&action=convert";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
		book.findViewById(R.id.bt_playsound).performClick();
		assertEquals(View.INVISIBLE, book.findViewById(R.id.bt_playsound).getVisibility());
		assertEquals(DataSource.toDataSource(url), shadowOf(player[0]).getDataSource());
		// A clip shorter than 2.3 s completes as the timed stop comes due.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, book.findViewById(R.id.bt_playsound).getVisibility());
	}

	@Test
	public void singularizeAndDateRules() {
		Inflector inflector = new Inflector();
		// Each pair is an input and its expected singular. The cases cover a plain s, es after x
		// and ch, ies to y, ves to f or fe, irregular plurals, and words already singular or
		// ending in ss or us, which stay as they are.
		String[][] cases = {{"books", "book"}, {"boxes", "box"}, {"churches", "church"}, {"cities", "city"},
				{"wolves", "wolf"}, {"knives", "knife"}, {"houses", "house"}, {"women", "woman"}, {"children", "child"},
				{"feet", "foot"}, {"teeth", "tooth"}, {"mice", "mouse"}, {"people", "person"}, {"glass", "glass"},
				{"bus", "bus"}, {"book", "book"}, {"days", "day"}};
		for (String[] c : cases) assertEquals(c[1], inflector.singularize(c[0]));
		// Straight and curly double quotes and the apostrophe are all expected to be dropped.
		assertEquals("book", Functions.removeQuotes("\"bo'ok“”"));
		// The timestamp is zero-padded year-month-day hour:minute:second. With that fixed layout,
		// plain string comparison orders times correctly, which is what lets the text times in
		// indx sort as times.
		assertTrue(Functions.getDateTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertTrue("2021-06-01 10:00:00".compareTo("2021-06-01 09:59:59") > 0);
	}
}
