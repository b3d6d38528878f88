/*
 * While scrolled to the top, a downward move shifts the set view by half the finger's distance and
 * consumes the event. Lifting or cancelling clears the start point and animates the view back over
 * 200 ms.
 */
package cn.obsaren.fosun.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView whose view set by setView stretches when pulled down past the top, and springs
 * back when let go.
 */
public class DampScrollView extends ScrollView {

	private View view;
	private float startY = -1;

	public DampScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setView(View view) {
		this.view = view;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// UP and CANCEL pass at any scroll position, so the view always springs back; MOVE counts
		// only at the top.
		if (view != null && (getScrollY() == 0 || ev.getAction() != MotionEvent.ACTION_MOVE)) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (startY < 0) {
					// The start point comes from the first move at the top, not from DOWN, so a
					// pull measures from where the top was reached.
					startY = ev.getY();
				}
				float pull = ev.getY() - startY;
				if (pull > 0) {
					// Half the pull: 100 px of finger moves the view 50 px.
					view.setTranslationY(pull / 2);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				startY = -1;
				view.animate().translationY(0).setDuration(200).start();
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
}
