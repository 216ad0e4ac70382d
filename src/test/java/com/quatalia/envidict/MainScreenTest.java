/*
 * Drives the app through Robolectric against the bundled dictionary. The tests cover the main
 * screen's tabs and the service it starts, and searches in the dictionary and irregular-verb tabs
 * through the search view and SearchSrv. They also cover the learning pages, the query rules of
 * DictDbHelper, and DBManager's counted opening and closing. The expected counts, words and ids
 * come from the envi03.db asset's contents, so changing that data means changing these numbers.
 */
package com.quatalia.envidict;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.quatalia.envidict.services.SearchSrv;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

public class MainScreenTest extends AppTest {

	@Test
	public void appStartsWithFiveTabsAndTheDatabase() throws Exception {
		ActivityMaster master = Robolectric.setupActivity(ActivityMaster.class);
		ViewPager pager = (ViewPager) master.findViewById(R.id.pager);
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(master.getString(R.string.tab_dictionary), pager.getAdapter().getPageTitle(0));
		assertEquals(master.getString(R.string.tab_hta), pager.getAdapter().getPageTitle(4));
		assertTrue(new File(Constant.APP_FOLDER + "envi03.db").exists());
		// ActivityCombination is the first service started, because the auto-translate preference
		// defaults to true.
		assertEquals(ActivityCombination.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void dictionarySearchListsBothDictionariesAndOpensARow() throws Exception {
		ActivityMaster master = Robolectric.setupActivity(ActivityMaster.class);
		// "ch" matches rows in both tables: English rows come first (index 0 is "chair") and
		// Vietnamese rows after (index 5 is "chạy"), told apart by their text colour.
		ListView list = search(master, "ch", 0);
		assertEquals(6, list.getAdapter().getCount());
		TextView en = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.listrow_ji);
		TextView vi = (TextView) list.getAdapter().getView(5, null, list).findViewById(R.id.listrow_ji);
		assertEquals("chair", en.getText().toString());
		assertEquals("chạy", vi.getText().toString());
		assertEquals(master.getResources().getColor(R.color.nomarlcolor), en.getCurrentTextColor());
		assertEquals(master.getResources().getColor(R.color.vijacolor), vi.getCurrentTextColor());

		list = search(master, "went", 0);
		TextView mean = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.listrow_jinokaisetsu);
		// The stored meaning "@go" marks a reference, which is shown as the sameto string filled
		// with "go".
		assertEquals(master.getString(R.string.sameto, "go"), mean.getText().toString());
		tapRow(list, 0);
		Intent detail = nextActivity();
		assertEquals(JiNoSetsume.class.getName(), detail.getComponent().getClassName());
		// The detail screen receives the row id as a string, plus tabType "0" for the dictionary
		// tab.
		assertEquals(String.valueOf(idOf("went")), detail.getStringExtra("_id"));
		assertEquals("0", detail.getStringExtra("tabType"));

		// A blank query shows the stored list and starts no search.
		master.searchView.setQuery("  ", false);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertEquals(0, list.getAdapter().getCount());

		list = search(master, "xyzq", 0);
		// With a network present, an unmatched word gives two placeholder rows with the negative
		// ids -500 and -501.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(-500, ((MojiKurasu) list.getAdapter().getItem(0)).id);
		assertEquals(-501, ((MojiKurasu) list.getAdapter().getItem(1)).id);

		// A sticky restart brings no intent; the stopped service leaves no worker thread behind.
		Callable<Long> workers = () -> Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("ServiceStartArguments")).count();
		long before = workers.call();
		ServiceController<SearchSrv> restarted = Robolectric.buildService(SearchSrv.class).create();
		// A null intent stands for a sticky restart, and the call must not throw.
		restarted.get().onStartCommand(null, 0, 1);
		restarted.destroy();
		waitFor(() -> workers.call() == before);
	}

	@Test
	public void irregularVerbsTabListsFiltersAndOpensTheVerb() throws Exception {
		ActivityMaster master = Robolectric.setupActivity(ActivityMaster.class);
		ListView list = ((FragmentIrrVerb) master.tab(3)).lv;
		((ViewPager) master.findViewById(R.id.pager)).setCurrentItem(3);
		runStartedServices();
		waitFor(() -> list.getAdapter() != null);
		assertEquals(13, list.getAdapter().getCount());
		// The filter text need not be the base form: "wen" keeps only the row whose v1 is "go".
		search(master, "wen", 3);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("go", ((KanjiKurasu) list.getAdapter().getItem(0)).v1);
		tapRow(list, 0);
		Intent detail = nextActivity();
		assertEquals("go", detail.getStringExtra("word"));
		// Opening the verb's intent shows the word from its "word" extra.
		JiNoSetsume screen = Robolectric.buildActivity(JiNoSetsume.class, detail).setup().get();
		assertEquals("go", ((TextView) screen.findViewById(R.id.txt_word)).getText().toString());
	}

	@Test
	public void learningTabOpensEachPage() throws Exception {
		ActivityMaster master = Robolectric.setupActivity(ActivityMaster.class);
		ListView list = ((ListFragment) master.tab(4)).getListView();
		// The keys FragmentLearn sends differ from these asset names, so ShowHtml maps each key to
		// its file, for example "thi" to cacthi.html and "hatsuon" to qtpa.html.
		String[] files = {"cacthi.html", "qtpa.html", "esed.html", "trongam.html"};
		for (int i = 0; i < 4; i++) {
			tapRow(list, i);
			ShowHtml page = Robolectric.buildActivity(ShowHtml.class, nextActivity()).setup().get();
			assertEquals("file:///android_asset/" + files[i], shadowOf((WebView) page.findViewById(R.id.wvmain)).getLastLoadedUrl());
			// Each asset must hold more than 500 bytes, so an empty page fails the test.
			assertTrue(master.getAssets().open(files[i]).available() > 500);
		}
	}

	@Test
	public void dictionaryRules() throws Exception {
		SQLiteDatabase db = DBManager.getInstance().openDatabase();
		// Vietnamese letters skip the English table; the accent-free column finds accented words.
		ArrayList<MojiKurasu> rows = DictDbHelper.search("chạ", db, RuntimeEnvironment.getApplication(), true);
		assertEquals(1, rows.size());
		assertEquals(1, rows.get(0).type);
		assertEquals("sách", DictDbHelper.search("sach", db, RuntimeEnvironment.getApplication(), true).get(0).ji);
		// No placeholder rows offline, nor for callers outside the main app.
		assertTrue(DictDbHelper.search("xyzq", db, RuntimeEnvironment.getApplication(), false).isEmpty());
		// Clearing the active network makes the placeholder rows disappear even when the flag is
		// true.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertTrue(DictDbHelper.search("xyzq", db, RuntimeEnvironment.getApplication(), true).isEmpty());
		// Exact lookups: English first, then Vietnamese; a reference keeps its "@" meaning.
		assertEquals("@go", DictDbHelper.searchEq("went", db).mn);
		// "nhà" is not in the English table, so the Vietnamese lookup answers with type 1; a word
		// in neither table gives null.
		assertEquals(1, DictDbHelper.searchEq("nhà", db).type);
		assertNull(DictDbHelper.searchEq("nhàx", db));
		// English-English text comes only from the English table; Vietnamese words arrive URL-encoded.
		assertFalse(DictDbHelper.getWordDetailByWord("hello", db, 0).mnaa.isEmpty());
		assertEquals("", DictDbHelper.getWordDetailByWord("cat", db, 0).mnaa);
		// The + and %XX forms are decoded before lookup, so "c%C3%A0+ph%C3%AA" finds "cà phê".
		assertEquals("cà phê", DictDbHelper.getWordDetailByWord("c%C3%A0+ph%C3%AA", db, 1).ji);
		// An unknown id gives null rather than an empty record.
		assertNull(DictDbHelper.getWordDetail("999999", db, 0));
		assertEquals("run", DictDbHelper.searchKanji("ra", db).get(0).v1);
		DBManager.getInstance().closeDatabase();
	}

	@Test
	public void databaseManagerCountsOpensAndHelperKeepsTheCopy() throws Exception {
		// Both open calls return the same counted database: it stays open after the first close
		// and closes only when the count reaches zero.
		SQLiteDatabase first = DBManager.getInstance().openDatabaseRead();
		assertSame(first, DBManager.getInstance().openDatabase());
		DBManager.getInstance().closeDatabase();
		assertTrue(first.isOpen());
		DBManager.getInstance().closeDatabase();
		assertFalse(first.isOpen());

		DBHelper helper = new DBHelper(RuntimeEnvironment.getApplication());
		assertEquals(Constant.APP_FOLDER + "envi03.db", helper.db_path);
		File copy = new File(helper.db_path);
		long size = RuntimeEnvironment.getApplication().getAssets().open("envi03.db").available();
		// Setting the time to 0 lets the test see that createDataBase leaves an existing copy
		// untouched.
		copy.setLastModified(0);
		helper.createDataBase();
		assertEquals(0, copy.lastModified());
		// Writing one byte spoils the copy; onUpgrade must replace it with the full asset, so its
		// length matches the asset's size again.
		FileOutputStream out = new FileOutputStream(copy);
		out.write(1);
		out.close();
		helper.onUpgrade(null, 1, 2);
		assertEquals(size, copy.length());
	}
}
