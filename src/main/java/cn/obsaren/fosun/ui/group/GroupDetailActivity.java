/*
 * Shows one group's members in an avatar grid along with its name, description, phone, email and
 * website, and offers delete, quit, edit and invitation-switch actions according to the user's
 * member status. initData takes the group from SessionApp.currentGroup, or a fresh GroupBean with
 * status "3" when no group id is passed. initView then fills the views and shows or hides them by
 * status, and afterViewInit loads the members through refreshData. Each request is posted through
 * netBehavior under one of the WHAT_ ids, and its reply comes back as a Message to handleAction,
 * which closes the progress dialog and updates the grid or the group state. The grid list
 * mGridListData is shared with the adapter by reference and can end with add and delete tiles;
 * delete mode removes those tiles and marks members deletable until the grid is touched again.
 */
package cn.obsaren.fosun.ui.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obsaren.customer.entity.CWFResponse;
import cn.obsaren.customer.entity.ConvertBeanByResponseUtil;
import cn.obsaren.customer.entity.GroupBean;
import cn.obsaren.customer.entity.UserBean;
import cn.obsaren.customer.entity.UserTag;
import cn.obsaren.fosun.global.Constants;
import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.fosun.ui.chat.AiLiaoGroupChatActivity;
import cn.obsaren.fosun.ui.user.UserDetailActivity;
import cn.obsaren.fosun.utils.GsonUtils;
import cn.obsaren.fosun.utils.URLUtils;
import cn.obsaren.zanduoduo.R;

import com.google.gson.reflect.TypeToken;
import com.melsanor.lib.ui.BaseActivity;
import com.melsanor.lib.util.CommonUtils;
import com.melsanor.lib.util.DialogUtils;
import com.melsanor.lib.util.ImageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class GroupDetailActivity extends BaseActivity implements OnClickListener {

	public static final String INTENT_OPT_TYPE = "optType";
	public static final String INTENT_GROUP_ID = "groupid";
	public static final String INTENT_MEMBER_STATUS = "memberStatus";


	/**
	 * Values for the INTENT_OPT_TYPE extra; any value other than OPT_TYPE_NEW_GROUP makes initView
	 * run setUserAuth.
	 */
	public static int OPT_TYPE_NEW_GROUP = 0; 
	public static int OPT_TYPE_SELECTED_GROUP = 1; 

	/**
	 * Set in initData. A blank GROUPID marks a group being created, and status "3" is then
	 * assumed. MEMBERSTATUS decides the submit button's role, what setUserAuth hides and whether
	 * the delete tile appears.
	 */
	public String GROUPID;
	public String MEMBERSTATUS;

	/**
	 * Message ids filled in initWhat from baseBehavior.nextWhat(); handleAction compares msg.what
	 * against them to tell which request replied.
	 */
	private static int WHAT_GET_GROUP_USER_LIST;
	private static int WHAT_QUIT_GROUP;
	private static int WHAT_SAVE_GROUP_INFO;
	private static int WHAT_DELETE_GROUP;
	
	/**
	 * Request codes for onActivityResult: 0 comes back from the member paging screen opened by the
	 * add tile and reloads the members, and 1 comes back from GroupEditActivity and reloads the
	 * text fields.
	 */
	public int REQ_CODE_SUBMIT_IMG_WALL_REFEASH = 0;
	public int REQ_CODE_DATA = 1;
	/**
	 * Result code sent with a "Title" extra when leaving by the header's left button or the back
	 * key.
	 */
	private static final int RESULT_CODE = 17;

	private List<UserBean> listData;
	private List<UserBean> mGridListData;
	private GridView mGridView;
	private GroupDetailAdapter mGridAdapter;
	private RelativeLayout mLayAdminAdd;
	private RelativeLayout mLayGroupName;
	private RelativeLayout mLayGroupIcon;
	private RelativeLayout mLayGruopInfo;
	private RelativeLayout mLayGroupPhone;
	private RelativeLayout mLayGroupEmail;
	private RelativeLayout mLayGroupWebsite;
	private ImageView mIvAdminAddSwitch;
	private TextView mIvGroupName;
	private TextView mIvGroupIcon;
	private TextView mIvGruopInfo;
	private TextView mtvPhone;
	private TextView mtvEmail;
	private TextView mtvWebsite;
	private Button mbtSubmit;
	/**
	 * False while the add and delete tiles are removed for delete mode, so resumeGridView knows to
	 * put them back.
	 */
	private boolean resumeState = true;
	/**
	 * Placeholder grid entries; the adapter draws items of Type 1 and 2 as the add and delete
	 * tiles and gives them their own click actions.
	 */
	UserBean addbtn = new UserBean(1);
	UserBean delbtn = new UserBean(2);
	private RelativeLayout mIncludeLayLeft;
	private RelativeLayout mIncludeLayRight;
	private TextView mIncludeTvTitle;
	public GroupBean currentGroupBean;
	/**
	 * Holds OPT_DEL or OPT_QUIT once initView has chosen the submit button's role; it stays null
	 * when the button is hidden.
	 */
	private String delOrQuit;
	private final String OPT_DEL="0";
	private final String OPT_QUIT="1";
	
	@Override
	protected void initWhat() {
		WHAT_GET_GROUP_USER_LIST = baseBehavior.nextWhat();
		WHAT_QUIT_GROUP = baseBehavior.nextWhat();
		WHAT_SAVE_GROUP_INFO = baseBehavior.nextWhat();
		WHAT_DELETE_GROUP = baseBehavior.nextWhat();

	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_groupdetail;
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
		mGridListData = new ArrayList<UserBean>();
		GROUPID = getIntent().getStringExtra(INTENT_GROUP_ID);
		// 判断是新创建群，还是选择的群
		if(StringUtils.isBlank(GROUPID)){
			//新建群
			MEMBERSTATUS = "3";
			currentGroupBean = new GroupBean();
		}else{
			//选择的群	
			MEMBERSTATUS = SessionApp.currentGroup.MemberStatus;
			// currentGroupBean and SessionApp.currentGroup are the same object here, so changes
			// made through one, such as the invitationPublicLevel flip in handleAction, show
			// through the other.
			currentGroupBean = SessionApp.currentGroup;
		}

	}
  
	
	/**
	 * 初始化标题栏
	 */
	private void initTitleView() {
		mIncludeLayLeft = (RelativeLayout) findViewById(R.id.activity_header_rl_left);
		mIncludeLayLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The name is read again from SessionApp.currentGroup, so the caller gets whatever
				// name is stored there now rather than the one shown when the screen opened.
				Intent intent = new Intent(GroupDetailActivity.this, AiLiaoGroupChatActivity.class); 
				GroupDetailActivity.this.currentGroupBean = SessionApp.currentGroup;
				intent.putExtra("Title", GroupDetailActivity.this.currentGroupBean.GroupName);
				GroupDetailActivity.this.setResult(RESULT_CODE, intent);
				getActivity().finish();
			}
		});
		mIncludeLayRight = (RelativeLayout) findViewById(R.id.activity_header_rl_right);
		mIncludeLayRight.setVisibility(View.GONE);
		mIncludeTvTitle = (TextView) findViewById(R.id.activity_header_tv_center);
		mIncludeTvTitle.setText(R.string.groupdetail_titleName);
	}
	
	

	@Override
	protected void initView() {
		
		initTitleView();

		mGridView = (GridView) findViewById(R.id.activity_groupdetail_gridview);
		mGridAdapter = new GroupDetailAdapter(getActivity(), mGridView, mGridListData);
		mGridView.setAdapter(mGridAdapter);

		//管理员权限操作view
		mLayAdminAdd = (RelativeLayout) findViewById(R.id.activity_groupdetail_rl_adminAdd);
		mIvAdminAddSwitch = (ImageView) findViewById(R.id.activity_groupdetail_iv_adminAdd);
		mLayGroupName = (RelativeLayout) findViewById(R.id.activity_groupdetail_rl_name);
		mLayGroupIcon = (RelativeLayout) findViewById(R.id.activity_groupdetail_rl_icon);
		mLayGruopInfo = (RelativeLayout) findViewById(R.id.activity_groupdetail_rl_info);
		mIvGroupName = (TextView) findViewById(R.id.activity_groupdetail_iv_name);
		mIvGroupIcon = (TextView) findViewById(R.id.activity_groupdetail_iv_icon);
		mIvGruopInfo = (TextView) findViewById(R.id.activity_groupdetail_iv_info);
		mLayGroupPhone = (RelativeLayout) findViewById(R.id.activity_groupdetail_rl_phone);
		mLayGroupEmail = (RelativeLayout) findViewById(R.id.activity_groupdetail_rl_email);
		mLayGroupWebsite = (RelativeLayout) findViewById(R.id.activity_groupdetail_rl_website);
		mtvPhone = (TextView) findViewById(R.id.activity_groupdetail_tv_phone);
		mtvEmail = (TextView) findViewById(R.id.activity_groupdetail_tv_email);
		mtvWebsite = (TextView) findViewById(R.id.activity_groupdetail_tv_website);

		// 判断是否通过创建按钮过来的
		int optType = getIntent().getIntExtra(INTENT_OPT_TYPE, OPT_TYPE_NEW_GROUP);
		// Without the extra the default is OPT_TYPE_NEW_GROUP, so no rights check runs.
		if (OPT_TYPE_NEW_GROUP != optType)
			setUserAuth();

		mIvGroupName.setText(currentGroupBean.GroupName);
		mIvGruopInfo.setText(currentGroupBean.GroupDesc);
		mtvPhone.setText(currentGroupBean.GroupPhone);
		mtvEmail.setText(currentGroupBean.GroupEmail);
		mtvWebsite.setText(currentGroupBean.GroupWebsite);
		
		mbtSubmit = (Button) findViewById(R.id.activity_groupdetail_bt_Submit);
		mbtSubmit.setOnClickListener(this);

		// Touching the grid ends delete mode; returning false lets the touch continue to the
		// grid's normal handling.
		mGridView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				resumeGridView();
				return false;
			}
		});

		mLayGroupPhone.setOnClickListener(this);
		mLayGroupEmail.setOnClickListener(this);
		mLayGroupWebsite.setOnClickListener(this);


		mLayGroupName.setOnClickListener(this);
		mLayGruopInfo.setOnClickListener(this);
		mLayGroupIcon.setOnClickListener(this);

		// This test reads the bean's own MemberStatus, while the submit button below reads
		// MEMBERSTATUS, which is forced to "3" for a new group.
		if ("3".equals(currentGroupBean.MemberStatus)) {
			// 群主可操作邀请开关
			mIvAdminAddSwitch.setOnClickListener(this);
			mLayAdminAdd.setVisibility(View.VISIBLE);
		} 
		else {
			mLayAdminAdd.setVisibility(View.GONE);

			//自由度最低的权限处理
			mLayAdminAdd.setVisibility(View.GONE);
		}
		//根据不同权限设置删除或退出
		if ("3".equals(MEMBERSTATUS)) {
			delOrQuit = OPT_DEL;
			mbtSubmit.setText(R.string.groupdetail_delGroup);
			mbtSubmit.setVisibility(View.VISIBLE);
		} else if("1".equals(currentGroupBean.CanQuit)){
			delOrQuit=OPT_QUIT;
			mbtSubmit.setText(R.string.groupdetail_quit);
			mbtSubmit.setVisibility(View.VISIBLE);
		}
		else {
			//如果都不是，不让显示
			mbtSubmit.setVisibility(View.GONE);
		}
		
		// The switch shows off when invitationPublicLevel is "1" and on for any other value, null
		// included.
		if("1".equals(currentGroupBean.invitationPublicLevel)){
			mIvAdminAddSwitch.setImageResource(R.drawable.icon_groupdetail_switch_off);
		}else{
			mIvAdminAddSwitch.setImageResource(R.drawable.icon_groupdetail_switch_on);
		}

	}

	/**
	 * Hides the name, icon and invitation-switch rows from anyone whose status is not "3"; the
	 * description, phone, email and website rows stay visible.
	 */
	private void setUserAuth() {
		if (!"3".equals(MEMBERSTATUS)) {
			mLayGroupName.setVisibility(View.GONE);
			mLayAdminAdd.setVisibility(View.GONE);
			mLayGroupIcon.setVisibility(View.GONE);
		}
	}

	@Override
	protected void afterViewInit() {
		// Loads the member grid once the views exist, since refreshData uses the adapter and the
		// grid view.
		refreshData();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleAction(Message msg) {
		int what = msg.what;
		// The dialog is closed for every reply, whichever request it answers.
		DialogUtils.cancelProgressDialog();
		String text = (String) msg.obj;
		if (what == WHAT_GET_GROUP_USER_LIST) {
			// Reset first so that a failed or unparsable reply leaves listData null, and the grid
			// then stays empty without tiles.
			listData = null;
			try {
				CWFResponse<UserTag> resDate = GsonUtils.convertCWFresponse(text,
                        new TypeToken<CWFResponse<UserTag>>() {
                        });
				if (resDate.code.equals("200")) {
					
					listData = ConvertBeanByResponseUtil.getUserBeanList(resDate.getList2());


					Log.i("data", listData.toString());
				} else {
					
					Toast.makeText(this, "获取列表失败", Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
				
			}

			if (listData != null) {
				// The current user is moved to the front before the rows are appended, so
				// mGridListData, cleared in refreshData, holds members first and tiles last.
				changeListSort(listData);
				mGridListData.addAll(listData);
				addOptBtn();
			}
		} else if (what == WHAT_QUIT_GROUP) {
			try {
				CWFResponse<String> resDate = GsonUtils.convertBeanFromJson(text,
						CWFResponse.class);
				if (resDate.code.equals("200")) {
					Toast.makeText(this, "操作成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "退出失败", Toast.LENGTH_SHORT).show();
				}
				// Members are reloaded after success and failure alike; this reply also answers
				// the delete-badge taps in ImageAvatarClick.
				refreshData();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(what == WHAT_SAVE_GROUP_INFO){
			try {
				CWFResponse<UserTag> resDate = GsonUtils.convertCWFresponse(text,
                        new TypeToken<CWFResponse<UserTag>>() {
                        });
				if (resDate.code.equals("200")) {
					// changeSwitch has already flipped the image, so on success the stored level
					// is flipped to match; "1" becomes "0" and any other value becomes "1".
					currentGroupBean.invitationPublicLevel = currentGroupBean.invitationPublicLevel.equals("1")?"0":"1";
					Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
					// On failure the level is unchanged, so redrawing from it undoes the image
					// flip made in changeSwitch.
					if("1".equals(currentGroupBean.invitationPublicLevel)){
						mIvAdminAddSwitch.setImageResource(R.drawable.icon_groupdetail_switch_off);
					}else{
						mIvAdminAddSwitch.setImageResource(R.drawable.icon_groupdetail_switch_on);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if (what == WHAT_DELETE_GROUP) {
			try {
				CWFResponse<String> resDate = GsonUtils.convertBeanFromJson(text,
						CWFResponse.class);
				if (resDate.code.equals("200")) {
					Toast.makeText(this, "操作成功", Toast.LENGTH_SHORT).show();
					// A deleted group closes this screen with RESULT_OK instead of RESULT_CODE, so
					// the caller can tell deletion apart from a normal exit.
					setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show();
					refreshData();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 列表排序 若当前用户在群组列表里，则把当前用户放到第一个
	 * 
	 * @param listData
	 */
	private void changeListSort(List<UserBean> listData) {
		// Swaps the current user with the first entry: for [A, B, Me, C], indexOf finds Me at 2, A
		// is written there and Me at 0, giving [Me, B, A, C]. Only set is used, so the list size
		// never changes during the loop.
		for (UserBean user : listData) {
			if (SessionApp.getInstance_2().getUserId_2().equals(user.Id)) {
				listData.set(listData.indexOf(user), listData.get(0));
				listData.set(0, user);
			}
		}
	}

	private void resumeGridView() {
		// Ends delete mode by clearing every delete flag, and puts the tiles back only if
		// removeOptBtn has run since the last resume.
		for (UserBean user : mGridListData)
			user.isShowDelete = false;
		if (!resumeState)
			addOptBtn();
		resumeState = true;
	}

	private void addOptBtn() {
		// The add tile needs a current group that allows invites, through CanInvite or a public
		// invitationPublicLevel of "1"; the delete tile needs status "3". The indexOf checks stop
		// repeat calls from adding a tile twice, and with SessionApp.currentGroup null neither
		// tile is added.
		if (SessionApp.currentGroup != null && ("1".equals(SessionApp.currentGroup.CanInvite)
				|| "1".equals(SessionApp.currentGroup.invitationPublicLevel)))
			if (mGridListData.indexOf(addbtn) < 0) {
			mGridListData.add(addbtn);
		}
		if (SessionApp.currentGroup != null && "3".equals(MEMBERSTATUS))
			if (mGridListData.indexOf(delbtn) < 0) {
			mGridListData.add(delbtn);
		}
		mGridAdapter.notifyDataSetChanged();
	}

	private void removeOptBtn() {
		// refreshData also calls this, so resumeState is false after each reload even though
		// handleAction adds the tiles back; the later addOptBtn from a touch then adds nothing
		// that is already there.
		resumeState = false;
		if (mGridListData.indexOf(addbtn) >= 0)
			mGridListData.remove(addbtn);
		if (mGridListData.indexOf(delbtn) >= 0)
			mGridListData.remove(delbtn);
		mGridAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {

		if (v.equals(mIvAdminAddSwitch)) {
			changeSwitch();
		} else if (v.equals(mbtSubmit)) {
			// Submit either posts a quit request for the signed-in user or deletes the group; with
			// a blank GROUPID, as for a new group, nothing is sent and no dialog appears.
			if (StringUtils.isNotBlank(GROUPID) && delOrQuit.equals(OPT_QUIT)) {
				Map<String, Object> specialMap = new HashMap<String, Object>();
				specialMap.put("userIDList", SessionApp.getInstance_2().getUserId_2());
				specialMap.put("groupId", GROUPID);
				netBehavior.startPost4JsonString(URLUtils.quitGroupUrl(), WHAT_QUIT_GROUP,
						URLUtils.getJSONBodyString(specialMap));
			} else if(StringUtils.isNotBlank(GROUPID) && delOrQuit.equals(OPT_DEL)){
				delGroupAction();
			}
			// The dialog is shown only when a request is posted and a network is available. It is
			// closed in handleAction.
			if(StringUtils.isNotBlank(GROUPID) && CommonUtils.isNetworkAvailable(this))
				DialogUtils.showProgressDialog(getActivity(),getString(R.string.loadingTitle));
		} else {
			// Every other registered row opens GroupEditActivity and names the field to edit in
			// the "infotype" extra; the result comes back under REQ_CODE_DATA.
			Intent intent = new Intent(this, GroupEditActivity.class);
			switch (v.getId()) {
			case R.id.activity_groupdetail_rl_name:
				intent.putExtra("infotype", "name");
				break;
			case R.id.activity_groupdetail_rl_icon:
				intent.putExtra("infotype", "groupimage");
				break;
			case R.id.activity_groupdetail_rl_info:
				intent.putExtra("infotype", "desc");
				break;
			case R.id.activity_groupdetail_rl_phone:
				intent.putExtra("infotype", "phone");
				break;
			case R.id.activity_groupdetail_rl_email:
				intent.putExtra("infotype", "email");
				break;
			case R.id.activity_groupdetail_rl_website:
				intent.putExtra("infotype", "webset");
				break;
			}
			startActivityForResult(intent, REQ_CODE_DATA);

		}
	}
	
    public void delGroupAction(){
    	// Posts the delete with the same body shape as a quit, the signed-in user id plus the
    	// group id; handleAction takes the reply under WHAT_DELETE_GROUP.
    	Map<String, Object> specialMap = new HashMap<String, Object>();
		specialMap.put("userIDList", SessionApp.getInstance_2().getUserId_2());
		specialMap.put("groupId", GROUPID);
		netBehavior.startPost4JsonString(URLUtils.deleteGroupUrl(),WHAT_DELETE_GROUP,
				URLUtils.getJSONBodyString(specialMap));
	}

	private void changeSwitch() {
		// The image flips before the request is sent: with level "1" it turns on and "0" is sent.
		// handleAction later keeps the flip or redraws from the unchanged level.
		mIvAdminAddSwitch.setImageResource(currentGroupBean.invitationPublicLevel.equals("1")?R.drawable.icon_groupdetail_switch_on:R.drawable.icon_groupdetail_switch_off);
		// The edit endpoint gets every group field unchanged alongside the new invitation level.
		Map<String, Object> specialMap = new HashMap<String, Object>();
		specialMap.put("groupId",currentGroupBean.GroupId);
		specialMap.put("groupName", currentGroupBean.GroupName);
		specialMap.put("groupImage", currentGroupBean.GroupImage);
		specialMap.put("groupDescription", currentGroupBean.GroupDesc);
		specialMap.put("groupPhone", currentGroupBean.GroupPhone);
		specialMap.put("groupEmail", currentGroupBean.GroupEmail);
		specialMap.put("groupWebsite", currentGroupBean.GroupWebsite);
		specialMap.put("invitationPublicLevel", currentGroupBean.invitationPublicLevel.equals("1")?"0":"1");
		netBehavior.startPost4JsonString(Constants.GET_EDIT_GROUP_URL(), WHAT_SAVE_GROUP_INFO, URLUtils.getJSONBodyString(specialMap));
	}

	protected void refreshData() {
		// Tiles are removed and the list cleared before the request, so the grid stays empty until
		// the member reply arrives.
		removeOptBtn();
		mGridListData.clear();
		// Groups of GroupType "2" get no member list: the grid is hidden, and no request or dialog
		// is started.
		if(!"2".equals(currentGroupBean.GroupType)){
			DialogUtils.showProgressDialog(getActivity(), getString(R.string.loadingTitle));
			String url = URLUtils.getGroupUserListJson(GROUPID, "", 1);
			netBehavior.startGet4String(url, WHAT_GET_GROUP_USER_LIST);
		}else{
			mGridView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The resultCode is not checked, so any return from the paging screen reloads the members.
		if (REQ_CODE_SUBMIT_IMG_WALL_REFEASH == requestCode) {
			refreshData();
		} else if (REQ_CODE_DATA == requestCode) {
			// Re-reads the bean from the session to show the edits; the invitation switch image is
			// not redrawn here.
			currentGroupBean = SessionApp.currentGroup;
			mIvGroupName.setText(currentGroupBean.GroupName);
			mIvGruopInfo.setText(currentGroupBean.GroupDesc);
			mtvPhone.setText(currentGroupBean.GroupPhone);
			mtvEmail.setText(currentGroupBean.GroupEmail);
			mtvWebsite.setText(currentGroupBean.GroupWebsite);
		}
	}

	private void refreshGridView() {

		mGridAdapter.notifyDataSetChanged();
	}

	/**
	 * Binds mGridListData, the same list the activity changes, so calling notifyDataSetChanged
	 * after each change is enough to redraw the grid.
	 */
	public class GroupDetailAdapter extends ArrayAdapter<UserBean> {
		private List<UserBean> mBeanList;
		private UserBean mBean;
		private Activity mActivity;

		public class ViewHolder {
			public ImageView mivImage;
			public ImageView mivDelete;
			public TextView mivName;
		}

		public GroupDetailAdapter(Activity activity, GridView mListView, List<UserBean> mListData) {
			super(activity, 0, mListData);
			this.mActivity = activity;
			this.mBeanList = mListData;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final ViewHolder holder;
			// Recycled cells reuse the ViewHolder stored in their tag, so each branch below resets
			// every view that an earlier item might have changed.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mActivity.getLayoutInflater().inflate(
						R.layout.view_gardview_avatar_layout, null);
				holder.mivImage = (ImageView) convertView.findViewById(R.id.view_gardview_iv_avatar);
				holder.mivDelete = (ImageView) convertView.findViewById(R.id.view_gardview_iv_delete);
				holder.mivName = (TextView) convertView.findViewById(R.id.view_gardview_tv_name);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			mBean = getItem(position);
			if (mBean != null) {
				switch (mBean.Type) {
				case 0:
					holder.mivName.setVisibility(View.VISIBLE);
					holder.mivName.setText(mBean.Name);
					ImageManager.from(mActivity).displayImageRoundCorner(holder.mivImage,
							mBean.AvatarUrl, R.drawable.default_user);
					// Position 0 never shows the badge; changeListSort places the current user
					// there when they are in the list.
					if (mBean.isShowDelete && position != 0)
						holder.mivDelete.setVisibility(View.VISIBLE);
					else
						holder.mivDelete.setVisibility(View.GONE);
					break;
				case 1:
					holder.mivImage.setImageResource(R.drawable.icon_addbtn);
					holder.mivName.setVisibility(View.INVISIBLE);
					holder.mivDelete.setVisibility(View.GONE);
					break;
				case 2:
					holder.mivImage.setImageResource(R.drawable.icon_delbtn);
					holder.mivName.setVisibility(View.INVISIBLE);
					holder.mivDelete.setVisibility(View.GONE);
					break;
				}
				// A new listener is attached on every bind, so a recycled cell acts on its current
				// position and type.
				holder.mivImage.setOnClickListener(new ImageAvatarClick(position,mBean.Type));
			}
			return convertView;
		}

		public class ImageAvatarClick implements OnClickListener {
			private int position;
			private int type;

			public ImageAvatarClick(int position,int type) {
				this.position = position;
				this.type = type;
			}

			@Override
			public void onClick(View v) {
				switch (type) {
				case 0:
					// In delete mode a tap removes that member through the quit endpoint, and the
					// dialog shows only when startPost4JsonString returns true; otherwise the tap
					// opens the member's profile.
					if (mGridListData.get(position).isShowDelete) {
						Map<String, Object> specialMap = new HashMap<String, Object>();
						specialMap.put("userIDList", getItem(position).Id);
						if (StringUtils.isNotBlank(GROUPID)) {
							specialMap.put("groupId", GROUPID);
							if(netBehavior.startPost4JsonString(URLUtils.quitGroupUrl(), WHAT_QUIT_GROUP,
									URLUtils.getJSONBodyString(specialMap)))
							DialogUtils.showProgressDialog(getActivity(),getString(R.string.loadingTitle));
						}
					} else {
						Intent intent = new Intent(GroupDetailActivity.this,
								UserDetailActivity.class);
						intent.putExtra("userid",mGridListData.get(position).Id);
						startActivity(intent);
					}
					break;
				case 1:
					Intent intent = new Intent(GroupDetailActivity.this,GroupUserListPagingActivity.class);
					intent.putExtra(INTENT_GROUP_ID, GROUPID);
					// Passes the members with a non-blank Id to the paging screen through
					// SessionApp.inGroupUser rather than through the intent.
					List<UserBean> list = new LinkedList<>();
					for (UserBean user : mGridListData) {
						if (StringUtils.isNotBlank(user.Id)) {
							list.add(user);
						}
					}
					SessionApp.inGroupUser = list;
					startActivityForResult(intent, REQ_CODE_SUBMIT_IMG_WALL_REFEASH);
					break;
				case 2:
					// Enters delete mode: every item is flagged, and the tiles are removed, which
					// sets resumeState to false.
					for(UserBean user:mGridListData)
						user.isShowDelete = true;
					removeOptBtn();
					break;
				}
				
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // The back key returns the same result as the header's left button; super.onKeyDown then
	    // does the usual back handling.
	    if(keyCode==KeyEvent.KEYCODE_BACK){
            Intent intent = new Intent(this, AiLiaoGroupChatActivity.class); 
            currentGroupBean = SessionApp.currentGroup;
            intent.putExtra("Title", currentGroupBean.GroupName);
            setResult(RESULT_CODE, intent);
        }
		return super.onKeyDown(keyCode, event);
	}
}
