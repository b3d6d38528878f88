/*
 * Draws a spinning loading image. A bitmap decoded once in initData is rotated 10 degrees about
 * its own centre on every draw and placed at the centre of the view. Each draw requests the next
 * through invalidate, so the image keeps spinning while status is 1. onLayout records the view
 * size used for centring, and setStatus switches the spin on or off.
 */
package cn.obsaren.customer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.obsaren.zanduoduo.R;

/**
 * 
 * 加载动画
 */
public class LoadingImageView extends ImageView {
	private int angle = 0;
	private int status = 0;// 状态值：0－--静止，1------运动
	private Bitmap bitmap = null;
	private Paint paint = null;
	private Matrix matrix = null;
	private int x = 0, y = 0;
	private int viewWidth = 0, viewHeight = 0, bitmapWidth = 0,
			bitmapHeight = 0;
	int resourceId = 0;

	public LoadingImageView(Context context) {
		super(context);
		// resourceId is still 0 here, so every constructor decodes the default loading_big
		// drawable.
		initData(resourceId);
	}

	public LoadingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(resourceId);
	}

	public LoadingImageView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		initData(resourceId);
	}

	public void initData(int resourceId) {
		if (resourceId == 0) {
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.loading_big);
		} else {
			bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
		}
		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();
		x = bitmapWidth / 2;
		y = bitmapHeight / 2;
		paint = new Paint();
		matrix = new Matrix();
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (status == 1) {
			// The angle runs 10, 20 … 360; the next step gives 370, which exceeds 360 and resets
			// it to 0.
			angle += 10;
			if (angle > 360)
				angle = 0;
			matrix.setRotate(angle, x, y);
			// The bitmap is first rotated about its own centre, then shifted so that centre lands
			// on the view centre. Example: a view 200 wide and a bitmap 100 wide give a shift of
			// 50.
			matrix.postTranslate((viewWidth - bitmapWidth) / 2,
					(viewHeight - bitmapHeight) / 2);
			if (bitmap != null) {
				canvas.drawBitmap(bitmap, matrix, paint);
				// Requesting another draw from inside onDraw keeps the animation running; once
				// status is not 1, no further frames are requested.
				invalidate();
			}
		}
	}

	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		viewHeight = getHeight();
		viewWidth = getWidth();
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
