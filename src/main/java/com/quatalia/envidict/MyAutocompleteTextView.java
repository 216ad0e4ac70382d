package com.quatalia.envidict;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * The popup's quick-search box, usable from a layout.
 */
public class MyAutocompleteTextView extends AutoCompleteTextView {

	public MyAutocompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
