// Stand-in for the gesture lock library com.wujay.fund (the real one can't be had): the 3×3 pattern view.
package com.wujay.fund;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Nodes are numbered 0..8 row by row. Node n sits in column c = n % 3 and row r = n / 3;
 * its centre is x = width*(2c+1)/6, y = height*(2r+1)/6, and a touch within 0.4 of a cell
 * (min(width, height)/3) of the centre hits it. A test draws a pattern by dispatching DOWN on the
 * first node's centre, MOVE on each next node's centre, then UP.
 */
public class GestureLockView extends View {

	public static final int MIN_NODES = 4;

	public interface OnPatternListener {
		void onPatternDone(String pattern);

		void onPatternTooShort(String pattern);
	}

	private final StringBuilder pattern = new StringBuilder();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnPatternListener listener;
	private float fingerX, fingerY;
	private boolean drawing, wrong;
	private final Runnable clearRunnable = new Runnable() {
		@Override
		public void run() {
			clearPattern();
		}
	};

	public GestureLockView(Context context) {
		super(context);
	}

	public GestureLockView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		this.listener = listener;
	}

	public String getPattern() {
		return pattern.toString();
	}

	public void clearPattern() {
		removeCallbacks(clearRunnable);
		pattern.setLength(0);
		drawing = false;
		wrong = false;
		invalidate();
	}

	/** Shows the last pattern in red for a moment, then clears it. */
	public void showWrong() {
		wrong = true;
		invalidate();
		removeCallbacks(clearRunnable);
		postDelayed(clearRunnable, 800);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int w = MeasureSpec.getSize(widthSpec);
		int h = MeasureSpec.getSize(heightSpec);
		if (MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED || h == 0) {
			h = w;
		}
		int size = Math.min(w, h);
		setMeasuredDimension(size, size);
	}

	private float centerX(int node) {
		return getWidth() * (2 * (node % 3) + 1) / 6f;
	}

	private float centerY(int node) {
		return getHeight() * (2 * (node / 3) + 1) / 6f;
	}

	private float cell() {
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	private int hitNode(float x, float y) {
		float r = cell() * 0.4f;
		for (int n = 0; n < 9; n++) {
			float dx = x - centerX(n), dy = y - centerY(n);
			if (dx * dx + dy * dy <= r * r) {
				return n;
			}
		}
		return -1;
	}

	private void addNode(float x, float y) {
		int n = hitNode(x, y);
		if (n >= 0 && pattern.indexOf(String.valueOf(n)) < 0) {
			pattern.append(n);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		fingerX = event.getX();
		fingerY = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			clearPattern();
			drawing = true;
			addNode(fingerX, fingerY);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!drawing) {
				return true;
			}
			for (int i = 0; i < event.getHistorySize(); i++) {
				addNode(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			addNode(fingerX, fingerY);
			break;
		case MotionEvent.ACTION_UP:
			if (!drawing) {
				return true;
			}
			addNode(fingerX, fingerY);
			drawing = false;
			String done = pattern.toString();
			if (done.length() == 0) {
				clearPattern();
			} else if (done.length() < MIN_NODES) {
				showWrong();
				if (listener != null) {
					listener.onPatternTooShort(done);
				}
			} else if (listener != null) {
				listener.onPatternDone(done);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			clearPattern();
			break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = cell() * 0.3f;
		int color = wrong ? Color.rgb(229, 57, 53) : Color.rgb(25, 118, 210);
		paint.setStrokeWidth(radius * 0.15f);
		paint.setColor(color);
		for (int i = 1; i < pattern.length(); i++) {
			int a = pattern.charAt(i - 1) - '0', b = pattern.charAt(i) - '0';
			canvas.drawLine(centerX(a), centerY(a), centerX(b), centerY(b), paint);
		}
		if (drawing && pattern.length() > 0) {
			int last = pattern.charAt(pattern.length() - 1) - '0';
			canvas.drawLine(centerX(last), centerY(last), fingerX, fingerY, paint);
		}
		for (int n = 0; n < 9; n++) {
			boolean on = pattern.indexOf(String.valueOf(n)) >= 0;
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(on ? color : Color.GRAY);
			canvas.drawCircle(centerX(n), centerY(n), radius, paint);
			if (on) {
				paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(centerX(n), centerY(n), radius * 0.35f, paint);
			}
		}
		paint.setStyle(Paint.Style.STROKE);
	}
}
