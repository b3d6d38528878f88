/*
 * Shows a search dialog pinned to the top of the screen that filters a given group list as the
 * user types and opens the group chat for a tapped result. setGroupList must be called first, or
 * typing shows an empty list; filterGroup copies matches into the adapter's own list. Tapping a
 * result sets SessionApp.currentGroup, starts the chat screen for a result, and closes the dialog,
 * which also hides the keyboard.
 */
package cn.obsaren.fosun.ui.group;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import cn.obsaren.customer.entity.GroupBean;
import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.fosun.ui.chat.AiLiaoGroupChatActivity;
import cn.obsaren.fosun.ui.chat.qplus.api.QplusDataBase;
import cn.obsaren.fosun.ui.tabhome.TabCommunicationListAdapter;
import cn.obsaren.zanduoduo.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class GroupUserFilterDialog implements View.OnClickListener, AdapterView.OnItemClickListener{
	private Context context;
	/**
	 * Filtered matches backing the adapter; filterGroup clears and refills it in place.
	 */
	private List<GroupBean> data;
	/**
	 * Full list as passed to setGroupList; the reference is kept, not copied.
	 */
	private List<GroupBean> mListData;
	private Dialog dialog;

	private EditText etSearch;
	private ImageView ivBack;
	private ImageView ivDel;
	private ListView lvGroup;
	private TabCommunicationListAdapter mAdapter;
	
	public GroupUserFilterDialog(Context context) {
		this.context = context;
 	}
	
	public void setGroupList(List<GroupBean> listData)
	{
		mListData = listData;
	}

	public void showDialog() {
		// A new view and dialog are built only when none is showing, so a second call while open
		// does nothing.
		if (dialog == null || !dialog.isShowing()) {
			View view = ((Activity) context).getLayoutInflater().inflate(
					R.layout.activity_communication_dialog, null, true);

			etSearch = (EditText) view.findViewById(R.id.view_search_layout_et_edittext);
			ivBack = (ImageView) view.findViewById(R.id.image_left_button);
			ivDel = (ImageView) view.findViewById(R.id.view_search_layout_iv_delete);
			lvGroup = (ListView) view.findViewById(R.id.activity_group_userlist_lv_listview);

			ivBack.setOnClickListener(this);
			ivDel.setOnClickListener(this);
			setSearchTextListener(etSearch);

			// Adapter is bound before the dialog is built, so the list is ready when the first
			// query arrives.
			initListView();
			dialog = new Dialog(context, R.style.SearchDialog) {
				@Override
				public void dismiss() {
					InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the keyboard that was forced open when the dialog appeared, while the
					// search field still has its window.
					imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
					super.dismiss();
				}
			};
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			Window window = dialog.getWindow();

			// Starts at content height; the text watcher switches to full height once a query is
			// typed.
			window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.TOP);
			window.setContentView(view);
			dialog.show();

			etSearch.setFocusable(true);
			etSearch.setFocusableInTouchMode(true);
			etSearch.requestFocus();

			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Focus and the forced keyboard are requested after show(), once the dialog window
			// exists.
			imm.showSoftInput(etSearch, InputMethodManager.SHOW_FORCED);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

		}
	}

	private void setSearchTextListener(final EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// A blank or whitespace-only query shrinks the window and hides the list without
				// filtering; otherwise the trimmed query is filtered.
				if (editText.getText().toString().trim().length() <= 0) {
					Window window = dialog.getWindow();
					window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					lvGroup.setVisibility(View.GONE);
				} else {
					Window window = dialog.getWindow();
					window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
					lvGroup.setVisibility(View.VISIBLE);
					filterGroup(s.toString().trim());
				}
			}
		});
	}

	private void initListView() {
		data = new ArrayList<GroupBean>();
		mAdapter = new TabCommunicationListAdapter((Activity) context, lvGroup, data);
		lvGroup.setOnItemClickListener(this);
		lvGroup.setAdapter(mAdapter);
	}
	
	/**
	 * Case-insensitive substring match on the group name, or else on any member userName in
	 * otherAvatar; the else and the break add each group at most once. Example: query "ab" keeps a
	 * group named "LAB". With no list set, nothing changes.
	 */
	private synchronized void filterGroup(String filterStr)
	{
		if(mListData != null)
		{
			data.clear();
			for(GroupBean gb : mListData)
			{
				if(StringUtils.containsIgnoreCase(gb.GroupName, filterStr))
				{
					data.add(gb);
				}
				else if(gb.otherAvatar != null)
				{
					for(GroupBean.OtherAvatar oAvator : gb.otherAvatar)
					{
						if(StringUtils.containsIgnoreCase(oAvator.userName, filterStr))
						{
							data.add(gb);
							break;
						}
					}
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.image_left_button:
			dismiss();
			break;
		case R.id.view_search_layout_iv_delete:
			etSearch.setText("");
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		QplusDataBase.release();
		// position indexes the filtered list, which is what the adapter shows.
		GroupBean groupBean = data.get(position);
		Intent intent = new Intent(context, AiLiaoGroupChatActivity.class);
		intent.putExtra("CurrentGroupID", groupBean.GroupId);
		// Sets the session group that GroupEditActivity reads in initData.
		SessionApp.currentGroup = groupBean;
		intent.putExtra("CurrentGroupID", groupBean.GroupId);
		intent.putExtra("Title", groupBean.GroupName);
		((Activity) context).startActivityForResult(intent, 0);
		dismiss();
	}

	private void dismiss() {
		// Does nothing before the first showDialog or once the dialog is closed.
		if(dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

}
