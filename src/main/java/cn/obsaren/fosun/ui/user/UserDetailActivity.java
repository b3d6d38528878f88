/*
 * Shows one user's profile: a name, an avatar, two blocks of name/value rows and add-friend and
 * delete-friend buttons. The user either comes as a UserTag in the starting Intent and is drawn at
 * once, or is fetched by the userid extra. Requests are started through netBehavior with a message
 * id from initWhat, and handleAction tells their replies apart by that id. After a successful add
 * or delete the profile is fetched again, so the buttons and rows are redrawn from the server's
 * new state.
 */
package cn.obsaren.fosun.ui.user;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obsaren.customer.entity.CWFResponse;
import cn.obsaren.customer.entity.ConvertBeanByResponseUtil;
import cn.obsaren.customer.entity.DynamicProperty;
import cn.obsaren.customer.entity.PropertyGroup;
import cn.obsaren.customer.entity.UserTag;
import cn.obsaren.fosun.global.Constants;
import cn.obsaren.fosun.utils.GsonUtils;
import cn.obsaren.fosun.utils.URLUtils;
import cn.obsaren.zanduoduo.R;

import com.google.gson.reflect.TypeToken;
import com.melsanor.lib.ui.BaseActivity;
import com.melsanor.lib.util.DialogUtils;
import com.melsanor.lib.util.ImageManager;

import java.util.List;

/**
 * 用户详情
 */
public class UserDetailActivity extends BaseActivity implements
		OnClickListener {

	// 获取用户详情
	private static int WHAT_GET_USER_DETAIL;
	// 私信加好友处理
	private static int WHAT_SUBMIT_PRIVATE_LETTER_ADD;
	// 私信删除好友
	private static int WHAT_SUBMIT_PRIVATE_LETTER_DEL;

	/**
	 * Takes three distinct message ids from baseBehavior; handleAction compares msg.what against
	 * them to route each reply, so every request must be started with the id of the case that
	 * should handle it.
	 */
	@Override
	protected void initWhat() {
		WHAT_GET_USER_DETAIL = baseBehavior.nextWhat();
		WHAT_SUBMIT_PRIVATE_LETTER_ADD = baseBehavior.nextWhat();
		WHAT_SUBMIT_PRIVATE_LETTER_DEL = baseBehavior.nextWhat();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_userdetail;
	}

	@Override
	protected int getTitleType() {
		return 0;
	}

	@Override
	protected int getTitleLayout() {
		return 0;
	}

	private RelativeLayout mIncludeLayLeft; // 左边按钮
	private RelativeLayout mIncludeLayRight;// 右边按钮
	private TextView mIncludeTvTitle; // 标题
	private ImageView mIvAvatar;
	private TextView mtvName;
	private LinearLayout mLayout1;
	private LinearLayout mLayout2;
	private LinearLayout mLayFriend;
	private Button mBtAddFriend;
	private Button mBtDeleteFriend;
	private Button mBtSendMessage;

	public static final String INTENT_USER_DETAIL_ID = "userid";
	public static final String INTENT_USER_DETAIL = "user";
	private String userId;
	private UserTag mBean;

	/**
	 * Both extras are optional; when INTENT_USER_DETAIL is absent mBean stays null and
	 * afterViewInit loads the user by userId instead.
	 */
	@Override
	protected void initData() {
		userId = getIntent().getStringExtra(INTENT_USER_DETAIL_ID);
		mBean = (UserTag) getIntent().getSerializableExtra(INTENT_USER_DETAIL);
	}

	private void initTitleView() {
		mIncludeLayLeft = (RelativeLayout) findViewById(R.id.activity_header_rl_left);
		mIncludeLayLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		mIncludeLayRight = (RelativeLayout) findViewById(R.id.activity_header_rl_right);
		ImageView buttonRight1 = (ImageView) findViewById(R.id.image_right_button1);
		buttonRight1.setImageResource(R.drawable.icon_comment_2x);
		buttonRight1.setVisibility(View.GONE);
		mIncludeLayRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The friends list is UserFriendListActivity; UserListActivity needs a found list.
				Intent intent = new Intent(UserDetailActivity.this,
						UserFriendListActivity.class);
				startActivity(intent);
			}
		});
		mIncludeLayRight.setVisibility(View.VISIBLE);

		mIncludeTvTitle = (TextView) findViewById(R.id.activity_header_tv_center);
		mIncludeTvTitle.setText(R.string.user_detailTitle); // 设置标题
	}

	@Override
	protected void initView() {
		initTitleView();
		mIvAvatar = (ImageView) findViewById(R.id.activity_userdetail_iv_avatar);
		mtvName = (TextView) findViewById(R.id.activity_userdetail_tv_name);
		mLayout1 = (LinearLayout) findViewById(R.id.activity_userdetail_ll_layout1);
		mLayout2 = (LinearLayout) findViewById(R.id.activity_userdetail_ll_layout2);
		mLayFriend = (LinearLayout) findViewById(R.id.activity_userdetail_ll_Friend);
		// The friend area starts hidden, and nothing shown here makes it visible again.
		mLayFriend.setVisibility(View.GONE);
		mBtAddFriend = (Button) findViewById(R.id.activity_userdetail_bt_addFriend);
		mBtDeleteFriend = (Button) findViewById(R.id.activity_userdetail_bt_deleteFriend);
		mBtSendMessage = (Button) findViewById(R.id.activity_userdetail_bt_sendMessage);

		mBtAddFriend.setOnClickListener(this);
		mBtDeleteFriend.setOnClickListener(this);
		mBtSendMessage.setOnClickListener(this);
	}

	/**
	 * With a passed bean the profile is drawn without a request, and the add/delete buttons keep
	 * their layout visibility, because only the fetch reply in handleAction sets them.
	 */
	@Override
	protected void afterViewInit() {
		if (mBean == null) {
			getUserDetail();
		} else {
			showUserDetail(mBean);
		}
	}

	/**
	 * Scratch fields reused for each row that showUserDetail builds.
	 */
	private View view;
	private ViewHolder holder;

	/**
	 * The progress dialog opens only when startGet4String reports that the request started;
	 * handleAction closes it when the reply arrives.
	 */
	private void getUserDetail() {
		String url = URLUtils.getUserDetailsJson(userId);
		if (netBehavior.startGet4String(url, WHAT_GET_USER_DETAIL)) {
			DialogUtils.showProgressDialog(getActivity(),
					getString(R.string.pleaseWait));
		}
	}

	/**
	 * *处理异步任务返回的信息
	 */
	@Override
	public void handleAction(Message msg) {
		int what = msg.what;
		// Cancelled for every reply before the id is checked, so this one call closes the dialog
		// of whichever request finished.
		DialogUtils.cancelProgressDialog();
		String text = (String) msg.obj;
		if (what == WHAT_GET_USER_DETAIL) {
			try {
				CWFResponse<UserTag> resDate = GsonUtils.convertCWFresponse(
						text, new TypeToken<CWFResponse<UserTag>>() {
						});
				// The reply carries a list, but only its first UserTag is used.
				List<UserTag> list = resDate.getList2();
				// If the list is null, mBean becomes null, the next line throws, the catch prints
				// it and the null check below skips drawing.
				mBean = (list != null ? list.get(0) : null);
				mBean.userBean = ConvertBeanByResponseUtil
						.getUserBean(mBean);
				// An isFriend of "0" shows only Add; any other value, null included, shows only
				// Delete.
				if ("0".equals(mBean.isFriend)) {
					mBtAddFriend.setVisibility(View.VISIBLE);
					mBtDeleteFriend.setVisibility(View.GONE);
				} else {
					mBtDeleteFriend.setVisibility(View.VISIBLE);
					mBtAddFriend.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Also reached after a parse failure at the conversion, in which case mBean still
			// holds its earlier value, such as a bean passed in the Intent.
			if (mBean != null) {
				showUserDetail(mBean);
			}
		} else if (what == WHAT_SUBMIT_PRIVATE_LETTER_ADD) {
			CWFResponse resDate = GsonUtils.convertBeanFromJson(text,
					CWFResponse.class);
			// On "200" the detail is fetched again so the button pair flips to the new friend
			// state; the toast shows while that request runs.
			if (resDate.code.equals("200")) {
				getUserDetail();
				Toast.makeText(this, "成功添加好友", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "添加好友失败", Toast.LENGTH_SHORT).show();
			}
		} else if (what == WHAT_SUBMIT_PRIVATE_LETTER_DEL) {
			CWFResponse resDate = GsonUtils.convertBeanFromJson(text,
					CWFResponse.class);
			if (resDate.code.equals("200")) {
				getUserDetail();
				Toast.makeText(this, "成功删除好友", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "删除好友失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Both row containers are emptied first, so a redraw after a refetch replaces the rows instead
	 * of appending to them.
	 */
	private void showUserDetail(UserTag tag) {
		mLayout1.removeAllViews();
		mLayout2.removeAllViews();
		
		// Rebuilds userBean with getUserBean2, replacing the one set in handleAction; the name and
		// avatar below read from it.
		tag.userBean = ConvertBeanByResponseUtil.getUserBean2(tag);

		// Name and EName are joined with one space, e.g. "A" and "B" give "A B".
		mtvName.setText(tag.userBean.Name + " " + tag.userBean.EName);
		ImageManager.from(this).displayImage(mIvAvatar, mBean.userBean.AvatarUrl, R.drawable.default_user);
		// 基本资料
		PropertyGroup p1 = null;
		// Group 0 fills mLayout1 and group 1 fills mLayout2; a group the tag lacks leaves its
		// container empty.
		if (tag != null && tag.propertyGroup.size() > 0) {
			p1 = tag.propertyGroup.get(0);
		}
		if (p1 != null) {
			int i = 0;
			for (DynamicProperty dynamicProperty : p1.propertyList) {
				// The first property of group 0 never gets a row; with three properties, rows are
				// made for indices 1 and 2 only.
				if (i > 0) {
					view = this.getLayoutInflater().inflate(
							R.layout.view_userdetail_item_layout, null);
					holder = new ViewHolder();
					holder.tvName = (TextView) view
							.findViewById(R.id.view_userdetail_item_tv_name);
					holder.tvValue = (TextView) view
							.findViewById(R.id.view_userdetail_item_tv_value);

					holder.tvName.setText(dynamicProperty.propertyName);
					holder.tvValue.setText(dynamicProperty.propertyValue);

					// The last row hides its divider line (R.id.aline), so the block ends without
					// a separator; with three properties that is index 2.
					if (i == p1.propertyList.size() - 1) {
						view.findViewById(R.id.aline).setVisibility(View.GONE);
					}
					mLayout1.addView(view);
				}
				i++;
			}

		}
		// 工作信息
		PropertyGroup p2 = null;
		if (tag != null && tag.propertyGroup.size() > 1) {
			p2 = tag.propertyGroup.get(1);
		}
		if (p2 != null) {
			int i = 0;
			// Unlike group 0, every property of group 1 gets a row.
			for (DynamicProperty dynamicProperty : p2.propertyList) {
				view = this.getLayoutInflater().inflate(
						R.layout.view_userdetail_item_layout, null);
				holder = new ViewHolder();
				holder.tvName = (TextView) view
						.findViewById(R.id.view_userdetail_item_tv_name);
				holder.tvValue = (TextView) view
						.findViewById(R.id.view_userdetail_item_tv_value);

				holder.tvName.setText(dynamicProperty.propertyName);
				holder.tvValue.setText(dynamicProperty.propertyValue);

				if (i == p2.propertyList.size() - 1) {
					view.findViewById(R.id.aline).setVisibility(View.GONE);
				}
				mLayout2.addView(view);
				i++;
			}
		}
	}

	/**
	 * Holds the views of one inflated row while its text is set; it is not kept once the row is
	 * added.
	 */
	public class ViewHolder {
		public LinearLayout layout; // 每一块点击
		public ImageView ivAvatarUrl; // 头像
		public TextView tvName;
		public TextView tvValue;
	}

	@Override
	public void onClick(View v) {
		// Add posts type "1" and delete posts type "2" with the same user id to one endpoint; the
		// reply reaches handleAction under the matching id, and the dialog opens only if the post
		// started.
		if (v.equals(mBtAddFriend)) {
			String body = URLUtils
					.submitPrivateLetter(mBean.userID, "1");
			if (netBehavior.startPost4JsonString(
					Constants.SUBMIT_PRIVATE_LETTER(),
					WHAT_SUBMIT_PRIVATE_LETTER_ADD, body)) {
				DialogUtils.showProgressDialog(getActivity(),
						getString(R.string.pleaseWait));
			}
		} else if (v.equals(mBtDeleteFriend)) {
			String body = URLUtils
					.submitPrivateLetter(mBean.userID, "2");
			if (netBehavior.startPost4JsonString(
					Constants.SUBMIT_PRIVATE_LETTER(),
					WHAT_SUBMIT_PRIVATE_LETTER_DEL, body)) {
				DialogUtils.showProgressDialog(getActivity(),
						getString(R.string.pleaseWait));
			}
		}
	}

}
