/*
 * An adapter over a list fixed at construction: getView inflates layoutId only when no recycled
 * row is offered, then hands the row and its item to the subclass's fillView. Rows are reused, so
 * fillView must set every view it touches.
 */
package cn.obsaren.fosun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list of items, each row inflated from layoutId and filled by fillView.
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {

	private Context context;
	private int layoutId;
	private List<T> list;

	public ArrayListAdapter(Context context, int layoutId, List<T> list) {
		this.context = context;
		this.layoutId = layoutId;
		this.list = list;
	}

	public abstract void fillView(ViewGroup viewGroup, View view, T item, int position);

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing parent with false takes the parent's layout params without attaching the
			// row; the list attaches it itself.
			convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		}
		fillView(parent, convertView, getItem(position), position);
		return convertView;
	}
}
