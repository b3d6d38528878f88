/*
 * Draws count dots centred in a row, the one at current in white and the rest in half-transparent
 * white; each setter redraws.
 */
package cn.obsaren.customer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A row of dots under a picture pager, the current one filled. */
public class CustomIndicator extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int count;
	private int current;

	public CustomIndicator(Context context) {
		super(context);
	}

	public CustomIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCount(int count) {
		this.count = count;
		invalidate();
	}

	public void setCurrentPosition(int position) {
		this.current = position;
		invalidate();
	}

	public int getCurrentPosition() {
		return current;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Radius is a quarter of the height and dots sit four radii apart, centred: height 20 and
		// width 100 with three dots give radius 5, step 20, centres at 30, 50 and 70.
		float radius = getHeight() / 4f;
		float step = radius * 4;
		float x = (getWidth() - step * (count - 1)) / 2f;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == current ? Color.WHITE : Color.argb(0x80, 0xFF, 0xFF, 0xFF));
			canvas.drawCircle(x + step * i, getHeight() / 2f, radius, paint);
		}
	}
}
