/*
 * An ImageView that, once status is 1, draws a bitmap centred over its normal content and redraws
 * every frame. Each constructor resets the fields and calls initData(0), which decodes the default
 * loading drawable and creates the Paint and Matrix. onLayout records the view size that onDraw
 * uses for centring.
 */
package cn.obsaren.fosun.ui.widget.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.obsaren.zanduoduo.R;

public class LoadingImageView extends ImageView {

	// loading状态，默认为0，设为1时开始绘制
	private int status;
	private Bitmap bitmap;
	private Paint paint;
	private Matrix matrix;

	private int viewWidth;
	private int viewHeight;
	private int bitmapWidth;
	private int bitmapHeight;

	int resourceId = 0;

	public LoadingImageView(Context context) {
		super(context);
		status = 0;
		bitmap = null;
		paint = null;
		matrix = null;
		viewWidth = 0;
		viewHeight = 0;
		bitmapWidth = 0;
		bitmapHeight = 0;
		// After initData the bitmap, paint and matrix are non-null, as onDraw needs.
		initData(0);
	}

	public LoadingImageView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		status = 0;
		bitmap = null;
		paint = null;
		matrix = null;
		viewWidth = 0;
		viewHeight = 0;
		bitmapWidth = 0;
		bitmapHeight = 0;
		initData(0);
	}

	public LoadingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		status = 0;
		bitmap = null;
		paint = null;
		matrix = null;
		viewWidth = 0;
		viewHeight = 0;
		bitmapWidth = 0;
		bitmapHeight = 0;
		initData(0);
	}

	/**
	 * 初始化数据源
	 * */
	public void initData(int resourceId) {
		// Zero selects the default loading drawable; any other id is decoded as given.
		if (resourceId == 0) {
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.loading_big);
		} else {
			bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
		}
		// decodeResource returns null for a resource it cannot decode, and that null would make
		// this line throw.
		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();
		paint = new Paint();
		matrix = new Matrix();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Integer division centres the bitmap. A 200x100 view with a 50x50 bitmap gives a
		// translate of (75, 25). If the bitmap is larger than the view, the offsets are negative.
		if (status == 1) {
			// 将图片居中
			matrix.setTranslate((viewWidth - bitmapWidth) / 2,
					(viewHeight - bitmapHeight) / 2);
			if (bitmap != null) {
				canvas.drawBitmap(bitmap, matrix, paint);
				// Calling invalidate from onDraw schedules another draw, so redrawing goes on
				// until status is no longer 1.
				invalidate();
			}
		}

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Cached for centring; both stay 0 until the first layout pass.
		viewHeight = getHeight();
		viewWidth = getWidth();
	}

	public int getStatus() {
		return status;
	}

	/**
	 * @param status 设为1，表示开始载入
	 * */
	public void setStatus(int status) {
		// No invalidate happens here; the new state takes effect on the next draw.
		this.status = status;
	}

}
