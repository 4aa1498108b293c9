/*
 * An EditText that stops its ancestors from intercepting its touch gestures, so a drag inside the
 * field stays with the field instead of scrolling an enclosing container.
 */
package com.lorritra.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class EditTextInSV extends EditText {

	private EditTextInSV mThis = this;
		
	public EditTextInSV(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EditTextInSV(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditTextInSV(Context context) {
		super(context);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The request is sent on down and again on each move, and ViewGroup passes it up through
		// every ancestor. The event itself still goes to the normal EditText handling below.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mThis.getParent().requestDisallowInterceptTouchEvent(true);
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			mThis.getParent().requestDisallowInterceptTouchEvent(true);
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			
		}
		return super.onTouchEvent(ev);
	}

}
