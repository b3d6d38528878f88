/*
 * The screen is filled by two requests. The colleague list is fetched once in initData and saved
 * through DataService. The group list is fetched again on each resumeShow. Both replies, and every
 * message sent or received through the listener callbacks, run showLastMessages, which copies each
 * group's last message and unread count from the local database onto the shared groups list the
 * adapter displays. Tapping a row stores the group in SessionApp.currentGroup and opens its chat.
 */
package cn.obsaren.fosun.ui.tabhome;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.mmi.sdk.qplus.api.session.QPlusGroupListener;
import com.mmi.sdk.qplus.api.session.RecordError;
import com.mmi.sdk.qplus.api.session.beans.QPlusMessage;
import com.mmi.sdk.qplus.api.session.beans.QPlusVoiceMessage;

import java.util.ArrayList;
import java.util.List;

import cn.obsaren.customer.entity.CWFResponse;
import cn.obsaren.customer.entity.ConvertBeanByResponseUtil;
import cn.obsaren.customer.entity.GroupBean;
import cn.obsaren.customer.entity.UserBean;
import cn.obsaren.customer.entity.UserTag;
import cn.obsaren.fosun.global.GohighFundBaseActivity;
import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.fosun.service.DataService;
import cn.obsaren.fosun.ui.chat.AiLiaoGroupChatActivity;
import cn.obsaren.fosun.ui.chat.qplus.api.QplusDataBase;
import cn.obsaren.fosun.ui.group.GroupUserFilterDialog;
import cn.obsaren.fosun.ui.group.GroupUserListActivity;
import cn.obsaren.fosun.utils.GsonUtils;
import cn.obsaren.fosun.utils.URLUtils;
import cn.obsaren.zanduoduo.R;

/**
 * The chat tab: the user's groups with their last message and unread count, kept current while
 * messages arrive; search, open a group's chat, start a new group.
 */
public class TabCommunicationActivity extends GohighFundBaseActivity
		implements QPlusGroupListener, AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Request codes taken from baseBehavior.nextWhat in initWhat; handleAction tells the two
	 * replies apart only by these.
	 */
	private int WHAT_GET_GROUPS;
	private int WHAT_GET_USERS;
	/**
	 * The adapter and the search dialog are given this same list object. It is therefore cleared
	 * and refilled in place, because a new list would leave the adapter showing the old one.
	 */
	private List<GroupBean> groups = new ArrayList<GroupBean>();
	private TabCommunicationListAdapter adapter;

	@Override
	protected void initWhat() {
		WHAT_GET_GROUPS = baseBehavior.nextWhat();
		WHAT_GET_USERS = baseBehavior.nextWhat();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_tab_communication;
	}

	@Override
	protected int getTitleType() {
		return 0;
	}

	@Override
	protected int getTitleLayout() {
		return 0;
	}

	@Override
	protected void initData() {
		// The senders' names of the last messages come from the local colleague list.
		netBehavior.startGet4String(URLUtils.getAllUserListJson(), WHAT_GET_USERS);
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.activity_header_tv_center)).setText("交流");
		findViewById(R.id.activity_header_rl_left).setVisibility(View.GONE);
		TextView create = (TextView) findViewById(R.id.text_right);
		create.setText("新建");
		create.setVisibility(View.VISIBLE);
		create.setOnClickListener(this);
		findViewById(R.id.communication_search).setOnClickListener(this);
		ListView list = (ListView) findViewById(R.id.communication_list);
		adapter = new TabCommunicationListAdapter(this, list, groups);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	@Override
	protected void afterViewInit() {
	}

	@Override
	protected void resumeShow() {
		super.resumeShow();
		// Runs on every resume, so the rows are rebuilt from the server each time the tab is shown
		// again.
		netBehavior.startGet4String(URLUtils.getGroupListJson(), WHAT_GET_GROUPS);
	}

	@Override
	public void handleAction(Message msg) {
		String result = (String) msg.obj;
		// A null reply is ignored, and the rows already shown stay as they are.
		if (result == null) {
			return;
		}
		if (msg.what == WHAT_GET_USERS) {
			CWFResponse<UserTag> users = GsonUtils.convertCWFresponse(result, new TypeToken<CWFResponse<UserTag>>() {
			});
			// A reply without a user list changes nothing.
			if (users.getList2() != null) {
				DataService.getInstance().updateUserDate(ConvertBeanByResponseUtil.getUserBeanList(users.getList2()));
				showLastMessages();
			}
		} else if (msg.what == WHAT_GET_GROUPS) {
			CWFResponse<GroupBean> reply = GsonUtils.convertCWFresponse(result, new TypeToken<CWFResponse<GroupBean>>() {
			});
			if (reply.getGroupList() != null) {
				// Replaces the contents, not the list object, for the adapter's sake.
				groups.clear();
				groups.addAll(reply.getGroupList());
				showLastMessages();
			}
		}
	}

	/** Puts each group's last message and unread count from the local database on its row. */
	private void showLastMessages() {
		List<GroupBean> lasts = DataService.getInstance().getGroupLastMsg();
		List<GroupBean> unread = DataService.getInstance().getNoReadGroupMsg();
		for (GroupBean group : groups) {
			// The count is reset first, so a group with no unread entry shows zero rather than an
			// old count. The last-message fields are not reset, so a group missing from lasts
			// keeps what it had.
			group.NewMsgCount = 0;
			for (GroupBean last : lasts) {
				// If lasts holds several entries for one group, the last match wins; the same
				// holds for the unread loop.
				if (group.GroupId.equals(last.GroupId)) {
					group.lastMsg = last.lastMsg;
					group.lastMsgBy = last.lastMsgBy;
					group.lastTime = last.lastTime;
				}
			}
			for (GroupBean count : unread) {
				if (group.GroupId.equals(count.GroupId)) {
					group.NewMsgCount = count.NewMsgCount;
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		QplusDataBase.release();
		GroupBean group = groups.get(position);
		// The whole bean goes into shared session state, in addition to the id and name extras on
		// the intent.
		SessionApp.currentGroup = group;
		Intent intent = new Intent(this, AiLiaoGroupChatActivity.class);
		intent.putExtra(AiLiaoGroupChatActivity.INTENT_CURRENT_GROUP_ID, group.GroupId);
		intent.putExtra(AiLiaoGroupChatActivity.INTENT_TITLE, group.GroupName);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_right:
			// A new group: nobody is a member yet.
			SessionApp.inGroupUser = new ArrayList<UserBean>();
			startActivity(new Intent(this, GroupUserListActivity.class));
			break;
		case R.id.communication_search:
			GroupUserFilterDialog search = new GroupUserFilterDialog(this);
			// The dialog is given the groups currently shown, the same list object as the adapter.
			search.setGroupList(groups);
			search.showDialog();
			break;
		}
	}

	@Override
	public void onReceiveMessage(QPlusMessage message) {
		// Every message, sent or received, redraws the rows from the database.
		showLastMessages();
	}

	@Override
	public void onSendMessage(boolean ok, QPlusMessage message) {
		// Runs whether or not the send succeeded; ok is not read.
		showLastMessages();
	}

	/**
	 * The voice-recording callbacks need no work on this screen.
	 */
	@Override
	public void onStartVoice(QPlusVoiceMessage message) {
	}

	@Override
	public void onRecording(QPlusVoiceMessage message, int volume, long time) {
	}

	@Override
	public void onStopVoice(QPlusVoiceMessage message) {
	}

	@Override
	public void onRecordError(RecordError error) {
	}
}
