/*
 * A GestureDetector toggles zoom on double tap. Zooming switches to a matrix scaled by 2 around
 * the tap point, and unzooming returns to FIT_CENTER. While zoomed, each move shifts the matrix by
 * the finger's change since the previous event. The x offset is clamped so the picture still fills
 * the width, and the edge flags are set when the clamp is reached.
 */
package cn.obsaren.fosun.ui.widget.image;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A picture that a double tap zooms to twice its size and back; while zoomed a drag moves it, and
 * onLeftSide/onRightSide tell the pager that it has reached an edge.
 */
public class TouchImageView extends ImageView {

	public boolean onLeftSide;
	public boolean onRightSide;
	private boolean zoomed;
	private float lastX;
	private float lastY;
	private final Matrix matrix = new Matrix();
	private final GestureDetector detector;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				zoomed = !zoomed;
				if (zoomed) {
					setScaleType(ScaleType.MATRIX);
					// setScale replaces the whole matrix, so each zoom starts afresh around the
					// tap and drops earlier drags.
					matrix.setScale(2, 2, e.getX(), e.getY());
					setImageMatrix(matrix);
				} else {
					setScaleType(ScaleType.FIT_CENTER);
				}
				onLeftSide = onRightSide = false;
				return true;
			}
		});
	}

	public boolean pagerCanScroll() {
		return !zoomed;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
		if (zoomed && event.getAction() == MotionEvent.ACTION_MOVE) {
			float dx = event.getX() - lastX;
			float[] values = new float[9];
			matrix.getValues(values);
			float left = values[Matrix.MTRANS_X] + dx;
			// With a 400-px view at scale 2, minLeft is -400, so left stays between -400 and 0.
			float minLeft = getWidth() - getWidth() * values[Matrix.MSCALE_X];
			left = Math.max(minLeft, Math.min(0, left));
			// Only the clamped x change is applied, while y follows the finger freely.
			matrix.postTranslate(left - values[Matrix.MTRANS_X], event.getY() - lastY);
			setImageMatrix(matrix);
			// Exact comparison holds because left was set to the bound itself.
			onLeftSide = left == 0;
			onRightSide = left == minLeft;
		}
		lastX = event.getX();
		lastY = event.getY();
		// Always consumes the event, so the detector sees every event of a gesture.
		return true;
	}
}
