/*
 * Fits the drawable into the padded content area with fitMatrix and layers the user's zoom and pan
 * on top in zoomMatrix; the drawn matrix is always fit followed by zoom. Pinch and double-tap go
 * through zoomTo, which clamps the zoom to between 1 and 4, while drags go straight into
 * zoomMatrix. After every change, applyMatrix shifts zoomMatrix so the picture is centred or has
 * no gap at an edge. A new drawable, resource, URI or size rebuilds the fit and drops any zoom.
 */
package cn.obsaren.fosun.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its picture, zooms it by pinch or double tap, pans it by drag when
 * zoomed, and reports a single tap to its OnImageTouchedListener.
 */
public class ZoomableImageView extends ImageView {

	private static final float MAX_ZOOM = 4f;
	private static final float DOUBLE_TAP_ZOOM = 2f;

	private Matrix fitMatrix;
	private Matrix zoomMatrix;
	private final Matrix drawMatrix = new Matrix();
	private final float[] values = new float[9];
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private OnImageTouchedListener onImageTouchedListener;

	public ZoomableImageView(Context context) {
		super(context);
		init(context);
	}

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ZoomableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		fitMatrix = new Matrix();
		zoomMatrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Zoom compounds: at 1.5, a pinch step of factor 2 asks for 3.
				zoomTo(getZoom() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event lets the detector see the taps and scrolls that follow.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (onImageTouchedListener != null) {
					onImageTouchedListener.onImageTouched();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Toggles: any zoom above 1 goes back to 1; otherwise it goes to 2 about the tap
				// point.
				zoomTo(getZoom() > 1f ? 1f : DOUBLE_TAP_ZOOM, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Drags are ignored while a pinch runs, so a pinch does not also pan.
				if (scaleDetector.isInProgress()) {
					return false;
				}
				zoomMatrix.postTranslate(-distanceX, -distanceY);
				applyMatrix();
				return true;
			}
		});
		resetZoom();
	}

	public void setOnImageTouchedListener(OnImageTouchedListener listener) {
		onImageTouchedListener = listener;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetZoom();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		resetZoom();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		resetZoom();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetZoom();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Always consumes the touch, so both detectors receive the whole gesture.
		return true;
	}

	private void resetZoom() {
		// The ImageView constructor may set a picture before this class's fields exist.
		if (zoomMatrix == null) {
			return;
		}
		fitMatrix.reset();
		zoomMatrix.reset();
		Drawable drawable = getDrawable();
		float viewWidth = getContentWidth();
		float viewHeight = getContentHeight();
		if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
				&& viewWidth > 0 && viewHeight > 0) {
			float width = drawable.getIntrinsicWidth();
			float height = drawable.getIntrinsicHeight();
			// The smaller ratio fits the whole picture: 800×400 into 400×400 gives 0.5, a
			// 200-pixel-tall image offset 100 down.
			float scale = Math.min(viewWidth / width, viewHeight / height);
			fitMatrix.postScale(scale, scale);
			fitMatrix.postTranslate((viewWidth - width * scale) / 2, (viewHeight - height * scale) / 2);
		}
		applyMatrix();
	}

	private float getZoom() {
		zoomMatrix.getValues(values);
		// Zoom is uniform, so the x scale stands for both axes; 1 means no zoom.
		return values[Matrix.MSCALE_X];
	}

	private void zoomTo(float zoom, float focusX, float focusY) {
		float target = Math.max(1f, Math.min(MAX_ZOOM, zoom));
		// Zoom is relative: going from 1.5 to a target of 3 needs factor 2. The focus is moved
		// into content-area coordinates by subtracting the padding.
		float factor = target / getZoom();
		zoomMatrix.postScale(factor, factor, focusX - getPaddingLeft(), focusY - getPaddingTop());
		applyMatrix();
	}

	// Keeps the picture centred along a side where it is smaller than the view, and its edges
	// outside the view along a side where it is larger.
	private void applyMatrix() {
		Drawable drawable = getDrawable();
		if (drawable != null) {
			drawMatrix.set(fitMatrix);
			drawMatrix.postConcat(zoomMatrix);
			RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			drawMatrix.mapRect(bounds);
			float dx = shift(bounds.left, bounds.right, getContentWidth());
			float dy = shift(bounds.top, bounds.bottom, getContentHeight());
			// The correction goes into zoomMatrix so later gestures start from the corrected
			// position; the draw matrix is then rebuilt with it.
			zoomMatrix.postTranslate(dx, dy);
		}
		drawMatrix.set(fitMatrix);
		drawMatrix.postConcat(zoomMatrix);
		setImageMatrix(drawMatrix);
	}

	private static float shift(float start, float end, float size) {
		if (end - start <= size) {
			// A side no larger than the view is centred: with size 400, a span of 50..250 gets
			// (400-200)/2 - 50 = 50 and moves to 100..300.
			return (size - (end - start)) / 2 - start;
		}
		// A larger side pulls any gap at its start or end back to the edge, e.g. a start of 20
		// gives -20.
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}

	private float getContentWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	private float getContentHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}
}
