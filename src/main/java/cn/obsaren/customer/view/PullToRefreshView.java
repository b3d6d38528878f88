/*
 * Wraps its first XML child between a hidden header note and footer note. onInterceptTouchEvent
 * takes over a drag once it passes the touch slop toward an edge the content has reached and that
 * has a listener; onTouchEvent then shows the note and, on release past pullDistance, calls that
 * listener.
 */
package cn.obsaren.customer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Holds a list (or a ScrollView): pulling it down from its top asks the header listener to reload,
 * pulling it up from its bottom asks the footer listener for more.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private static final int PULL_NONE = 0;
	private static final int PULL_HEADER = 1;
	private static final int PULL_FOOTER = 2;

	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	private TextView headerView;
	private TextView footerView;
	private View content;
	private int pullDistance;
	private int touchSlop;
	private float downY;
	/**
	 * Which edge the current drag pulls; reset on each down and after each release.
	 */
	private int pulling = PULL_NONE;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Sixty density-independent pixels: on a density 2 screen the pull must reach 120 px to
		// trigger.
		pullDistance = (int) (60 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerView = note(context);
		footerView = note(context);
	}

	private TextView note(Context context) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setPadding(0, 20, 0, 20);
		view.setVisibility(GONE);
		return view;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Read before the notes are added, since inserting the header at index 0 shifts the
		// content to index 1.
		content = getChildAt(0);
		addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	public void onHeaderRefreshComplete() {
		headerView.setVisibility(GONE);
	}

	public void onFooterRefreshComplete() {
		footerView.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			if (dy > touchSlop && headerListener != null && contentAtTop()) {
				pulling = PULL_HEADER;
			} else if (dy < -touchSlop && footerListener != null && contentAtBottom()) {
				pulling = PULL_FOOTER;
			}
			// Returning true once sends the rest of the gesture to onTouchEvent and a cancel to
			// the child.
			return pulling != PULL_NONE;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy = Math.abs(ev.getY() - downY);
		TextView note = pulling == PULL_HEADER ? headerView : footerView;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pulling != PULL_NONE) {
				note.setVisibility(VISIBLE);
				note.setText(dy >= pullDistance ? "松开即可刷新"
						: pulling == PULL_HEADER ? "下拉刷新" : "上拉加载更多");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release short of pullDistance just hides the note; past it the note keeps its
			// loading text until onHeaderRefreshComplete or onFooterRefreshComplete is called.
			if (pulling != PULL_NONE && dy >= pullDistance) {
				note.setText(pulling == PULL_HEADER ? "正在刷新..." : "正在加载...");
				if (pulling == PULL_HEADER) {
					headerListener.onHeaderRefresh(this);
				} else {
					footerListener.onFooterRefresh(this);
				}
			} else {
				note.setVisibility(GONE);
			}
			pulling = PULL_NONE;
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private boolean contentAtTop() {
		if (content instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) content;
			// A list is at its top when its first item is shown and not scrolled above the top
			// padding; an empty list counts as at the top.
			return list.getFirstVisiblePosition() == 0
					&& (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= list.getPaddingTop());
		}
		// Other content is at the top when unscrolled; with no content the header pull is always
		// allowed.
		return content == null || content.getScrollY() == 0;
	}

	private boolean contentAtBottom() {
		if (content instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) content;
			int count = list.getChildCount();
			// Parsed as count == 0 || (last item shown && its bottom within the bottom padding),
			// so an empty list always allows the footer pull.
			return count == 0 || list.getLastVisiblePosition() == list.getCount() - 1
					&& list.getChildAt(count - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
		}
		if (content instanceof ScrollView && ((ScrollView) content).getChildCount() > 0) {
			return content.getScrollY() + content.getHeight() >= ((ScrollView) content).getChildAt(0)
					.getHeight();
		}
		// Content that is neither a list nor a ScrollView with a child counts as at the bottom.
		return true;
	}
}
