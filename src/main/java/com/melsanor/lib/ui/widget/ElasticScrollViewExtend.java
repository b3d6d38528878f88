/*
 * Holds one vertical LinearLayout whose first child is a hidden header, with addChild appending
 * below it. dispatchTouchEvent watches each gesture before normal scrolling: a press at the very
 * top arms pulling, a downward move shows the header, and a release far enough down calls the
 * listener and leaves the header up until onRefreshComplete hides it.
 */
package com.melsanor.lib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A ScrollView of the views given to addChild: pulled down from its top, it asks the listener to
 * reload and shows a note until onRefreshComplete.
 */
public class ElasticScrollViewExtend extends ScrollView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private LinearLayout inner;
	private TextView headerView;
	private OnRefreshListener listener;
	private int pullDistance;
	private float downY;
	private boolean pulling;

	public ElasticScrollViewExtend(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Sixty dp in pixels; at xhdpi (density 2) the threshold is 120 px.
		pullDistance = (int) (60 * getResources().getDisplayMetrics().density);
		inner = new LinearLayout(context);
		inner.setOrientation(LinearLayout.VERTICAL);
		headerView = new TextView(context);
		headerView.setGravity(Gravity.CENTER);
		headerView.setPadding(0, 20, 0, 20);
		headerView.setVisibility(GONE);
		inner.addView(headerView);
		addView(inner);
	}

	public void addChild(View child) {
		inner.addView(child);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void onRefreshComplete() {
		headerView.setVisibility(GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Worked out before the switch, so on ACTION_DOWN it uses the previous gesture's downY,
		// but that case never reads it.
		float dy = ev.getY() - downY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = getScrollY() == 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (pulling && dy > 0) {
				headerView.setVisibility(VISIBLE);
				headerView.setText(dy >= pullDistance ? "松开即可刷新" : "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// With a 120 px threshold, a release 130 px below the press refreshes and 100 px just
			// hides the header; with no listener the header is always hidden.
			if (pulling && dy >= pullDistance && listener != null) {
				headerView.setText("正在刷新...");
				listener.onRefresh();
			} else {
				headerView.setVisibility(GONE);
			}
			pulling = false;
			break;
		}
		// The event is passed on in every case, so the view still scrolls while a pull is tracked.
		return super.dispatchTouchEvent(ev);
	}
}
