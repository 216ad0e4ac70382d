package com.quatalia.envidict;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** Plays the Android host's part that Robolectric leaves to the test: storage and started services. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	final Map<String, Service> running = new HashMap<String, Service>();

	@Before
	public void fixExternalStorage() {
		// Keeps external storage where Constant.APP_FOLDER was first taken, as it is on a device.
		ShadowEnvironment.setExternalStorageDirectory(new File(Constant.APP_FOLDER).getParentFile().getParentFile().toPath());
		new File(Constant.APP_FOLDER + "favarite.db").delete();
	}

	/** Runs each service the app asked to start, as the host does: one instance per class. */
	void runStartedServices() throws Exception {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (intent.getComponent() == null) continue; // another app's service: none here
			String name = intent.getComponent().getClassName();
			Service service = running.get(name);
			if (service == null || shadowOf(service).isStoppedBySelf()) {
				service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
				running.put(name, service);
			}
			service.onStartCommand(intent, 0, 1);
		}
	}

	/** Types the query into ActivityMaster's search view and waits for the tab on show to list the results. */
	ListView search(ActivityMaster master, String query, int tab) throws Exception {
		ListView list = tab == 0 ? ((FragmentSearch) master.tab(0)).lv : ((FragmentIrrVerb) master.tab(3)).lv;
		Object before = list.getAdapter();
		master.searchView.setQuery(query, false);
		runStartedServices();
		waitFor(() -> list.getAdapter() != before);
		return list;
	}

	static View tapRow(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
		return row;
	}

	static Intent nextActivity() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static long idOf(String word) {
		SQLiteDatabase db = DBManager.getInstance().openDatabase();
		long id = DictDbHelper.searchEq(word, db).id;
		DBManager.getInstance().closeDatabase();
		return id;
	}

	/** Holds the latest MediaPlayer made; like a device's, it throws when a released player is called. */
	static MediaPlayer[] recordPlayers() {
		final MediaPlayer[] player = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> {
			player[0] = mp;
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		});
		return player;
	}

	static String html(View webView) {
		return shadowOf((WebView) webView).getLastLoadDataWithBaseURL().data;
	}

	/** Lets the main looper and the app's worker threads run until the condition holds (10 s at most). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}
}
