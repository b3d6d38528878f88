package com.melsanor.lib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** The ScrollView that a page of sections scrolls in, named in its layout. */
public class ScrollViewExtend extends ScrollView {

	public ScrollViewExtend(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
