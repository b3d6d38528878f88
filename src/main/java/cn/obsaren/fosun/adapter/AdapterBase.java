/*
 * A base list adapter keeping its rows in mList and leaving row building to the subclass's
 * getExView, which getView calls. setList swaps the list without redrawing, so the caller notifies
 * afterwards; appendToList adds to whichever list is current and redraws.
 */
package cn.obsaren.fosun.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over mList; setList keeps the caller's list itself, so both see its changes.
 */
public abstract class AdapterBase<T> extends BaseAdapter {

	protected List<T> mList = new ArrayList<T>();

	public void setList(List<T> list) {
		mList = list;
	}

	public void appendToList(List<T> list) {
		mList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list, as after setList(null), shows as zero rows.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getExView(position, convertView, parent);
	}

	protected abstract View getExView(int position, View convertView, ViewGroup parent);
}
