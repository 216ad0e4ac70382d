/*
 * Translates the typed text in either direction, English to Vietnamese or back, chosen by which of
 * two buttons is pressed. The request runs in an AsyncTask so the network call stays off the main
 * thread. Its result, or a no-internet message when it fails, replaces the "translating" text.
 */
package com.quatalia.envidict;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Phrase tab: the typed text is sent to the online translator, English to Vietnamese or back.
 */
public class FragmentTranslation extends Fragment {

	MyEditText etText;
	TextView txtResult;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_translation, container, false);
		etText = (MyEditText) mView.findViewById(R.id.et_text);
		txtResult = (TextView) mView.findViewById(R.id.txt_result);
		mView.findViewById(R.id.bt_envi).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				translate(0);
			}
		});
		mView.findViewById(R.id.bt_vien).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				translate(1);
			}
		});
		return mView;
	}

	/** direction 0 is English to Vietnamese, 1 Vietnamese to English; an empty text sends nothing. */
	void translate(final int direction) {
		final String text = etText.getText().toString();
		// Text that is only whitespace also sends nothing and leaves the previous result shown.
		if (text.trim().equals("")) return;
		txtResult.setText(R.string.translating);
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// The same index is used for both ends: 0 gives source en and target vi, 1 gives
				// vi and en; text over 2500 characters is cut to 2500.
				return Functions.translateText(2500, text, direction, direction);
			}

			@Override
			protected void onPostExecute(String result) {
				// translateText returns null on any failure, and that case is shown as the
				// no-internet message.
				txtResult.setText(result == null ? getString(R.string.nointernetOnPopup) : result);
			}
		}.execute();
	}
}
