/*
 * Runs one group chat screen on top of the IChatInstance messaging layer. initData reads the group
 * id, title and new-group flag from the intent and registers the activity as the group listener.
 * initView builds the header, input bar and message list, and afterViewInit hides the input bar
 * for groups that cannot chat and patches member names and avatars. Text, voice (with an optional
 * voice effect) and picture messages go out through IChatInstance; returned messages are stored in
 * QplusDataBase. Listener callbacks and local sends reload the list through refreshGroupAdapter,
 * and scrolling to the top requests older history, which that reload then positions.
 */
package cn.obsaren.fosun.ui.chat;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obsaren.customer.entity.CWFResponse;
import cn.obsaren.customer.entity.ConvertBeanByResponseUtil;
import cn.obsaren.customer.entity.GroupBean;
import cn.obsaren.customer.entity.HandlerMessage;
import cn.obsaren.customer.entity.UserBean;
import cn.obsaren.customer.entity.UserTag;
import cn.obsaren.fosun.global.Constants;
import cn.obsaren.fosun.global.GohighFundBaseActivity;
import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.fosun.service.DataService;
import cn.obsaren.fosun.service.IChatInstance;
import cn.obsaren.fosun.service.IShowImage;
import cn.obsaren.fosun.ui.chat.qplus.api.QplusDataBase;
import cn.obsaren.fosun.ui.common.ShowLogicImageActivity;
import cn.obsaren.fosun.ui.group.GroupDetailActivity;
import cn.obsaren.fosun.ui.widget.popwindow.VoicePopWindow;
import cn.obsaren.fosun.utils.CompressPictureUtil;
import cn.obsaren.fosun.utils.GsonUtils;
import cn.obsaren.fosun.utils.JSONUtil;
import cn.obsaren.fosun.utils.ToastUtil;
import cn.obsaren.fosun.utils.URLUtils;
import cn.obsaren.zanduoduo.R;

import com.google.gson.reflect.TypeToken;
import com.mmi.sdk.qplus.api.WhineMode;
import com.mmi.sdk.qplus.api.login.LoginError;
import com.mmi.sdk.qplus.api.session.QPlusGroupListener;
import com.mmi.sdk.qplus.api.session.RecordError;
import com.mmi.sdk.qplus.api.session.beans.QPlusMessage;
import com.mmi.sdk.qplus.api.session.beans.QPlusVoiceMessage;
import com.melsanor.lib.util.DataConversion;
import com.melsanor.lib.util.DialogUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  爱聊群聊
 */
public class AiLiaoGroupChatActivity extends GohighFundBaseActivity implements View.OnClickListener, View.OnTouchListener, QPlusGroupListener, AbsListView.OnScrollListener, IShowImage {
	
	/**
	 * Static, so the value is shared across instances and outlives this activity; initData
	 * overwrites it from the intent extra on each start.
	 */
	public static String currentGroupID = "";
	
	/**初始化群数据*/
	private ArrayList<QPlusMessage> mListData;
	
    private boolean errorOccured = false;
    private boolean isLogin = false;
    private WhineMode curWhineMode = WhineMode.DEFAULT;

    private ListView mChatList;
    private EditText textMsg;
    private Button voiceMsg;
    
    /**返回键*/
	private RelativeLayout mIncludeLayLeft;
	/**群详情键*/
	private RelativeLayout mIncludeLayRight;
	/**标题文字*/
	private TextView mIncludeTvTitle;
	
	/**语音*/
	private Button btnVoiceMsg;
	/**文本键*/
    private Button btnTextMsg;
    /**    发送 */
    private Button btnSend;
    /**    显示扩展 */
    private Button btnExpand;
    /**    所有用户信息 */
    private List<UserBean> userListData = SessionApp.getInstance_2().getAlluserBean();
    /**
     * Popup shown in the middle of the screen while the hold-to-talk button is pressed.
     */
    private VoicePopWindow mPopWindow;
    /**    变声方式选择 */
    private Button btnWhineDefault, btnWhineChristmas, btnWhineOptimus, 
    			btnWhineDolpine, btnWhineBaby, btnWhineSubWoofer;
    	
    /**    录音模式 */
    private Button curWhineModeTextView;
    /**    变声模式选择 */
    private LinearLayout change_sound_pannel;
    
    public static final String INTENT_TITLE = "Title";
    public final static String INTENT_CURRENT_GROUP_ID = "CurrentGroupID";
    public final static String CurrentGroupID = null;

    private String title = "";
    private String group1;
    private String group2;
    private String group3;
    
    /**
     * Stays null until the first reload that finds stored messages; refreshGroupAdapter creates it
     * then.
     */
    private ChatListAdapter mAdapter;

    /**    退出群 */
    private int REQ_QUIT = 101;
    private HashMap userMap = new HashMap();
    private String memberStatus = "0";
    private RelativeLayout mLayChatView;
    
    /**    聊天消息列表 */
    private List<HandlerMessage> messageList;
    /**
     * Oldest stored record captured when a history load starts; lastFalgMsg keeps the one captured
     * for the previous load so refreshGroupAdapter can compare the two.
     */
    private QPlusMessage falgMsg;
    private QPlusMessage lastFalgMsg;
    /**
     * Set true once that comparison finds the same object, after which scrolling to the top no
     * longer requests history.
     */
    private boolean isShowAllData;
    
    private static final String TAG = "AiLiaoGroupChatActivity";
	/** 是否是新创建的群  */
	private boolean isNewGroup = false;
	private LinearLayout maskLayout;
	/** 进度条 */
	private ProgressBar progressBar;
	/** 进度条布局  */
	private View progressLayout;
	
	/**
	 * Passed to ChatListAdapter as its first argument when the adapter is built.
	 */
	public final static int GROUP = 1;
	/**  加入群组 */
	private static final int WHAT_JOIN_GROUP = 1;
	/**  退出群 */
	private static final int WHAT_EXIT_GROUP = 2;
	/** 获取人员信息  */
	private static final int WHAT_GET_USER_INFO = 3;
	
	/**
	 * Only what 99 is handled: it restores the text-input layout, with text button, field and send
	 * visible and voice buttons and effect label hidden. The handler is passed into
	 * ChatListAdapter, so the adapter holds a route back to this layout.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;

			switch (what) {
			/**    切回文字输入 */
			case 99:
				btnTextMsg.setVisibility(View.VISIBLE);
				textMsg.setVisibility(View.VISIBLE);
				btnSend.setVisibility(View.VISIBLE);
				btnVoiceMsg.setVisibility(View.GONE);
				voiceMsg.setVisibility(View.GONE);
				curWhineModeTextView.setVisibility(View.GONE);
				break;
			}

		};
	};
    
	@Override
	protected void initWhat() {
	}
	
	/** 自定义标题*/
	@Override
	protected int getTitleType() {
		return 0;
	}
	@Override
	protected int getTitleLayout() {
		return 0;
	}
	/** 返回当前页面的布局 */
	@Override
	protected int getLayoutId() {
		return R.layout.ailiao_group_chat;
	}

	@Override
	protected void initData() {
		// currentGroupID must be assigned before registerAiliaoListener below, because that call
		// parses it into the integer group id, with -1 passed as the fallback value.
		currentGroupID = getIntent().getStringExtra(INTENT_CURRENT_GROUP_ID);
		memberStatus = SessionApp.currentGroup.MemberStatus;
       	title = getIntent().getStringExtra(INTENT_TITLE);
       	isNewGroup = getIntent().getBooleanExtra("NEW_GROUP", false);
   		registerAiliaoListener();
   		// page starts at 0; messageList and sendErrorList are created here because
   		// refreshGroupAdapter clears and reads them on every reload.
   		page = 0;
   		messageList = new ArrayList<HandlerMessage>();
   		// 发送失败的消息
   		sendErrorList = new ArrayList<QPlusMessage>();
	}
	

	/**
	 *  初始化头部标题栏
	 */
	private void initTitleView() {
		mIncludeLayLeft = (RelativeLayout) findViewById(R.id.activity_header_rl_left);
		// The back area ends the chat with RESULT_OK.
		mIncludeLayLeft.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				getActivity().finish();
			}
		});
		mIncludeLayRight = (RelativeLayout) findViewById(R.id.activity_header_rl_right);
		mIncludeLayRight.setVisibility(View.VISIBLE);
		((ImageView)findViewById(R.id.image_right_button1)).setImageResource(R.drawable.icon_groupchat_detail_black);
		// Opens the group detail screen with the group id under "groupid"; REQ_QUIT routes its
		// result back to onActivityResult.
		mIncludeLayRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), GroupDetailActivity.class);
				intent.putExtra("groupid", currentGroupID);
				startActivityForResult(intent,REQ_QUIT);
			}
		});
		mIncludeTvTitle = (TextView) findViewById(R.id.activity_header_tv_center);
		mIncludeTvTitle.setText(title);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK from the group detail screen closes this chat too and passes RESULT_OK on; any
		// other result resets the header to the title extra this activity was started with.
		if (requestCode == REQ_QUIT) {
			if (resultCode ==RESULT_OK) {
				setResult(RESULT_OK);
				this.finish();
			}else{
				title = getIntent().getStringExtra(INTENT_TITLE);
				mIncludeTvTitle.setText(title);
			}
		}
	}
	
	@Override
	protected void initView() {
		initTitleView();
		mPopWindow = new VoicePopWindow(this);//弹出发送语音
		// progressLayout is inflated before showGroupChatView because the new-group branch there
		// can reach refreshGroupAdapter, which sets this view's visibility; it later becomes the
		// list header used as the loading indicator.
		progressLayout  = getLayoutInflater().inflate(R.layout.view_chat_progressbar, null);
		progressLayout.setVisibility(View.GONE);
		// 显示群聊天
		showGroupChatView();
		mLayChatView = (RelativeLayout) findViewById(R.id.activity_groupchat_rl_chatView);
	}
	
	@Override
	protected void afterViewInit() {
		// 是否可以发送聊天数据
		if ("0".equals(SessionApp.currentGroup.CanChat)) {
			mLayChatView.setVisibility(View.GONE);
		}
   		getUserInfo();
	}
	
	/**
	 *  获取聊天人信息 ， 包括自己
	 */
	private void getUserInfo(){
		// Overwrites AvatarUrl and Name on the UserBean whose Id string equals the member's
		// numeric userID; the inner break stops at the first match, so later beans with the same
		// Id keep their values. A null otherAvatar leaves userListData untouched.
		if(SessionApp.currentGroup.otherAvatar!=null){
			for(GroupBean.OtherAvatar other:SessionApp.currentGroup.otherAvatar){
				for(UserBean	bean:userListData){
					if(String.valueOf(other.userID).equals(bean.Id)){
						bean.AvatarUrl = other.headerImage;
						bean.Name = other.userName;
						break;
					}
				}
			}
		}
	}

	private int page;//页码
	
	/**
	 *  加入群
	 */
	private void joinGroup(){
		// Posts a JSON body holding the current user id and currentGroupID under WHAT_JOIN_GROUP;
		// handleAction has a branch for that what.
		String url = URLUtils.joinGroupUrl();
		Map<String, Object> specialMap = new HashMap<String, Object>();
		specialMap.put("userIDList", SessionApp.getInstance_2().getUserId_2());
		specialMap.put("groupId", currentGroupID);
		netBehavior.startPost4JsonString(url, WHAT_JOIN_GROUP, URLUtils.getJSONBodyString(specialMap));
	}
	
	/**
	 *  退出群
	 */
	private void exitGroup() {
		// The body is built from currentGroupID alone and posted under WHAT_EXIT_GROUP.
		String body = URLUtils.getExitGroupAiLiaoUrlJson(currentGroupID);
		netBehavior.startPost4JsonString(Constants.EXIT_GROUP_URL_JSON(), WHAT_EXIT_GROUP, body);
	}

	@Override
	public void handleAction(Message msg) {
		String result = (String) msg.obj;
		if(msg.what == WHAT_JOIN_GROUP){
			try {
				String code = JSONUtil.parseJoinOrExitGroup(result, this);
				// 用户需要申请： 状态 200
				if(code!=null && "200".equals(code)){
					if("0".equals(SessionApp.currentGroup.CanNeedAudit)){
						showToast("您已申请加入该群组，请等待管理员审核");
					}
				}else{
					showToast("加入群组失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(msg.what == WHAT_GET_USER_INFO){
			try {
				// Only the first UserTag of the reply is used; an empty list makes get(0) throw,
				// which the catch below swallows. Matching users get only the new AvatarUrl before
				// the adapter redraws.
				CWFResponse<UserTag> resDate = GsonUtils.convertCWFresponse(result, new TypeToken<CWFResponse<UserTag>>(){
				});
				List<UserTag> list = resDate.getList2();
				UserTag bean = null;
				if(list!=null){
					bean = list.get(0); 
				}
				if(bean!=null){
					bean.userBean =ConvertBeanByResponseUtil.getUserBean(bean);
					for(UserBean other:userListData){
						if(other.userId.equals(bean.userBean.userId)){
							other.AvatarUrl = bean.userBean.AvatarUrl;
						}
					}
					mAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 *  群聊天
	 */
	private void showGroupChatView() {
		change_sound_pannel = (LinearLayout) findViewById(R.id.change_sound_pannel);
		curWhineModeTextView = (Button) findViewById(R.id.whineMode);
		// The effect is reset to DEFAULT with the neutral "变声" label each time the view is built;
		// the effect buttons in onClick change it.
		curWhineMode = WhineMode.DEFAULT;
		curWhineModeTextView.setText("变声");
		curWhineModeTextView.setOnClickListener(this);
		btnWhineDefault = (Button) findViewById(R.id.btn_expand_src_voice);
		btnWhineDefault.setOnClickListener(this);
		btnWhineChristmas = (Button) findViewById(R.id.btn_expand_christmas);
		btnWhineChristmas.setOnClickListener(this);
		btnWhineDolpine = (Button) findViewById(R.id.btn_expand_dolphine);
		btnWhineDolpine.setOnClickListener(this);
		btnWhineBaby = (Button) findViewById(R.id.btn_expand_baby);
		btnWhineBaby.setOnClickListener(this);
		btnWhineOptimus = (Button) findViewById(R.id.btn_expand_optimus);
		btnWhineOptimus.setOnClickListener(this);
		btnWhineSubWoofer = (Button) findViewById(R.id.btn_expand_subwoofer);
		btnWhineSubWoofer.setOnClickListener(this);
		btnTextMsg = (Button) findViewById(R.id.btn_type_text);
		btnVoiceMsg = (Button) findViewById(R.id.btn_type_voice);
		voiceMsg = (Button) findViewById(R.id.send_voice_msg);
		textMsg = (EditText) findViewById(R.id.send_text_msg);
		btnExpand = (Button) findViewById(R.id.btn_type_expand);
		btnSend = (Button) findViewById(R.id.btn_send);
		mChatList = (ListView) findViewById(R.id.chat_list);
		//分割线为0
		mChatList.setDividerHeight(0);
		// Always-scroll mode together with stack-from-bottom keeps the newest message visible as
		// new rows arrive.
		mChatList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		mChatList.setStackFromBottom(true);
        mChatList.setOnScrollListener(this);
    	//新创建的群第一次进入标识
		if(isNewGroup){
			setListviewTranscMode();
			String msg = String.valueOf(SessionApp.getInstance_2().getUserName()) + "创建了此群";
			if(!TextUtils.isEmpty(currentGroupID)){
				QPlusMessage message = IChatInstance.sendTextMessgeToGroup(currentGroupID, msg);
				if (message != null) {
					addMessage(message, String.valueOf(currentGroupID));
				}
			}
		}
		btnTextMsg.setOnClickListener(this);
		btnVoiceMsg.setOnClickListener(this);
		voiceMsg.setOnTouchListener(this);
		btnExpand.setOnClickListener(this);
		btnSend.setOnClickListener(this);
	}

	/**
	 *  监听爱聊
	 */
	private void registerAiliaoListener() {
		IChatInstance.registerListener(this);
		// The group id reaches the SDK as an int here, while every other IChatInstance call in
		// this class passes the string.
		IChatInstance.initGroupMsg(DataConversion.parseInt(currentGroupID,-1));
		DialogUtils.cancelProgressDialog();
	}
	
	@Override
	protected void onResume() {
		// Registration is renewed on every resume and removed only in onDestroy, so callbacks keep
		// reaching this activity while it is in the background.
		IChatInstance.registerListener(this);
		super.onResume();
	}
    @Override
    protected void onDestroy() {
    	IChatInstance.removeGroupListener(this);
        super.onDestroy();

    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Press-and-hold recording: ACTION_DOWN shows the popup and starts a recording with the
		// effect in curWhineMode, ACTION_UP or ACTION_CANCEL dismisses it and stops the recording.
		// With no group id the start is skipped with a failure toast and the stop is skipped
		// silently. Returning false lets the Button's own touch handling run as well.
		Button b = (Button) v;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			b.setText("松开结束语音");
			mPopWindow.showViewCenter(findViewById(R.id.ailiao_group_chat_root));
			if (!TextUtils.isEmpty(currentGroupID)) {
				boolean startVoiceToGroup = IChatInstance.startVoiceToGroup(currentGroupID,
						curWhineMode);
				if (!startVoiceToGroup) {
					showToast("发送失败");
				}
			} else {
				showToast("发送失败");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPopWindow.dismiss();
			b.setText("按下发送语音");
			if (!TextUtils.isEmpty(currentGroupID)) {
				IChatInstance.stopVoiceToGroup(currentGroupID);
			}
			break;
		}
		return false;
	}

	private void showToast(String string) {
		Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	event.getKeyCode();
		return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/**    展开语音对讲 */
		case R.id.btn_type_text:
			// Clicking btn_type_text switches the bar to voice input: keyboard hidden, text field
			// and send button gone, hold-to-talk button shown.
			hideKeyborad();
			btnTextMsg.setVisibility(View.GONE);
			textMsg.setVisibility(View.GONE);
			btnSend.setVisibility(View.GONE);
			btnVoiceMsg.setVisibility(View.VISIBLE);
			voiceMsg.setVisibility(View.VISIBLE);
			curWhineModeTextView.setVisibility(View.GONE);
			break;
		/**    展开文字对讲 */
		case R.id.btn_type_voice:
			// btn_type_voice switches back to text input and also closes the effect panel; the
			// effect label is hidden in both modes.
			btnTextMsg.setVisibility(View.VISIBLE);
			textMsg.setVisibility(View.VISIBLE);
			btnSend.setVisibility(View.VISIBLE);
			btnVoiceMsg.setVisibility(View.GONE);
			voiceMsg.setVisibility(View.GONE);
			curWhineModeTextView.setVisibility(View.GONE);
			change_sound_pannel.setVisibility(View.GONE);
			break;
		/**    展开图片对讲 */
		case R.id.btn_type_expand:
			hideKeyborad();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.pleaseSelectTitle);
			builder.setItems(new String[] { getString(R.string.takePhotoTitle), getString(R.string.chooseExistingPhotoTitle), getString(R.string.cancelTitle) },
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							// Item 0 opens the camera and item 1 the gallery; item 2 (cancel)
							// matches neither branch and only closes the dialog.
							if (item == 0) {
								mmBehavior.startCamera4Photo();
							} else if (item == 1) {
								mmBehavior.startPhotoGallary();
							}
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
			break;

		/**    发送文字消息对讲 */
		case R.id.btn_send:
			hideKeyborad();
			// Transcript mode is forced back to always-scroll first, since a history load leaves
			// it disabled, so the sent message scrolls into view. An empty text is ignored; the
			// field is cleared only when the SDK returns a message, so the typed text survives a
			// failed send.
			setListviewTranscMode();
			String msg = textMsg.getText().toString();
			if (!msg.equals("")) {
				if (!TextUtils.isEmpty(currentGroupID)) {
					QPlusMessage message = IChatInstance.sendTextMessgeToGroup(
							currentGroupID, msg);
					if (message != null) {
						addMessage(message, String.valueOf(currentGroupID));
						textMsg.setText("");
					} else {
						Toast.makeText(this, "message发送失败", Toast.LENGTH_SHORT).show();
					}
				} else {
					showToast("发送失败");
				}
			}
			break;

		/**    录音模式 */
		case R.id.whineMode:
			// The effect label toggles the panel of effect buttons open and shut.
			if (change_sound_pannel.getVisibility() == View.GONE) {
				change_sound_pannel.setVisibility(View.VISIBLE);
			} else {
				change_sound_pannel.setVisibility(View.GONE);
			}

			break;

		case R.id.btn_expand_src_voice:
			// Each effect button stores the mode used by the next ACTION_DOWN in onTouch, shows
			// its name on the label and closes the panel.
			curWhineMode = WhineMode.DEFAULT;
			curWhineModeTextView.setText("原声");
			change_sound_pannel.setVisibility(View.GONE);
			break;

		case R.id.btn_expand_christmas:
			curWhineMode = WhineMode.FATHER_CHRISTMAS;
			curWhineModeTextView.setText("圣诞老人");
			change_sound_pannel.setVisibility(View.GONE);
			break;

		case R.id.btn_expand_optimus:
			curWhineMode = WhineMode.OPTIMUS;
			curWhineModeTextView.setText("擎天柱");
			change_sound_pannel.setVisibility(View.GONE);
			break;

		case R.id.btn_expand_dolphine:
			curWhineMode = WhineMode.DOLPHINE;
			curWhineModeTextView.setText("海豚音");
			change_sound_pannel.setVisibility(View.GONE);
			break;

		case R.id.btn_expand_baby:
			curWhineMode = WhineMode.BABY;
			curWhineModeTextView.setText("婴儿");
			change_sound_pannel.setVisibility(View.GONE);
			break;
		case R.id.btn_expand_subwoofer:
			curWhineMode = WhineMode.SUBWOOFER;
			curWhineModeTextView.setText("低音炮");
			change_sound_pannel.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	private void addMessage(QPlusMessage message, String groupID) {
		// The message is written to the local group store first because refreshGroupAdapter
		// rebuilds the visible list only from that store.
		QplusDataBase.addGroupRecord(message, groupID);
		refreshGroupAdapter();
	}

	private void setListviewTranscMode() {
		// Counterpart to the TRANSCRIPT_MODE_DISABLED set when a history load starts; each send
		// path calls this to resume following new rows.
		mChatList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
	}

	// 发送失败的消息
	private List<QPlusMessage> sendErrorList ;

	private void refreshGroupAdapter() {
		progressLayout.setVisibility(View.GONE);
		// The group is marked read on every reload, so any callback that triggers a reload also
		// clears its unread state.
		DataService.getInstance().updateGroupRead(currentGroupID);
		if (!TextUtils.isEmpty(currentGroupID)) {
			String id = String.valueOf(currentGroupID);
			mListData = QplusDataBase.getGroupRecord(id);
			// messageList is cleared and refilled in place rather than replaced, because this same
			// list object is what the adapter was constructed with; notifyDataSetChanged then
			// shows the new contents.
			messageList.clear();
			HandlerMessage.msgList(messageList, mListData);
			for (HandlerMessage message : messageList) {
				// contains relies on QPlusMessage.equals; since no code here removes entries from
				// sendErrorList, a failed message is flagged again on every later rebuild.
				if (sendErrorList.contains(message.msg)) {
					message.isSendSuccess = false;
				}
			}
			if(messageList.size()>0){
				// On the first non-empty reload the adapter is built and the progress header is
				// added before setAdapter, the order ListView requires on older platform versions.
				if(mAdapter != null){
					mAdapter.notifyDataSetChanged();
				}else{
					mAdapter = new ChatListAdapter(GROUP, this,handler,messageList,userListData);
					mChatList.addHeaderView(progressLayout);
					mChatList.setAdapter(mAdapter);
				}
			}
			if (falgMsg != null) {
				if (lastFalgMsg != null) {
					// When the oldest record captured for this load is the same object as the one
					// captured for the previous load, the list goes to the top and isShowAllData
					// blocks further load requests.
					if (lastFalgMsg == falgMsg) {
						// 拉出来的最后一条消息
						mChatList.setSelection(0);
						isShowAllData = true;
					} else {
						lastFalgMsg = falgMsg;
						// 定位到加载前的第一条消息
						mChatList.setSelection(QplusDataBase.getGroupRecord(currentGroupID).indexOf(falgMsg) + mChatList.getHeaderViewsCount());
					}
				} else {
					lastFalgMsg = falgMsg;
					mChatList.setSelection(QplusDataBase.getGroupRecord(currentGroupID).indexOf(falgMsg) + mChatList.getHeaderViewsCount());
				}
				// Cleared so that only the first reload after a load request repositions the list.
				falgMsg = null;
			}
		}
	}

	@Override
	protected void onPicturenPichFinish(Uri uri) {
		super.onPicturenPichFinish(uri);
		setListviewTranscMode();
		ContentResolver cr = getContentResolver();
		try {
			BitmapFactory.Options opts_size = new BitmapFactory.Options();
			// First pass reads only the dimensions so a sample size for a 242 target can be
			// computed; the stream is reopened for the real decode because the first pass consumed
			// it.
			opts_size.inJustDecodeBounds = true;
			InputStream sizeStream = cr.openInputStream(uri);
			BitmapFactory.decodeStream(sizeStream, null, opts_size);
			sizeStream.close();
			int be = (int) CompressPictureUtil.getDecodeScale(opts_size.outWidth,opts_size.outHeight, 242);
			opts_size.inJustDecodeBounds = false;
			// A computed scale of 0 or less is raised to 1, which decodes at full size.
			if (be <= 0)
				be = 1;
			opts_size.inInputShareable = true;
			opts_size.inSampleSize = be;
			InputStream bitmapStream = cr.openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(bitmapStream,null, opts_size);
			bitmapStream.close();

			// Nothing is sent when decoding yields null or no group is open; errors from opening
			// or decoding are only printed.
			if (bitmap != null && !TextUtils.isEmpty(currentGroupID)) {
				QPlusMessage picMessage = IChatInstance.sendPicMessageToGroup(currentGroupID, bitmap);
				if (picMessage == null) {
					Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
				}else{
					addMessage(picMessage, String.valueOf(currentGroupID));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCaptureFinish(String path, Bitmap bitmap) {
		super.onCaptureFinish(path, bitmap);
		setListviewTranscMode();
		try {
			// The file at path is decoded with the 242 limit and preferred; only when that yields
			// no bitmap, or its send returns null, does the method fall back to the bitmap handed
			// in, so a failed path send can show two failure toasts.
			if(path!=null&&!"".equals(path)){
				Bitmap bit = decodeBitmap(path, 242);
				if (bit != null && !TextUtils.isEmpty(currentGroupID)) {
					QPlusMessage picMessage = IChatInstance.sendPicMessageToGroup(currentGroupID, bit);
					if (picMessage != null) {
						addMessage(picMessage, String.valueOf(currentGroupID));
						return;
					}else{
						Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
			// This fallback only reloads the list and does not call addMessage, so the message is
			// not written to QplusDataBase here.
			if (bitmap != null && !TextUtils.isEmpty(currentGroupID)) {
				QPlusMessage picMessage = IChatInstance.sendPicMessageToGroup(currentGroupID, bitmap);
				if (picMessage == null) {
					Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
				}else{
					refreshGroupAdapter();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLoginFailed(LoginError loginError) {
		showToast("无法发送消息，请稍后再次尝试。");
	}

	@Override
	public void onReceiveMessage(QPlusMessage qPlusMessage) {
		refreshGroupAdapter();
	}

	@Override
	public void onGetHistoryMessageList(ArrayList<QPlusMessage> arg0,
			int arg1, String arg2) {
		// The history arguments are ignored; the reload reads whatever the store now holds.
		refreshGroupAdapter();
	}

	@Override
	public void onLoginSuccess(boolean isOnline) {
		super.onLoginSuccess(isOnline);
	}

	@Override
	public void onRecordError(RecordError arg0) {
	}

	@Override
	public void onRecording(QPlusVoiceMessage arg0, int arg1, long arg2) {
	}

	@Override
	public void onSendMessage(boolean isSuccess, QPlusMessage msg) {
		// A failed message is remembered so refreshGroupAdapter marks it isSendSuccess false on
		// this and later reloads; success and failure both trigger a reload.
		if(!isSuccess){
			sendErrorList.add(msg);
			ToastUtil.showToast(this, "发送失败", Toast.LENGTH_SHORT);
		}
		refreshGroupAdapter();
	}

	@Override
	public void onStartVoice(QPlusVoiceMessage arg0) {
	}

	@Override
	public void onStopVoice(QPlusVoiceMessage arg0) {
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 空闲状态
			int visibleItemCount = mChatList.getLastVisiblePosition(); // 最后可见位置
			int totalItemCount = mChatList.getCount(); // 列表总数量
			// 处于第一项并且未拉完数据
			if (mChatList.getFirstVisiblePosition() == 0 && !isShowAllData) {
				// 需要当前拉取的消息的第一条消息显示在屏幕上面
				falgMsg = QplusDataBase.getGroupRecord(currentGroupID).get(0);
				IChatInstance.loadMoreGroupMsg(currentGroupID);
				// The header spinner stays visible until refreshGroupAdapter hides it, and
				// transcript mode stays disabled until a send path calls setListviewTranscMode.
				progressLayout.setVisibility(View.VISIBLE);
				//设置加载数据时不移动item
				mChatList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		}
	}

	@Override
	public void showImage() {
		// Starts ShowLogicImageActivity with an empty intent; nothing about the tapped image is
		// passed here.
		Intent	intent = new Intent(getActivity(), ShowLogicImageActivity.class);
		startActivity(intent);
	}
	
}
