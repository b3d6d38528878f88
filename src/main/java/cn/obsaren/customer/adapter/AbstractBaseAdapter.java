/*
 * Backs a list view with a filterable item list: mList holds what is shown, and oldList keeps a
 * copy of the full data set by setList or appendList. getFilter returns one shared filter. A
 * non-empty keyword asks the context registered through setContext to fill a fresh list.
 * Publishing then copies either that list or the saved copy back into mList and refreshes the
 * view, while subclasses draw each row in itemView.
 */
package cn.obsaren.customer.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import cn.obsaren.fosun.service.ISearchValueListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 适配器基类. 专门用户列表展示带过滤查询功能
 * 
 * 
 * @param <T>
 */
@SuppressLint("ViewHolder")
public abstract class AbstractBaseAdapter<T> extends BaseAdapter implements Filterable {

	// 数据源(keyword not empty时数据源)
	private List<T> mList;
	// 数据源(keyword is empty时数据源)
	private List<T> oldList;
	// 关键字变更监听
	private ISearchValueListener<T> searchListener;

	private final Object lock = new Object();

	// 过滤器
	private MyFilter myFilter;

	/**
	 * Uses the context as search listener when it implements ISearchValueListener.
	 * 
	 * @param mContext
	 */
	public void setContext(Context mContext) {
		if (mContext instanceof ISearchValueListener) {
			// A context that does not implement the interface leaves searchListener as it was,
			// null by default, and every keyword search then yields an empty list.
			searchListener = (ISearchValueListener<T>) mContext;
		}
	}

	@Override
	public Filter getFilter() {
		if (myFilter == null) {
			myFilter = new MyFilter();
		}
		return myFilter;
	}

	/**
	 * 用于获取List
	 * 
	 * @return 获取List
	 */
	public List<T> getList() {
		return mList;
	}

	/**
	 * 设置list
	 */
	public void setList(List<T> _mList) {
		if (mList == null) {
			mList = new ArrayList<T>();
		}
		mList.clear();
		mList.addAll(_mList);
		if (oldList == null) {
			oldList = new ArrayList<T>();
		}
		oldList.clear();
		oldList.addAll(mList);
	}

	/**
	 * 添加list
	 */
	public void appendList(List<T> _mList) {
		if (mList == null) {
			mList = new ArrayList<T>();
		}
		mList.addAll(_mList);
		if (oldList == null) {
			oldList = new ArrayList<T>();
		}
		// The copy is rebuilt from mList after appending, so it matches what is shown at this
		// point.
		oldList.clear();
		oldList.addAll(mList);
	}

	@Override
	public int getCount() {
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
		return itemView(position, convertView, parent);
	}

	/**
	 * 用于向子类提供子视图渲染，需要子类实现这个方法
	 * 
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return 向父类提供渲染好的子视图
	 */
	public abstract View itemView(int position, View convertView, ViewGroup parent);

	class MyFilter extends Filter {

		private boolean hasKeyWord;

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults results = new FilterResults();

			// Set while filtering and read later in publishResults, so the publish step knows
			// whether a keyword was given.
			hasKeyWord = !TextUtils.isEmpty(constraint);

			// full data
			if (mList == null) {
				synchronized (lock) {
					mList = new ArrayList<T>();
				}
			}

			if (constraint == null || constraint.length() == 0) {
				synchronized (lock) {
					// Hands back mList itself, so publishResults clears the very list it then
					// reads, finds it empty with no keyword and falls back to oldList; this is how
					// clearing the keyword restores the full data.
					results.values = mList;
					results.count = mList.size();
				}
			} else {
				List<T> newList = new ArrayList<T>();

				if (searchListener != null) {
					searchListener.getNewList(newList, constraint);
				}

				results.values = newList;
				results.count = newList.size();
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// filter
			@SuppressWarnings("unchecked")
			List<T> newList = (List<T>) results.values;
			mList.clear();
			// A keyword with no matches still shows an empty list; only a null or empty result
			// without a keyword restores oldList.
			if (newList != null && (newList.size() > 0 || hasKeyWord)) {
				mList.addAll(newList);
			} else {
				mList.addAll(oldList);
			}

			notifyDataSetChanged();
		}
	}

}
