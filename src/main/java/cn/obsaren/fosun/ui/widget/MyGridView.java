package cn.obsaren.fosun.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.melsanor.lib.ui.widget.GridViewInScrollView;

/**
 * A GridView as tall as all its rows, to sit inside a scrolling view.
 */
public class MyGridView extends GridViewInScrollView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
