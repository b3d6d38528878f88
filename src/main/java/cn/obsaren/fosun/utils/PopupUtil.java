/*
 * Builds a focusable PopupWindow around a ListView inflated from a shared layout, sized by the
 * caller or filling the parent by default. Subclasses implement otherHandler, which receives the
 * list before the adapter and any item click listener are attached. Each createPopupWindow call
 * inflates a fresh view, replaces the stored list and attaches only the listener set so far, so
 * setItemClickListener must come first; getListView returns null until the first call.
 */
package cn.obsaren.fosun.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.obsaren.customer.adapter.AbstractBaseAdapter;
import cn.obsaren.zanduoduo.R;

public abstract class PopupUtil<T> {
	private Context context;

	private int width;

	private int height;

	private ListView lv;

	private AbstractBaseAdapter<T> mAdapter;

	private AdapterView.OnItemClickListener itemClickListener;

	public PopupUtil(Context _context, int _width, int _height,
			AbstractBaseAdapter<T> _mAdapter) {
		this.context = _context;
		this.width = _width;
		this.height = _height;
		this.mAdapter = _mAdapter;
	}

	public PopupUtil(Context _context, AbstractBaseAdapter<T> _mAdapter) {
		this.context = _context;
		this.width = LayoutParams.FILL_PARENT;
		this.height = LayoutParams.FILL_PARENT;
		this.mAdapter = _mAdapter;
	}

	public void setItemClickListener(AdapterView.OnItemClickListener _itemClickListener) {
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
