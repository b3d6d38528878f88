/*
 * Displays one customer-service conversation as a chat transcript whose rows always come from the
 * local store via DataService. Server replies are written into that store and then re-read.
 * initData reads the conversation from the launching intent, and initView wires the title, input
 * controls and list before loading the first page and registering the new-message receiver.
 * handleAction receives network replies. A send reply triggers a page-1 refresh, and a list reply
 * is saved on a background task before loadDataFromDb runs on the UI thread. Scrolling to the top
 * raises pageIndex, and isGetHttpData keeps list requests from overlapping.
 */
package cn.obsaren.fosun.ui.chat;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.obsaren.customer.adapter.AbstractBaseAdapter;
import cn.obsaren.customer.entity.CommonObjectEntity;
import cn.obsaren.customer.entity.PersonListEntity;
import cn.obsaren.customer.view.LoadingImageView;
import cn.obsaren.fosun.service.DataService;
import cn.obsaren.fosun.ui.widget.popwindow.VoicePopWindow;
import cn.obsaren.fosun.utils.TextViewUtil;
import cn.obsaren.fosun.utils.ToastUtil;
import cn.obsaren.fosun.utils.URLUtils;
import cn.obsaren.zanduoduo.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melsanor.lib.ui.BaseActivity;
import com.melsanor.lib.util.DateUtil;
import com.melsanor.lib.util.DateUtils;
import com.melsanor.lib.util.DialogUtils;
import com.melsanor.lib.util.ImageManager;

import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CustomerServiceChatActivity extends BaseActivity implements
		AbsListView.OnScrollListener, android.view.View.OnClickListener, View.OnTouchListener {
	/**
	 * 一页多少条数据
	 */
	private static int pageCount = 50;
	private boolean isShowAllData;
	private EditText textMsg;
	private Button btnVoiceMsg, btnSend, btnExpand, btnTextMsg, voiceMsg;
	private ListView mChatList;
	private AbstractBaseAdapter<PersonListEntity.Content.ConverSationItem> mAdapter;
	/**
	 * Replaced wholesale by loadDataFromDb and held oldest-first, so the newest message is the
	 * last row.
	 */
	private List<PersonListEntity.Content.ConverSationItem> dataList;
	private View progressLayout;
	/**
	 * Conversation passed in under the "entity" extra. It supplies the title name, the person ID
	 * for local queries and the message ID for server requests.
	 */
	private PersonListEntity.Content.ConverSationItem getItem;
	private VoicePopWindow mPopWindow;
	private static int WHAT_SENDMSG;
	private static int WHAT_GET_CSMSG;

	private String title = "";

	/**
	 * Starts at 1. It is reset to 1 on a new-message broadcast or a successful send, and raised by
	 * one each time the list is scrolled to the top.
	 */
	private int pageIndex = 1;
	private Runnable runnable;

	/**
	 * True from the moment a message-list request is issued until its reply reaches handleAction;
	 * while true, further list requests are dropped rather than queued.
	 */
	private boolean isGetHttpData = false;

	private Handler handler = new Handler();

	/**
	 * 注册广播UI
	 */
	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the "new_message_action" broadcast whose "message_key" text contains the
			// customer-service notice phrase causes a refresh; all others are ignored.
			String action = intent.getAction();
			Log.e("myTag", "chart communication broadcast");
			if ("new_message_action".equals(action)) {
				// 收到广播，获取自定义消息
				String getMessage = intent.getStringExtra("message_key");
				if (!TextUtils.isEmpty(getMessage)) {
					if (getMessage.contains("您有新的客服消息")) {
						// 收到新的客服消息
						pageIndex = 1;
						// The page was just reset to 1, so this fetches the newest messages even
						// if the user had scrolled back through older pages.
						loadNewestMessageList(getItem.getcSMessageID());
					}
				}
			}
		}
	};

	@Override
	protected void initWhat() {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.ailiao_group_chat;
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
		// Gives send replies a distinct message code, so handleAction can tell them apart from
		// list replies.
		WHAT_SENDMSG = baseBehavior.nextWhat();
		Bundle bundle = getIntent().getExtras();
		// The launching intent must carry a serialized conversation item under "entity"; the title
		// and every later query read from it.
		getItem = (PersonListEntity.Content.ConverSationItem) bundle.getSerializable("entity");
		title = getItem.getPerson();
		initAdapter();
	}

	/**
	 * Parses the string with the full date-time format, then shortens it to hours and minutes when
	 * DateUtil.isToday reports the same string as today; otherwise it returns the full date-time.
	 */
	private String timeFormat(String getTime) {
		ParsePosition mPosition = new ParsePosition(0);
		Date mDate = DateUtils.dateFormat_YYYY_MM_DD_HH_MM.parse(getTime,
				mPosition);
		if (DateUtil.isToday(getTime)) {
			return DateUtils.dateFormat_HH_MM.format(mDate);
		} else {
			return DateUtils.dateFormat_YYYY_MM_DD_HH_MM.format(mDate);
		}

	}

	/**
	 * Treats the value as milliseconds since the epoch and formats it as a full date-time string,
	 * then hands it to the string overload so the today check applies.
	 */
	private String timeFormat(long getTime) {
		Date mDate = new Date();
		mDate.setTime(getTime);
		String retTime = DateUtils.dateFormat_YYYY_MM_DD_HH_MM.format(mDate);
		return timeFormat(retTime);
	}

	/**
	 * Builds the list adapter over dataList; each row shows either the service side or the other
	 * party's side of a message.
	 */
	private void initAdapter() {
		dataList = new ArrayList<PersonListEntity.Content.ConverSationItem>();
		mAdapter = new AbstractBaseAdapter<PersonListEntity.Content.ConverSationItem>() {
			@Override
			public View itemView(int position, View convertView,
					ViewGroup parent) {
				final PersonListEntity.Content.ConverSationItem item = getItem(position);
				// Views are inflated and looked up only when no recycled row is offered; recycled
				// rows reuse the holder stored in their tag.
				if (convertView == null) {
					convertView = View.inflate(
							CustomerServiceChatActivity.this,
							R.layout.ailiao_chatlist_item, null);
					ViewHolder holder = new ViewHolder();
					holder.dateView = (TextView) convertView
							.findViewById(R.id.ailiao_group_chat_tv_date);

					holder.otherLayout = (LinearLayout) convertView
							.findViewById(R.id.ailiao_group_chat_rl_othersLayout);
					holder.otherIconView = (LoadingImageView) convertView
							.findViewById(R.id.head_icon_others);
					holder.otherNickView = (TextView) convertView
							.findViewById(R.id.nick_name_others);
					holder.otherTextView = (TextView) convertView
							.findViewById(R.id.msg_text_others);
					holder.otherPicView = (ImageView) convertView
							.findViewById(R.id.msg_iamge_others);
					holder.otherVoiceLayout = (LinearLayout) convertView
							.findViewById(R.id.voice_layout);
					holder.otherVoiceIconView = (TextView) convertView
							.findViewById(R.id.msg_voice_others_img);
					holder.otherVoiceTimeTextView = (TextView) convertView
							.findViewById(R.id.msg_voice_others_tv_time);

					holder.myselfLayout = (LinearLayout) convertView
							.findViewById(R.id.ailiao_group_chat_rl_myLayout);
					holder.sendErrorView = (ImageView) convertView
							.findViewById(R.id.sendError);
					holder.iconView = (LoadingImageView) convertView
							.findViewById(R.id.head_icon_my);
					holder.nickView = (TextView) convertView
							.findViewById(R.id.nick_name_my);
					holder.textView = (TextView) convertView
							.findViewById(R.id.msg_text_my);
					holder.picView = (ImageView) convertView
							.findViewById(R.id.msg_iamge_my);
					holder.voiceIconView = (TextView) convertView
							.findViewById(R.id.msg_voice_my_img);
					holder.voiceTimeTextView = (TextView) convertView
							.findViewById(R.id.msg_voice_my_tv_time);
					convertView.setTag(holder);
				}
				final ViewHolder holder = (ViewHolder) convertView.getTag();
				holder.dateView.setText(timeFormat(item.timeStamp));
				// Rows with isCS equal to 1 use the "myself" layout and all others use the
				// "others" layout. Each branch sets both layouts' visibility, because a recycled
				// row may still show the opposite side.
				if (item.isCS == 1) {
					holder.otherLayout.setVisibility(View.GONE);
					holder.myselfLayout.setVisibility(View.VISIBLE);
					holder.sendErrorView.setVisibility(View.GONE);
					// An empty avatar URL falls back to default_user explicitly; without this
					// reset a recycled row would keep the previous sender's picture.
					if (!TextUtils.isEmpty(item.getHeadImageUrl())) {
						ImageManager.from(CustomerServiceChatActivity.this)
								.displayImage(holder.iconView,
										item.getHeadImageUrl(),
										R.drawable.default_user);
					} else {
						holder.iconView
								.setImageResource(R.drawable.default_user);
					}
					holder.nickView.setText(item.getPerson());
					holder.textView.setText(item.getContent());
					// Picture and voice views are always hidden, so only the text content is shown
					// on either side.
					holder.picView.setVisibility(View.GONE);
					holder.voiceIconView.setVisibility(View.GONE);
					holder.voiceTimeTextView.setVisibility(View.GONE);
				} else {
					holder.otherLayout.setVisibility(View.VISIBLE);
					holder.myselfLayout.setVisibility(View.GONE);

					if (!TextUtils.isEmpty(item.getHeadImageUrl())) {
						ImageManager.from(CustomerServiceChatActivity.this)
								.displayImage(holder.otherIconView,
										item.getHeadImageUrl(),
										R.drawable.default_user);
					} else {
						holder.otherIconView
								.setImageResource(R.drawable.default_user);
					}

					holder.otherNickView.setText(item.getPerson());
					holder.otherTextView.setText(item.getContent());
					holder.otherPicView.setVisibility(View.GONE);
					holder.otherVoiceLayout.setVisibility(View.GONE);
					holder.otherVoiceIconView.setVisibility(View.GONE);
					holder.otherVoiceTimeTextView.setVisibility(View.GONE);
				}
				return convertView;
			}

			// Caches every child view of both row sides so binding avoids repeated findViewById
			// calls.
			class ViewHolder {
				private TextView dateView;

				private LoadingImageView iconView;
				private LoadingImageView otherIconView;

				private LinearLayout otherLayout;
				private TextView otherNickView;
				private TextView otherTextView;
				private ImageView otherPicView;
				private LinearLayout otherVoiceLayout;
				private TextView otherVoiceTimeTextView;
				private TextView otherVoiceIconView;

				private LinearLayout myselfLayout;
				private ImageView sendErrorView;
				private TextView nickView;
				private TextView textView;
				private ImageView picView;
				private TextView voiceTimeTextView;
				private TextView voiceIconView;
			}
		};
		mAdapter.setList(dataList);
	}

	/**
	 * The left header button returns RESULT_OK to the caller and closes the screen; the right
	 * header button is hidden.
	 */
	private void initTitleView() {
		findViewById(R.id.activity_header_rl_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setResult(RESULT_OK);
						getActivity().finish();
					}
				});
		findViewById(R.id.activity_header_rl_right).setVisibility(View.GONE);
		TextViewUtil.setText(this, R.id.activity_header_tv_center, title);
	}

	@Override
	protected void initView() {
		initTitleView();
		mPopWindow = new VoicePopWindow(this);
		// The progress header is inflated hidden and later added as the list's first row;
		// scrolling to the top reveals it while older pages load.
		progressLayout = getLayoutInflater().inflate(
				R.layout.view_chat_progressbar, null);
		progressLayout.setVisibility(View.GONE);
		// The adapter must exist before showGroupChatView attaches it to the list, and loadData
		// then fills it from the local store.
		initAdapter();
		showGroupChatView();
		loadData();
	}

	private void registerBroadCast() {
		// 注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("new_message_action");
		// Paired with unregisterReceiver in onDestroy, so the receiver lives for as long as the
		// screen does.
		registerReceiver(msgReceiver, filter);
	}

	/**
	 * Reads up to pageIndex * pageCount stored messages for this person and reverses them so the
	 * oldest comes first. The adapter is updated only when rows exist; an empty result leaves the
	 * previous rows on screen.
	 */
	private synchronized void loadDataFromDb() {

		// 加载本地数据库中的聊天记录
		dataList = DataService.getInstance().getChartList(getItem.getPersonID(),
				pageIndex * pageCount);
		Collections.reverse(dataList);
		if (dataList != null && dataList.size() > 0) {
			mAdapter.setList(dataList);
			mAdapter.notifyDataSetChanged();
		}

	}

	private void loadData() {
		loadDataFromDb();
		registerBroadCast();
	}

	@Override
	protected void afterViewInit() {

	}

	private void showGroupChatView() {
		btnTextMsg = (Button) findViewById(R.id.btn_type_text);
		btnVoiceMsg = (Button) findViewById(R.id.btn_type_voice);
		voiceMsg = (Button) findViewById(R.id.send_voice_msg);
		textMsg = (EditText) findViewById(R.id.send_text_msg);
		btnExpand = (Button) findViewById(R.id.btn_type_expand);
		btnSend = (Button) findViewById(R.id.btn_send);
		mChatList = (ListView) findViewById(R.id.chat_list);
		mChatList.setDividerHeight(0);
		// Scrolling to the top turns it off, and sending turns it back on.
		mChatList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		// Rows fill from the bottom edge, so a short conversation sits near the input bar like a
		// chat transcript.
		mChatList.setStackFromBottom(true);

		// The header is added before setAdapter, because older platform versions reject headers
		// added after an adapter is set.
		mChatList.addHeaderView(progressLayout);
		mChatList.setAdapter(mAdapter);
		mChatList.setOnScrollListener(this);

		btnTextMsg.setOnClickListener(this);
		btnVoiceMsg.setOnClickListener(this);
		// The voice button takes raw touches, so pressing and releasing it can be tracked
		// separately.
		voiceMsg.setOnTouchListener(this);
		btnExpand.setOnClickListener(this);
		btnSend.setOnClickListener(this);
	}

	/**
	 * 按当前页码从服务器加载客服消息列表
	 */
	private void loadNewestMessageList(String messageId) {
		// A request made while another is pending is dropped, not deferred; the reply handler
		// clears the flag.
		if (!isGetHttpData) {
			String personListUrl = URLUtils.getMessageListJson(1, pageCount,
					pageIndex, messageId);
			Log.e("myTag", "load message:" + personListUrl);
			isGetHttpData = true;
			netBehavior.startGet4String(personListUrl, WHAT_GET_CSMSG);
		}
	}

	private void setListviewTranscMode() {
		mChatList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
	}

	@SuppressWarnings("unchecked")
	private void saveData(List<PersonListEntity.Content.ConverSationItem> mList) {
			for (PersonListEntity.Content.ConverSationItem item : mList) {
				saveData(item);
			}
	}

	@SuppressWarnings("unchecked")
	private void saveData(PersonListEntity.Content.ConverSationItem item) {
		DataService.getInstance().updateUserList(item);
		DataService.getInstance().updateChartList(item);
	}

	@Override
	public void handleAction(Message msg) {
		// Any progress dialog is closed for every reply, including empty or failed ones.
		DialogUtils.cancelProgressDialog();
		String text = (String) msg.obj;
		// The in-flight flag is cleared before the empty-text check, so an empty reply still
		// allows the next page request.
		if (msg.what == WHAT_GET_CSMSG)
			isGetHttpData = false;
		if (TextUtils.isEmpty(text))
			return;
		if (msg.what == WHAT_SENDMSG) {
			CommonObjectEntity entity = new Gson().fromJson(text,
					new TypeToken<CommonObjectEntity>() {
					}.getType());

			// A send counts as successful only when the reply parses and its code is the string
			// "200". Success refreshes page 1 and clears the input box; anything else shows a
			// retry toast.
			if (entity != null && "200".equals(entity.getCode())) {
				// 重新加载
				pageIndex = 1;
				loadNewestMessageList(getItem.getcSMessageID());
				textMsg.setText("");
			} else {
				ToastUtil.showToast(this, "发送失败，请重试",
						Toast.LENGTH_SHORT);
			}
		} else if (msg.what == WHAT_GET_CSMSG) {
			isGetHttpData = false;
			PersonListEntity entity = new Gson().fromJson(text,
					new TypeToken<PersonListEntity>() {
					}.getType());
			if (entity != null) {
				if (entity.getContent() != null) {
					final List<PersonListEntity.Content.ConverSationItem> mList = entity
							.getContent().getConversationList();
					// Items are saved off the UI thread, and onPostExecute re-reads the store only
					// after every save has finished, so the reload includes the new messages.
					if (mList != null && mList.size() > 0) {
						new AsyncTask() {
							@Override
							protected Object doInBackground(Object... params) {
								saveData(mList);
								return null;
							}

							@Override
							protected void onPostExecute(Object result) {
								loadDataFromDb();
								super.onPostExecute(result);
							}
						}.execute();
					}
				}
			}
			// The progress header was made visible when the list reached the top.
			progressLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Reacts only when scrolling comes to rest. With the first position visible and no request
		// pending, it shows the header, stops auto-scroll so prepended rows do not jump the list
		// to the bottom, and requests the next page.
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			mChatList.getLastVisiblePosition();
			mChatList.getCount();
			// 滚动到顶部时加载下一页历史消息
			if (mChatList.getFirstVisiblePosition() == 0 && !isShowAllData && !isGetHttpData) {
				// With the first visible position at 0, child 0 is the progress header added in
				// showGroupChatView.
				mChatList.getChildAt(0).setVisibility(View.VISIBLE);
				mChatList
						.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				// Moving from page 1 to 2 makes the next local reload read up to 100 rows instead
				// of 50.
				pageIndex++;
				loadNewestMessageList(getItem.cSMessageID);
			} 
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The btn_type_text button switches the bar to voice input: the text field, send button
		// and this button are hidden, and the voice controls are shown. btn_type_voice does the
		// reverse.
		case R.id.btn_type_text:
			hideKeyborad();
			btnTextMsg.setVisibility(View.GONE);
			textMsg.setVisibility(View.GONE);
			btnSend.setVisibility(View.GONE);
			btnVoiceMsg.setVisibility(View.VISIBLE);
			voiceMsg.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_type_voice:
			btnTextMsg.setVisibility(View.VISIBLE);
			textMsg.setVisibility(View.VISIBLE);
			btnSend.setVisibility(View.VISIBLE);
			btnVoiceMsg.setVisibility(View.GONE);
			voiceMsg.setVisibility(View.GONE);
			break;
		case R.id.btn_type_expand:
			hideKeyborad();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.pleaseSelectTitle);
			// Item 0 opens the camera and item 1 the gallery; item 2 has no action and just closes
			// the list dialog.
			builder.setItems(new String[] { getString(R.string.takePhotoTitle),
					getString(R.string.chooseExistingPhotoTitle),
					getString(R.string.cancelTitle) },
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							if (item == 0) {
								// 从相机
								mmBehavior.startCamera4Photo();

							} else if (item == 1) {
								// 从相册
								mmBehavior.startPhotoGallary();
							}

						}
					});

			AlertDialog alert = builder.create();
			alert.show();
			break;
		case R.id.btn_send:
			hideKeyborad();
			// Auto-scroll is restored before sending, so the transcript follows the refreshed rows
			// to the bottom.
			setListviewTranscMode();
			String msg = textMsg.getText().toString();
			// Only exactly empty text is skipped; text made of spaces is still sent.
			if (!msg.equals("")) {
				Log.e("myTag", URLUtils.sendMsgUrlJson(1, getItem.cSMessageID, "3", msg,null,null,null));
				netBehavior.startGet4String(URLUtils.sendMsgUrlJson(1, getItem.cSMessageID, "3", msg,null,null,null), WHAT_SENDMSG);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Button btn = (Button) v;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			btn.setText("松开结束语音");
			mPopWindow.showViewCenter(findViewById(R.id.ailiao_group_chat_root));
			break;
		case MotionEvent.ACTION_UP:
			mPopWindow.dismiss();
			btn.setText("按下发送语音");
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// The receiver registered in loadData is unregistered here, before the base class tears
		// down the activity.
		DialogUtils.cancelProgressDialog();
		handler.removeCallbacks(runnable);
		unregisterReceiver(msgReceiver);
		super.onDestroy();
	}
}
