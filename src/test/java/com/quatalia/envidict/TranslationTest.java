/*
 * Tests the phrase translation tab, the automatic translation of dictionary words that have no
 * entry, and the paragraph popup fed from the clipboard. Before each test a local HTTP server on a
 * loopback port is started and Constant.TRANSLATE_URL is pointed at it. The server answers each
 * request with the text prefixed by the target language in brackets, such as "[vi] text", and
 * counts the requests, so expected results are built from the input. The server is stopped after
 * each test, and one test stops it early to check the failure path.
 */
package com.quatalia.envidict;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import translator.TranslatorStandIn;

public class TranslationTest extends AppTest {
	TranslatorStandIn translator;

	@Before
	public void startTranslator() throws Exception {
		// Port 0 lets the system pick a free port, and url() reports the one chosen. The static
		// TRANSLATE_URL is reassigned before every test, so each test talks to its own server.
		translator = new TranslatorStandIn(0);
		Constant.TRANSLATE_URL = translator.url();
	}

	@After
	public void stopTranslator() {
		translator.stop();
	}

	/**
	 * Sets the text, presses the given direction button, then waits until the result no longer
	 * reads the translating message. Callers can then assert on the final text, whether it is a
	 * translation or an error.
	 */
	void translate(FragmentTranslation tab, String text, int button) throws Exception {
		tab.etText.setText(text);
		tab.getView().findViewById(button).performClick();
		waitFor(() -> !tab.txtResult.getText().toString().equals(tab.getString(R.string.translating)));
	}

	@Test
	public void phraseTabTranslatesBothWaysAndSendsNoEmptyText() throws Exception {
		ActivityMaster master = Robolectric.setupActivity(ActivityMaster.class);
		FragmentTranslation tab = (FragmentTranslation) master.tab(1);
		translate(tab, "Good morning, teacher.", R.id.bt_envi);
		assertEquals("[vi] Good morning, teacher.", tab.txtResult.getText().toString());
		translate(tab, "Tôi thích uống cà phê.", R.id.bt_vien);
		assertEquals("[en] Tôi thích uống cà phê.", tab.txtResult.getText().toString());
		// Blank input must not reach the server: after a short pause the request count is still
		// the two from the earlier translations.
		tab.etText.setText(" ");
		tab.getView().findViewById(R.id.bt_envi).performClick();
		Thread.sleep(100);
		assertEquals(2, translator.requests.get());
	}

	@Test
	public void unknownWordIsTranslatedAutomatically() throws Exception {
		ActivityMaster master = Robolectric.setupActivity(ActivityMaster.class);
		// "xyzq" has no entry, so row 0 is expected to be the automatic English-to-Vietnamese
		// translation with id -500 and row 1 the reverse with id -501. Each detail screen must
		// show the server's reply after the automatic-translation label.
		ListView list = search(master, "xyzq", 0);
		tapRow(list, 0);
		Intent detail = nextActivity();
		assertEquals("-500", detail.getStringExtra("_id"));
		JiNoSetsume screen = Robolectric.buildActivity(JiNoSetsume.class, detail).setup().get();
		waitFor(() -> html(screen.findViewById(R.id.wv)).contains("[Dịch tự động] [vi] xyzq"));
		tapRow(list, 1);
		Intent reverse = nextActivity();
		assertEquals("-501", reverse.getStringExtra("_id"));
		JiNoSetsume reverseScreen = Robolectric.buildActivity(JiNoSetsume.class, reverse).setup().get();
		waitFor(() -> html(reverseScreen.findViewById(R.id.wv)).contains("[Dịch tự động] [en] xyzq"));
	}

	/**
	 * Returns the first ImageButton among the window overlays, which the tests treat as the
	 * paragraph button. Null means none is showing.
	 */
	static ImageButton popupButton(Context service) {
		for (View view : QuickLookupTest.overlays()) if (view instanceof ImageButton) return (ImageButton) view;
		return null;
	}

	/** Copies text as another app would, more than 2 seconds after the last copy. */
	static void copy(ActivityCombination service, String text) {
		// startTime is in System.nanoTime units, so 3,000,000,000 is 3 s. The gap it creates is
		// above the 2 s limit even when copies follow each other at once.
		service.startTime -= 3000000000L;
		((ClipboardManager) service.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
	}

	@Test
	public void copiedParagraphIsTranslatedInThePopup() throws Exception {
		ActivityCombination service = Robolectric.buildService(ActivityCombination.class).create().get();
		copy(service, "The cat sat on the mat.");
		// A copied sentence shows a button rather than a popup. Clicking it toasts the translating
		// message and, once the reply arrives, starts the popup with the server's reply as its
		// meaning.
		popupButton(service).performClick();
		assertEquals(service.getString(R.string.translating), ShadowToast.getTextOfLatestToast());
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		Intent popup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("DỊCH ĐOẠN", popup.getStringExtra("word"));
		assertEquals("[vi] The cat sat on the mat.", popup.getStringExtra("mean"));

		ConnectivityManager cm = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network, the click must toast the no-internet message instead of sending
		// a request. The saved network info is restored so later steps are online again.
		shadowOf(cm).setActiveNetworkInfo(null);
		copy(service, "Two more words.");
		popupButton(service).performClick();
		assertEquals(service.getString(R.string.nointernetOnPopup), ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(online);

		// A 501-character copy is expected to be refused with the too-long toast, and no button is
		// shown.
		copy(service, new String(new char[501]).replace('\0', 'a'));
		assertEquals(service.getString(R.string.exceedmaxchar), ShadowToast.getTextOfLatestToast());
		assertNull(popupButton(service));

		// A second paragraph within 3 seconds: each button goes after its own 3 seconds.
		copy(service, "First two words.");
		copy(service, "Second two words.");
		assertEquals(4, QuickLookupTest.overlays().size());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(QuickLookupTest.overlays().isEmpty());
	}

	@Test
	public void translatorDownGivesNullAndCallersShowNothingBroken() throws Exception {
		// translateText must return null when the server is down. The phrase tab then shows the
		// no-internet message, and the -500 detail screen shows the automatic-translation label
		// with nothing after it before </body>.
		translator.stop();
		assertNull(Functions.translateText(200, "hello there", 0, 0));
		ActivityMaster master = Robolectric.setupActivity(ActivityMaster.class);
		FragmentTranslation tab = (FragmentTranslation) master.tab(1);
		translate(tab, "Good night.", R.id.bt_envi);
		assertEquals(master.getString(R.string.nointernetOnPopup), tab.txtResult.getText().toString());
		Intent detail = new Intent(master, JiNoSetsume.class).putExtra("tabType", "0").putExtra("_id", "-500").putExtra("_word", "xyzq");
		JiNoSetsume screen = Robolectric.buildActivity(JiNoSetsume.class, detail).setup().get();
		waitFor(() -> html(screen.findViewById(R.id.wv)).contains("[Dịch tự động] </body>"));
	}
}
