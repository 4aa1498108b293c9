/*
 * A LinearLayout with no behaviour of its own; each constructor passes its arguments to the
 * matching LinearLayout constructor.
 */
package com.lorritra.library.view.multimage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 功能：预览图片<br />
 */
public class GalleryView extends LinearLayout {

	public GalleryView(Context context) {
		super(context);
	}

	public GalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("NewApi")
	public GalleryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
