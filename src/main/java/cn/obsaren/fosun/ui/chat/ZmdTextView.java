/*
 * A TextView subclass whose only change is reporting focus at all times, so marquee text animates
 * even while another view holds focus; the three constructors pass straight to TextView.
 */
package cn.obsaren.fosun.ui.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ZmdTextView extends TextView{
	
	public ZmdTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ZmdTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ZmdTextView(Context context) {
		super(context);
	}

	// Always report focus so marquee scrolling keeps running
	@Override
	public boolean isFocused() {
		return true;
	}
	

}
