/*
 * A ViewPager that lets a swipe change pages only when the image on the current page allows it.
 * handleMotionEvent stores the touch-down point in last and, on move or up, returns the x/y offset
 * from that point. onTouchEvent and onInterceptTouchEvent both pass that offset through the same
 * gate, together with the pagerCanScroll, onLeftSide and onRightSide state of mCurrentView. Only
 * when the gate opens does the event reach ViewPager's own handling. mCurrentView must be set
 * before the first touch arrives.
 */
package cn.obsaren.fosun.ui.widget.image;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GalleryViewPager extends ViewPager {
	PointF last;
	/**
	 * Read on every touch and intercept call, so it must be non-null and point at the image on the
	 * visible page.
	 */
	public TouchImageView mCurrentView;

	public GalleryViewPager(Context context) {
		super(context);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			super.onTouchEvent(ev);
		}

		// Handle drag between images within this view
		boolean ignoreTouch = false;
		
		// Null on ACTION_DOWN and on any action other than move or up; otherwise {dx, dy} from the
		// down point. For example, down at x=100 then move to x=60 gives dx=-40, a leftward drag.
		float[] direction = handleMotionEvent(ev);
		if (mCurrentView.pagerCanScroll()) {
			ignoreTouch = super.onTouchEvent(ev);
		} else if (direction != null && mCurrentView.onRightSide
				&& direction[0] < 0) {
			// The image is scrolled to its right edge and the finger moves left, so the pager may
			// advance to the next page.
			ignoreTouch = super.onTouchEvent(ev);
		} else if (direction != null && mCurrentView.onLeftSide
				&& direction[0] > 0) {
			ignoreTouch = super.onTouchEvent(ev);
		} else if (direction == null
				&& (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
			// With no offset, such as on ACTION_DOWN, the pager still sees the event while the
			// image sits at either edge, so it has the start of a gesture it may take over.
			ignoreTouch = super.onTouchEvent(ev);
		} else {
			// Otherwise the event is left to the image, which pans inside itself.
			ignoreTouch = false;
		}

		return ignoreTouch;
	}

	/**
	 * Uses only pointer index 0. A move or up needs last to have been set by an earlier
	 * ACTION_DOWN.
	 */
	private float[] handleMotionEvent(MotionEvent ev) {
		float[] result = null;
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			last = new PointF(ev.getX(0), ev.getY(0));
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			PointF curr = new PointF(ev.getX(0), ev.getY(0));
			result = new float[] { curr.x - last.x, curr.y - last.y };
			break;

		}
		return result;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			super.onInterceptTouchEvent(ev);
		}

		// Handle drag between images within this view
		boolean ignoreTouch = false;
		// Applies the same gate as onTouchEvent, so the pager intercepts a drag from the image
		// only under the same conditions.
		float[] direction = handleMotionEvent(ev);
		if (mCurrentView.pagerCanScroll()) {
			ignoreTouch = super.onInterceptTouchEvent(ev);
		} else if (direction != null && mCurrentView.onRightSide
				&& direction[0] < 0) {
			ignoreTouch = super.onInterceptTouchEvent(ev);
		} else if (direction != null && mCurrentView.onLeftSide
				&& direction[0] > 0) {
			ignoreTouch = super.onInterceptTouchEvent(ev);
		} else if (direction == null
				&& (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
			ignoreTouch = super.onInterceptTouchEvent(ev);
		} else {
			ignoreTouch = false;
		}

		return ignoreTouch;

	}
}
