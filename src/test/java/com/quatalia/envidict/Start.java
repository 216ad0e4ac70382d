package com.quatalia.envidict;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;

/**
 * The README's start: builds ActivityMaster under Robolectric, types each word of -Dwords into
 * its search view, runs the services the app starts and prints the rows the dictionary tab shows.
 */
public class Start extends AppTest {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		ActivityMaster master = Robolectric.setupActivity(ActivityMaster.class);
		runStartedServices();
		for (String word : System.getProperty("words", "").trim().split("\\s+")) {
			ListView list = search(master, word, 0);
			System.out.println("== " + word);
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				System.out.println(((TextView) row.findViewById(R.id.listrow_ji)).getText() + "\t"
						+ ((TextView) row.findViewById(R.id.listrow_jinokaisetsu)).getText());
			}
		}
	}
}
