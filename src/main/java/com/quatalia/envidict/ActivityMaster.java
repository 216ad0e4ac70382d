/*
 * Hosts the main screen: the toolbar's search view sends every keystroke and every submit to
 * search(), which reaches a tab's fragment only when the dictionary page (0) or the irregular-verb
 * page (3) is showing. Replies come back later through resultReceiver, which is registered in
 * onCreate and unregistered in onDestroy, and are routed by tabType into those same fragments.
 * Tabs are found by their pager tag, not held as fields. The screen also loads an interstitial ad
 * and, unless a stored preference turns it off, starts ActivityCombination as a service.
 */
package com.quatalia.envidict;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The launcher: a search view in the toolbar, and five tabs in a pager. Typed text goes to the
 * tab on show; SearchSrv's results come back by broadcast.
 */
public class ActivityMaster extends AppCompatActivity {

	/**
	 * Public so other code can read or set the query; the tests drive searches by setting it.
	 */
	public SearchView searchView;
	ViewPager pager;
	InterstitialAd mInterstitialAd;

	/**
	 * Any tabType other than 0 is treated as an irregular-verb reply and goes to tab 3.
	 */
	final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle b = intent.getExtras();
			// SearchSrv marks dictionary results 0 and irregular-verb results 1.
			if (b.getInt("tabType") == 0) {
				((FragmentSearch) tab(0)).renderData(0, b.<MojiKurasu>getParcelableArrayList("result"), null);
			} else {
				((FragmentIrrVerb) tab(3)).renderData(3, null, b.<KanjiKurasu>getParcelableArrayList("result"));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_master);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		searchView = (SearchView) findViewById(R.id.search);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				search(query);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Searching on every change makes the lists follow each keystroke; clearing the
				// box searches with an empty string.
				search(newText);
				return true;
			}
		});

		pager = (ViewPager) findViewById(R.id.pager);
		// All five tabs stay alive, so the favourites tab makes its table first.
		pager.setOffscreenPageLimit(4);
		pager.setAdapter(new PagerMainAdapter(getSupportFragmentManager(), this));
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Page 2 is the favourites list, reloaded each time it is shown; any other page
				// reruns the current query, which search() ignores unless the page is 0 or 3.
				if (position == 2) {
					((FragmentFavoriteList) tab(2)).loadList();
				} else {
					search(searchView.getQuery().toString());
				}
			}
		});
		// Result broadcasts must carry exactly this action to reach resultReceiver.
		registerReceiver(resultReceiver, new IntentFilter("com.quatalia.envidict.resulsrch"));

		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.loadAd(new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build());

		// The preference defaults to true, so on a first run the service is started.
		if (getSharedPreferences("HGI1IWBDLV98BSKEGSH8", MODE_PRIVATE).getBoolean("AUTOTRANSLATEINOTHERAPP", true)) {
			startService(new Intent(this, ActivityCombination.class));
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(resultReceiver);
		super.onDestroy();
	}

	/** The fragment of a tab, by the tag that FragmentPagerAdapter gives it. */
	Fragment tab(int position) {
		// For position 3 the tag is "android:switcher:" plus the pager's id plus ":3"; the lookup
		// returns null if that fragment has not been made yet.
		return getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}

	/**
	 * Pages other than 0 and 3 do nothing with the text, so typing while on the favourites,
	 * translation or learning page starts no search.
	 */
	void search(String text) {
		if (pager.getCurrentItem() == 0) {
			((FragmentSearch) tab(0)).doOnSearch(text);
		} else if (pager.getCurrentItem() == 3) {
			// SearchSrv searches the bqt table only for tabType 3.
			FragmentIrrVerb irrVerb = (FragmentIrrVerb) tab(3);
			irrVerb.tabType = 3;
			irrVerb.doOnSearch(text);
		}
	}

	/**
	 * Before the ad has loaded, the call does nothing.
	 */
	public void showInterstitialAds() {
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Both menu items open ActivityHistory; the "type" extra is "HIS" for history and "FVRT"
		// for favourites.
		if (id == R.id.action_history || id == R.id.action_favorite) {
			Intent history = new Intent(this, ActivityHistory.class);
			history.putExtra("type", id == R.id.action_history ? "HIS" : "FVRT");
			startActivity(history);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
