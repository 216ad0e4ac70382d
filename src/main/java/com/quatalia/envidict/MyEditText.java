/*
 * Gives an EditText a clear button: an icon drawn at the right edge that appears or hides
 * according to a mode string, and that empties the field when a touch is released over it. The
 * constructor installs three listeners that share the icon x and the fixed local mode, side and
 * starting text. With mode "editing", the icon shows only while the field holds text. Enter
 * key-down events are also swallowed.
 */
package com.quatalia.envidict;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class MyEditText extends EditText {

	
	public MyEditText(Context context,
                      AttributeSet attrs) {
		super (context, attrs);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		
		}
		Drawable x = getResources().getDrawable(R.drawable.ic_cleartext);
		// setCompoundDrawables draws with the drawable's current bounds, so without setting them
		// to the intrinsic size the icon would not show.
		x.setBounds(0, 0, x.getIntrinsicWidth(), 
				x.getIntrinsicHeight());
    	String ClearToHide="editing";
    	String gravity="right";
    	String text="";
        // Bắt sự kiện enter 
		this.setOnEditorActionListener (new TextView.OnEditorActionListener () {
            @Override
			public synchronized boolean onEditorAction (
					final TextView v, final int actionId,
					final KeyEvent keyEvent) {
				// Only the Enter key-down event is consumed; a null keyEvent or any other event
				// returns false, so default handling runs.
				if ((keyEvent != null)
						&& (keyEvent.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					return true;
				}
				return false;
			}
		});

		// Hiện thị clear btn
		Drawable clearButtonImage =null;
		if(ClearToHide.equals("never"))
		{
			clearButtonImage=null;
		}else if(ClearToHide.equals("always")){
			
			clearButtonImage=x;
			
		}else if(ClearToHide.equals("editing")){
			clearButtonImage=text.equals("")?null:x;
		}
		else if(ClearToHide.equals("unlessEditing"))
		{
			clearButtonImage =text.equals("")?x:null;
		}
		setCompoundDrawables(null, null, gravity.equals("right") ? clearButtonImage : null, null);

		// Clear the text when the clear button is touched
		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				MyEditText et = MyEditText.this;

				if (et.getCompoundDrawables()[gravity.equals("left") ? 0 : 2] != null) {
					if(event.getAction() == MotionEvent.ACTION_UP ){
						// Hit test on the icon strip inside the padding: with width 400, right
						// padding 16 and icon width 48, a release at x above 336 clears the field.
						if((gravity.equals("left") && event.getX() < getPaddingLeft() + x.getIntrinsicWidth()) ||
								(gravity.equals("right") && event.getX() > getWidth() - getPaddingRight() 
										- x.getIntrinsicWidth())){
							Drawable clearButtonImage =null;
							if(ClearToHide.equals("never"))
							{
								clearButtonImage=null;
							}else if(ClearToHide.equals("always")){
								
								clearButtonImage=x;
								
							}else if(ClearToHide.equals("editing")){
								clearButtonImage=null;
							}else if(ClearToHide.equals("unlessEditing")){
								clearButtonImage=x;
							}
							et.setText("");

							et.setCompoundDrawables(null, null, gravity.equals("right") ? clearButtonImage : null, null);
						}
					}
				}
				// Returning false lets EditText still handle the touch, so focus and cursor
				// placement work as usual.
				return false;
			}
		});
		
		// Biến đổi text
		this.addTextChangedListener(new TextWatcher() {

					@Override
					public void afterTextChanged(Editable s) {
						
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
						
					}

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						Drawable clearButtonImage =null;
						if(ClearToHide.equals("never"))
						{
							clearButtonImage=null;
						}
						else if(ClearToHide.equals("always"))
						{							
							clearButtonImage=x;	
						}
						else if(ClearToHide.equals("editing"))
						{
							// Recomputed from the current text, so the first typed character shows
							// the icon and deleting the last one hides it.
							clearButtonImage=MyEditText.this.getText().toString().equals("")?null:x;
						}
						else if(ClearToHide.equals("unlessEditing"))
						{
							clearButtonImage =MyEditText.this.getText().toString().equals("")?x:null;
						}
						
						MyEditText.this.setCompoundDrawables(null, null,
								gravity.equals("right") ? clearButtonImage : null, null);

					}
				});
	}
}
