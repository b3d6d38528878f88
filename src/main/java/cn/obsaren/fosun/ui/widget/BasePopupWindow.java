package cn.obsaren.fosun.ui.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A PopupWindow around a content view, with set-up hooks for subclasses and a centred show.
 */
public abstract class BasePopupWindow extends PopupWindow {

	public BasePopupWindow(View contentView, int width, int height) {
		// Not focusable: the popup shows while a finger is still down on the screen beneath.
		super(contentView, width, height, false);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		init();
		initViews();
		initEvents();
	}

	public abstract void init();

	public abstract void initViews();

	public abstract void initEvents();

	public View findViewById(int id) {
		return getContentView().findViewById(id);
	}

	public void showViewCenter(View anchor) {
		if (!isShowing()) {
			showAtLocation(anchor, Gravity.CENTER, 0, 0);
		}
	}
}
