/*
 * Builds a focusable PopupWindow around a ListView inflated from a shared layout, with a
 * translucent grey background and a size given by the caller or filling the parent. The abstract
 * otherHandler hook gets the list before the adapter and any item click listener are set. Each
 * createPopupWindow call inflates a new view and replaces the stored list, so the listener must be
 * set beforehand, and getListView returns null before the first call.
 */
package cn.obsaren.fosun.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.obsaren.customer.adapter.AbstractBaseAdapter;
import cn.obsaren.zanduoduo.R;

public abstract class PopupWindowUtil<T> {
	private Context context;

	private int width;

	private int height;

	private ListView lv;

	private AbstractBaseAdapter<T> mAdapter;

	private AdapterView.OnItemClickListener itemClickListener;

	public PopupWindowUtil(Context _context, int _width, int _height,
			AbstractBaseAdapter<T> _mAdapter) {
		this.context = _context;
		this.width = _width;
		this.height = _height;
		this.mAdapter = _mAdapter;
	}

	public PopupWindowUtil(Context _context, AbstractBaseAdapter<T> _mAdapter) {
		this.context = _context;
		this.width = LayoutParams.FILL_PARENT;
		this.height = LayoutParams.FILL_PARENT;
		this.mAdapter = _mAdapter;
	}

	public void setItemClickListener(
			AdapterView.OnItemClickListener _itemClickListener) {
		this.itemClickListener = _itemClickListener;
	}

	private View initView() {
		View view = View.inflate(this.context,
				R.layout.common_popwindow_listview, null);
		lv = (ListView) view.findViewById(R.id.common_list);
		otherHandler(lv);
		lv.setAdapter(this.mAdapter);
		if (itemClickListener != null) {
			lv.setOnItemClickListener(itemClickListener);
		}

		return view;
	}

	public PopupWindow createPopupWindow() {
		View view = this.initView();

		final PopupWindow popWindow = new PopupWindow(view, this.width,
				this.height);
		// In this ARGB value the top byte 0x88 is the alpha, 136 of 255 or about 53 percent
		// opaque, over a mid grey.
		popWindow.setBackgroundDrawable(new ColorDrawable(0x88767676));
		popWindow.setFocusable(true);

		// Clicks that reach the root view rather than a list row dismiss the window.
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});

		return popWindow;
	}

	public abstract void otherHandler(ListView lv);

	public ListView getListView() {
		return this.lv;
	}

	public AbstractBaseAdapter<T> getAdapter() {
		return mAdapter;
	}
}
