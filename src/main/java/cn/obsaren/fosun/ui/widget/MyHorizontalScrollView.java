/*
 * The single child must be a ViewGroup of pages. After each size change, every page's width is set
 * to this view's width. When a touch ends, the scroll position is rounded to the nearest page,
 * scrolled there smoothly and reported to the listener.
 */
package cn.obsaren.fosun.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * Pages side by side, each as wide as this view: a swipe settles on the nearest page and tells
 * the listener which one it is.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	public interface ScrollPageListener {
		void scrollEnd(int page);
	}

	private ScrollPageListener listener;

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
	}

	public void setScrollPageListener(ScrollPageListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(final int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Posted, so the page widths are changed after the current layout pass rather than inside
		// it.
		post(new Runnable() {
			@Override
			public void run() {
				ViewGroup pages = (ViewGroup) getChildAt(0);
				for (int i = 0; i < pages.getChildCount(); i++) {
					View page = pages.getChildAt(i);
					ViewGroup.LayoutParams params = page.getLayoutParams();
					params.width = w;
					page.setLayoutParams(params);
				}
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		int action = ev.getAction();
		// The width check guards the division below.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && getWidth() > 0) {
			// Adding half a width rounds to the nearest page: scrollX 250 on a 400-px view gives
			// (250 + 200) / 400 = 1.
			int page = (getScrollX() + getWidth() / 2) / getWidth();
			smoothScrollTo(page * getWidth(), 0);
			if (listener != null) {
				// Reported on every lift, even when the page has not changed.
				listener.scrollEnd(page);
			}
		}
		return handled;
	}
}
