/*
 * Tests the quick-lookup path under Robolectric. A word reaches ActivityCombination by clipboard,
 * share, boot or an explicit request, and the service starts OverlayShowingService with "word" and
 * "mean" extras. That service adds the popup to the window manager, and FloatBtnService shows the
 * floating button that can reopen it. The tests read results from three places: the next service
 * or activity the application was asked to start, the views the shadow window manager holds, and
 * the preference file from prefs(), which they also use to seed settings such as LIVETIME.
 */
package com.quatalia.envidict;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quatalia.envidict.services.FloatBtnService;
import com.quatalia.envidict.services.OverlayShowingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

public class QuickLookupTest extends AppTest {

	/**
	 * Opens the preference file by its fixed name in private mode (0). The same file holds
	 * settings the tests seed (LIVETIME, AUTOTRANSLATEINOTHERAPP) and values the services write
	 * back (CURRENTWRD, TOUCHXPOS).
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("HGI1IWBDLV98BSKEGSH8", 0);
	}

	/**
	 * Returns the views currently added through the window manager, taken from Robolectric's
	 * shadow of it. The popup, the floating button and the paragraph buttons are all counted here,
	 * so an empty list means no overlay is showing.
	 */
	static List<View> overlays() {
		ShadowWindowManagerImpl wm = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
		return wm.getViews();
	}

	/**
	 * Peeks while waiting, which leaves the intent queued, then takes it with
	 * getNextStartedService, which removes it. Two calls in a row therefore return two different
	 * starts rather than the same one twice.
	 */
	static Intent nextService() throws Exception {
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
	}

	/**
	 * A fresh ActivityCombination gets the text in the WFROMQUICK extra, and the intent it then
	 * starts is returned so its word extra can be checked.
	 */
	static Intent lookUp(String text) throws Exception {
		ActivityCombination service = Robolectric.buildService(ActivityCombination.class).create().get();
		service.onStartCommand(new Intent().putExtra("WFROMQUICK", text), 0, 1);
		return nextService();
	}

	/**
	 * Runs the full create and startCommand cycle and returns the live instance, so a test can
	 * later send it another onStartCommand or destroy it.
	 */
	static OverlayShowingService popup(String word, String mean) {
		Intent intent = new Intent().putExtra("word", word).putExtra("mean", mean);
		return Robolectric.buildService(OverlayShowingService.class, intent).create().startCommand(0, 1).get();
	}

	@Test
	public void copiedWordIsLookedUpOnceIn2Seconds() throws Exception {
		// copy moves startTime back before setting the clipboard, so the change counts as a new
		// copy. "Went" is expected to come back as the base form GO.
		ActivityCombination service = Robolectric.buildService(ActivityCombination.class).create().get();
		TranslationTest.copy(service, "Went");
		Intent popup = nextService();
		assertEquals(OverlayShowingService.class.getName(), popup.getComponent().getClassName());
		assertEquals("GO", popup.getStringExtra("word"));
		assertTrue(popup.getStringExtra("mean").contains("trở nên"));
		// Resetting startTime to now puts "book" inside the two-second window. Even after the main
		// looper runs its pending work, no service may be started.
		service.startTime = System.nanoTime();
		service.onHandleIntentData("book");
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		// Two lookups overlap: the second finds nothing before the first one's result is shown.
		service.doSearch("went");
		Thread.sleep(300);
		service.doSearch("xyzq");
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The one popup queued carries GO, from the "went" search, so the "xyzq" search produced
		// no start of its own.
		assertEquals("GO", nextService().getStringExtra("word"));
	}

	@Test
	public void lookupFallsBackToSingularThenWithoutQuotes() throws Exception {
		// Each input matches only once its spaces and plural s, or its quotes, are set aside. The
		// expected word is upper-cased in every case, including the Vietnamese one.
		assertEquals("BOOK", lookUp(" Books ").getStringExtra("word"));
		assertEquals("DOG", lookUp("'dog'").getStringExtra("word"));
		assertEquals("CHÀO", lookUp("chào").getStringExtra("word"));
	}

	@Test
	public void popupShowsCountsDownAndCloses() throws Exception {
		// A LIVETIME of 1 keeps the countdown short, so waitFor sees the popup leave by itself.
		// After it closes, the word must remain saved under CURRENTWRD, which the floating button
		// reads later.
		prefs().edit().putInt("LIVETIME", 1).commit();
		popup("go", "<b>đi</b>");
		View view = overlays().get(0);
		assertEquals("GO", ((TextView) view.findViewById(R.id.word)).getText().toString());
		// The meaning is expected in the WebView with its markup intact, not escaped.
		assertTrue(html(view.findViewById(R.id.wv)).contains("<b>đi</b>"));
		waitFor(() -> overlays().isEmpty());
		assertEquals("GO", prefs().getString("CURRENTWRD", ""));

		popup("go", "đi");
		view = overlays().get(0);
		// The nonstop button is expected to reveal the minimize button and halt the countdown.
		// After 1.5 s, longer than the LIVETIME of 1 still set, the popup remains until bt1
		// removes it.
		view.findViewById(R.id.bt_nonstop).performClick();
		assertEquals(View.VISIBLE, view.findViewById(R.id.bt_minimize).getVisibility());
		Thread.sleep(1500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(overlays().isEmpty());
		view.findViewById(R.id.bt1).performClick();
		assertTrue(overlays().isEmpty());

		// A LIVETIME of 6 keeps the countdown from closing the popup during this step. The empty
		// overlay list can then only come from minimize, which must start FloatBtnService with its
		// start action.
		prefs().edit().putInt("LIVETIME", 6).commit();
		popup("go", "đi");
		overlays().get(0).findViewById(R.id.bt_minimize).performClick();
		assertTrue(overlays().isEmpty());
		assertEquals("FLOAT_BTN_SERVICE_START", nextService().getAction());

		// A second word restarts the countdown; the first one no longer closes the popup.
		prefs().edit().putInt("LIVETIME", 3).commit();
		// Timeline with a LIVETIME of 3: the first countdown would end at 3 s, but the second word
		// arrives at 1.5 s and its countdown runs to 4.5 s. At about 3.6 s the popup must still be
		// there, showing RUN.
		OverlayShowingService shown = popup("go", "đi");
		Thread.sleep(1500);
		shown.onStartCommand(new Intent().putExtra("word", "run").putExtra("mean", "chạy"), 0, 2);
		Thread.sleep(2100);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("RUN", ((TextView) overlays().get(0).findViewById(R.id.word)).getText().toString());
		shown.onDestroy();
	}

	@Test
	public void popupQuickSearchAndLinksLookUpWords() throws Exception {
		popup("go", "<a href=\"run\">run</a>");
		View view = overlays().get(0);
		// The search button is expected to make the box visible. Typing "hel" then has to fill its
		// adapter with four suggestions.
		MyAutocompleteTextView box = (MyAutocompleteTextView) view.findViewById(R.id.quickserch);
		view.findViewById(R.id.bt_srche).performClick();
		assertEquals(View.VISIBLE, box.getVisibility());
		box.setText("hel");
		waitFor(() -> box.getAdapter().getCount() == 4);
		// The ListView only carries the box's adapter. The click listener is called directly and
		// takes the suggestion from the parent it is given, which is why swapping this list's
		// adapter below changes what it picks.
		ListView list = new ListView(box.getContext());
		list.setAdapter(box.getAdapter());
		box.getOnItemClickListener().onItemClick(list, null, 0, 0);
		assertEquals("HELLO", ((TextView) view.findViewById(R.id.word)).getText().toString());
		assertEquals(View.GONE, box.getVisibility());
		// A suggestion whose entry is no longer there leaves the popup as it is.
		list.setAdapter(new ArrayAdapter<MojiKurasu>(box.getContext(), 0, Arrays.asList(new MojiKurasu(99999, "gone", ""))));
		box.getOnItemClickListener().onItemClick(list, null, 0, 0);
		assertEquals("HELLO", ((TextView) view.findViewById(R.id.word)).getText().toString());

		WebView wv = (WebView) view.findViewById(R.id.wv);
		// Links in the meaning use the timtu: scheme. Following one must start ActivityCombination
		// with the text after the colon in WFROMQUICK, the same entry point lookUp uses.
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "timtu:run");
		Intent lookup = nextService();
		assertEquals(ActivityCombination.class.getName(), lookup.getComponent().getClassName());
		assertEquals("run", lookup.getStringExtra("WFROMQUICK"));

		// Online, the pronounce link streams the word; a short clip completes as the timed stop comes due.
		MediaPlayer[] player = recordPlayers();
		// Registers a 1000 ms clip for the exact source the pronounce link is expected to build
		// for "go", so the shadow player can prepare and play it.
		DataSource clip = DataSource.toDataSource("http://www.ispeech.org/p/generic/getaudio?text=go&voice=usenglishmale&speed=0&nonce=YOUR_ISPEECH_NONCE&action=convert");
		ShadowMediaPlayer.addMediaInfo(clip, new ShadowMediaPlayer.MediaInfo(1000, 0));
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "doctu:go");
		// Two seconds of looper time outlast the 1 s clip. The player is expected to have been
		// released by then, which is the END state.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(clip, shadowOf(player[0]).getDataSource());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
	}

	@Test
	public void floatingButtonOpensPopupOrAppMovesAndStops() throws Exception {
		// Seeds the saved word and meaning so a single tap has something to reopen. The tap must
		// start the popup with them and remove the button's own overlay.
		prefs().edit().putString("CURRENTWRD", "GO").putString("CURRENTWRDMN", "đi").commit();
		Intent start = new Intent().setAction("FLOAT_BTN_SERVICE_START");
		ServiceController<FloatBtnService> controller = Robolectric.buildService(FloatBtnService.class, start).create().startCommand(0, 1);
		FloatBtnService button = controller.get();
		assertEquals(1, overlays().size());
		button.onSingleTapConfirmed(null);
		Intent popup = nextService();
		assertEquals("GO", popup.getStringExtra("word"));
		assertEquals("đi", popup.getStringExtra("mean"));
		assertTrue(overlays().isEmpty());

		// The start action is sent again with a new start id before each gesture. Both double tap
		// and long press are expected to open ActivityMaster.
		button.onStartCommand(start, 0, 2);
		button.onDoubleTap(null);
		assertEquals(ActivityMaster.class.getName(), nextActivity().getComponent().getClassName());
		button.onStartCommand(start, 0, 3);
		button.onLongPress(null);
		assertEquals(ActivityMaster.class.getName(), nextActivity().getComponent().getClassName());

		button.onStartCommand(start, 0, 4);
		// The drag goes from (10, 10) to (300, 400). onScroll distances are previous minus
		// current, so 10 - 300 = -290 and 10 - 400 = -390. The tap that ends the drag must save
		// 300 and 400 under TOUCHXPOS and TOUCHYPOS.
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
		button.onScroll(down, MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300, 400, 0), -290, -390);
		button.onSingleTapUp(down);
		assertEquals(300, prefs().getInt("TOUCHXPOS", 0));
		assertEquals(400, prefs().getInt("TOUCHYPOS", 0));

		// The stop action is expected to remove the button overlay and call stopSelf.
		button.onStartCommand(new Intent().setAction("FLOAT_BTN_SERVICE_STOP"), 0, 5);
		assertTrue(overlays().isEmpty());
		assertTrue(shadowOf(button).isStoppedBySelf());
	}

	@Test
	public void sharedTextIsLookedUpAndOtherSharesIgnored() throws Exception {
		// A text/plain share must be passed on as WFROMQUICK, while an image share starts nothing.
		// The activity finishes in both cases.
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "went");
		assertTrue(Robolectric.buildActivity(ReceiveSendIntent.class, share).setup().get().isFinishing());
		assertEquals("went", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra("WFROMQUICK"));
		share.setType("image/png");
		assertTrue(Robolectric.buildActivity(ReceiveSendIntent.class, share).setup().get().isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void bootStartsTheWatcherUnlessTurnedOff() {
		// The first broadcast runs with AUTOTRANSLATEINOTHERAPP unset and still starts
		// ActivityCombination, so an unset value counts as on. Once the preference is false, the
		// same broadcast starts nothing.
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		new OnBootComplete().onReceive(RuntimeEnvironment.getApplication(), boot);
		assertEquals(ActivityCombination.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		prefs().edit().putBoolean("AUTOTRANSLATEINOTHERAPP", false).commit();
		new OnBootComplete().onReceive(RuntimeEnvironment.getApplication(), boot);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}
}
