package com.quatalia.envidict;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class MainScreenTest extends AppTest {

	@Test
	public void appStartsWithFiveTabsAndTheDatabase() {
		ActivityMaster master = Robolectric.setupActivity(ActivityMaster.class);
		ViewPager pager = (ViewPager) master.findViewById(R.id.pager);
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(master.getString(R.string.tab_hta), pager.getAdapter().getPageTitle(4));
		assertTrue(new File(Constant.APP_FOLDER + "envi03.db").exists());
	}
}
