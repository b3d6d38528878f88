/*
 * Draws the letters in equal slots down its height, each slot being getHeight() divided by the
 * entry count. A touch maps its y position to a slot and reports the letter only when the slot
 * changes, and the bar is shaded while a finger is down. The letter table is static, so initList
 * changes it for every instance. Each draw or touch reads the table once into a local, so one pass
 * works on a single array.
 */
package cn.obsaren.fosun.ui.group;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical index bar of letters, then "其他"; touching or dragging along it reports the letter
 * under the finger.
 */
public class AlphabetView extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private static final String OTHER = "其他";

	/**
	 * Shared by all instances; initList swaps in a new array rather than editing this one.
	 */
	private static String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
			"P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", OTHER };

	private OnTouchingLetterChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Slot under the finger, or -1 when none. onDraw uses it for the shade and highlight, and
	 * onTouchEvent uses it to skip repeat callbacks.
	 */
	private int chosen = -1;

	public AlphabetView(Context context) {
		super(context);
	}

	public AlphabetView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlphabetView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Sets the letters every bar shows; "其他" is added after them. */
	public static void initList(String[] list) {
		// A new array one entry longer is built, so 26 letters put "其他" at index 26; an empty list
		// leaves "其他" alone.
		letters = new String[list.length + 1];
		System.arraycopy(list, 0, letters, 0, list.length);
		letters[list.length] = OTHER;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width defaults to 30dp unless the parent's spec forces another size; the height
		// takes what the parent offers.
		int width = resolveSize((int) dp(30), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String[] shown = letters;
		int width = getWidth();
		// For example, 27 entries on a 540-px bar give 20-px slots.
		float slot = (float) getHeight() / shown.length;
		if (chosen >= 0) {
			canvas.drawColor(Color.argb(0x40, 0, 0, 0));
		}
		paint.setTextAlign(Paint.Align.CENTER);
		// The text is 80% of a slot but never above 12sp, so short bars shrink the letters instead
		// of overlapping them.
		paint.setTextSize(Math.min(slot * 0.8f, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics())));
		for (int i = 0; i < shown.length; i++) {
			paint.setColor(i == chosen ? Color.rgb(0x33, 0x99, 0xFF) : Color.rgb(0x66, 0x66, 0x66));
			paint.setFakeBoldText(i == chosen);
			// Centres the glyph in slot i. Ascent is negative, so subtracting the mean of descent
			// and ascent moves the baseline down by half the text height.
			float baseline = slot * i + slot / 2 - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(shown[i], width / 2f, baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		String[] shown = letters;
		// y = 250 on a 540-px bar with 27 entries gives 12.5, which becomes 12, "M". The clamp
		// keeps drags above or below the bar on the first or last entry.
		int index = (int) (event.getY() / getHeight() * shown.length);
		index = Math.max(0, Math.min(shown.length - 1, index));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Dragging within one slot notifies only once.
			if (index != chosen) {
				chosen = index;
				if (listener != null) {
					listener.onTouchingLetterChanged(shown[index]);
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			chosen = -1;
			invalidate();
			break;
		default:
			break;
		}
		// Always consumes the event, so MOVE and UP keep arriving after DOWN.
		return true;
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}
}
