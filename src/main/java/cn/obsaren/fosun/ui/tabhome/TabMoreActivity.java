/*
 * Shows the "more" screen: a title bar with a back button, a one-row menu that opens the contact
 * page, the app version text and an exit button. Network replies come back through handleAction,
 * which tells them apart by the message codes that initWhat draws from baseBehavior. Exit runs in
 * a fixed order. The stored login fields in "user_info" and "oa_user_info" are cleared and
 * DataService wipes its database data. Then the remove-bind request is sent, and its reply closes
 * every activity and opens LoginActivity. Avatar bytes and version-check JSON are decoded in the
 * same handler.
 */
package cn.obsaren.fosun.ui.tabhome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.customer.adapter.AbstractBaseAdapter;
import cn.obsaren.customer.entity.CWFResponseByBean;
import cn.obsaren.customer.entity.Version;
import cn.obsaren.customer.ui.LoginActivity;
import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.fosun.service.DataService;
import cn.obsaren.fosun.ui.more.ContactUsActivity;
import cn.obsaren.fosun.utils.AppInfoUtil;
import cn.obsaren.fosun.utils.DialogUtil;
import cn.obsaren.fosun.utils.GsonUtils;
import cn.obsaren.fosun.utils.TextViewUtil;
import cn.obsaren.fosun.utils.URLUtils;
import cn.obsaren.zanduoduo.R;

import com.google.gson.reflect.TypeToken;
import com.melsanor.lib.global.AppManager;
import com.melsanor.lib.ui.BaseActivity;
import com.melsanor.lib.util.DialogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * @Description: 更多Activity
 */
public class TabMoreActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private int UPDATE_USER_MSG_CODE;
	private static int WHAT_GET_USER_AVATAR;
	private static int WHAT_GET_VERSION_UPDATE;
	private Bitmap bitmap;
	private ProgressBar progressBar;

	private static int WHAT_REMOVE_BIND;
	private ListView mListView;
	private Button mbtExit;
	private ImageView mivAvatar;
	private TextView mtvName;
	private TextView mtvPosition;
	private TextView mtvCompany;
	private TextView mtvVersion;

	//顶部View
	private RelativeLayout mIncludeLayLeft;
	private RelativeLayout mIncludeLayRight;
	private TextView mIncludeTvTitle;

	private AbstractBaseAdapter<TabMoreItem> mAdapter;

	private List<TabMoreItem> mList;

	@Override
	protected void initWhat() {
		// The three static codes are shared by all instances, so each new instance overwrites them
		// with fresh values from nextWhat. handleAction compares incoming messages against
		// whichever values were assigned last.
		UPDATE_USER_MSG_CODE = baseBehavior.nextWhat();
		WHAT_GET_USER_AVATAR = baseBehavior.nextWhat();
		WHAT_GET_VERSION_UPDATE = baseBehavior.nextWhat();
		WHAT_REMOVE_BIND = baseBehavior.nextWhat();
	}

	/**
	 * 列表项数据实体
	 */
	private static class TabMoreItem {
		int imageResId;
		String itemName;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_tab_more;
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
		// The two arrays run in parallel: imageResIds[i] is the icon for itemNames[i], and both
		// hold five entries. itemNames is a field initializer, so it is already set when initData
		// runs.
		imageResIds = new Integer[]{
				R.drawable.icon_tabmore_usersetting,
				R.drawable.icon_tabmore_clearcache,
				R.drawable.icon_tabmore_question,
				R.drawable.icon_tabmore_versionupgrade,
				R.drawable.icon_tabmore_contactus
		};
		mList = new ArrayList<TabMoreItem>();
		// 只显示最后一项：联系我们
		TabMoreItem item = new TabMoreItem();
		// With five names, itemNames.length - 1 is 4, so the single row gets
		// icon_tabmore_contactus and "联系我们". Adding a name without adding an icon at the same
		// index would pair the wrong icon or go out of bounds.
		item.imageResId = imageResIds[itemNames.length - 1];
		item.itemName = itemNames[itemNames.length - 1];
		mList.add(item);
	}

	private void initTitleView(){

		findViewById(R.id.image_left_button).setOnClickListener(this);

		mIncludeLayRight = (RelativeLayout) findViewById(R.id.activity_header_rl_right);
		mIncludeLayRight.setVisibility(View.GONE);

		mIncludeTvTitle = (TextView) findViewById(R.id.activity_header_tv_center);
		mIncludeTvTitle.setText(R.string.more_moreTitle);
	}

	// 设置每条的显示字眼
	private String[] itemNames = new String[] {
			"个人中心",
			"清空缓存",
			"问题反馈",
			"版本更新",
			"联系我们"
	};
	// 设置左边的每条代表的图片
	private Integer[] imageResIds;

	@Override
	protected void initView() {
		initTitleView();

		mListView = (ListView) findViewById(R.id.common_list);

		// 设置菜单列表
		mAdapter = new AbstractBaseAdapter<TabMoreItem>() {
			@Override
			public View itemView(int position, View convertView, ViewGroup parent) {
				// Uses the view-holder pattern. Only a freshly inflated row runs findViewById, and
				// it stores the holder as its tag. A recycled row takes the holder back from
				// getTag, and both cases then bind the icon and name for the current position.
				ViewHolder holder = null;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = View.inflate(TabMoreActivity.this, R.layout.tab_more_item, null);
					holder.iconView = (ImageView) convertView.findViewById(R.id.itemIcon);
					holder.nameView = (TextView) convertView.findViewById(R.id.itemName);
					convertView.setTag(holder);
				}
				holder = (ViewHolder) convertView.getTag();
				holder.iconView.setImageResource(getItem(position).imageResId);
				holder.nameView.setText(getItem(position).itemName);
				return convertView;
			}

			private class ViewHolder {
				ImageView iconView;
				TextView nameView;
			}
		};
		mAdapter.setList(mList);
		mListView.setDivider(null);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		findViewById(R.id.activity_tabmore_bt_exit).setOnClickListener(this);
		// Writes "version:" followed by the versionName that AppInfoUtil reads for this app into
		// the version text view.
		TextViewUtil.setText(this, R.id.activity_tabmore_version_text, new StringBuffer("version:").append(AppInfoUtil.getVersionNameStr(this)).toString());
	}

	/**
	 * 加载用户信息
	 */
	private void loadUserMsg() {
		mtvName.setText(SessionApp.getInstance_2().getUserName());
		mtvPosition.setText(SessionApp.userPosition);
		mtvCompany.setText(SessionApp.userCompany);
		getUserAvator();
	}

	@Override
	protected void afterViewInit() {
	}

	@Override
	public void handleAction(Message msg) {

		int what = msg.what;
		// Closes any progress dialog before every message is handled, including the "退出中" dialog
		// that removeBind opens.
		DialogUtils.cancelProgressDialog();
		if (what == WHAT_GET_USER_AVATAR) {// 获取用户头像
			progressBar.setVisibility(View.GONE);
			byte[] data = (byte[])msg.obj;
			// bitmap is reset before decoding. A null payload or bytes that BitmapFactory cannot
			// decode leave it null, so the avatar view is only made visible and keeps whatever
			// image it already had.
			bitmap = null;
			if (data != null) {
				try {
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			mivAvatar.setVisibility(View.VISIBLE);
			if (bitmap != null) {
				mivAvatar.setImageBitmap(bitmap);
			}
		} else if (what == WHAT_GET_VERSION_UPDATE) {
			String result = (String)msg.obj;
			// The reply is parsed as a CWFResponseByBean wrapping a Version. A null, empty or
			// whitespace-only updateUrl counts as "no update" under StringUtils.isNotBlank and
			// gives the "already latest" dialog instead.
			CWFResponseByBean<Version> jsonData = GsonUtils.convertBeanFromJson(result, new TypeToken<CWFResponseByBean<Version>>() {});
			Version version = jsonData.bean;
			if (StringUtils.isNotBlank(version.updateUrl)) {
				new AlertDialog.Builder(this)
						.setTitle(R.string.noteTitle)
						.setMessage("有新版本更新，是否确认更新")
						.setPositiveButton(R.string.updateSure, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {
								//用浏览器打开更新地址
								Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(SessionApp.updateURL));
								startActivity(viewIntent);
							}
						})
						.setNeutralButton(R.string.updateCancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {
							}
						}).show();
			} else {
				new AlertDialog.Builder(this)
						.setTitle(R.string.noteTitle)
						.setMessage("现在已经是最新版本")
						.setPositiveButton(R.string.sureTitle,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {
							}
						}).show();
			}
		} else if (msg.what == WHAT_REMOVE_BIND) {
			String result = (String)msg.obj;
			// The reply body is only logged and never checked, so any reply leads to the login
			// screen. The 100 ms pause runs on the thread that delivers the message. An interrupt
			// skips the navigation, leaving the current screens open.
			Log.e("myTag", String.valueOf(result));
			try {
				Thread.sleep(100);
				AppManager.getAppManager().finishAllActivity();
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				finish();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.image_left_button:
				// 返回
				finish();
				break;
			case R.id.activity_tabmore_bt_exit://退出
				DialogUtil.createDialog(this, R.string.noteTitle, R.string.more_signOutNotifyMsg, R.string.sureTitle, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 清空用户名密码。
						SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
						sp.edit().putString("password", "").commit();
						sp.edit().putString("auto", "0").commit();

						SharedPreferences spOa = getSharedPreferences("oa_user_info", MODE_PRIVATE);
						spOa.edit().putString("userId", "").commit();
						spOa.edit().putString("pswd", "").commit();
						spOa.edit().putString("auto", "0").commit();

						//清空数据库数据
						DataService.getInstance().clearDbData();

						// The request goes out only after the local credentials and database data
						// are cleared. A failed request therefore still leaves the user's stored
						// data wiped.
						removeBind();
					}
				}, R.string.cancelTitle, null);
				break;
			default:
				break;
		}
	}

	/**
	 * 递归删除文件夹（保留.db文件）
	 * @param file
	 */
	public static void deleSDFolder(File file){
		// Walks the tree depth first and keeps any file whose name contains ".db" anywhere, for
		// example "x.db-journal". A directory is deleted only after its children are handled and
		// only if its own name lacks ".db". Because File.delete fails on a non-empty directory,
		// folders that still hold kept files remain.
		if (file.exists()) {
			if (file.listFiles().length > 0) {
				for (File temp : file.listFiles()) {
					if (temp.isDirectory()) {
						deleSDFolder(temp);
					}else{
						if(!temp.getName().contains(".db"))
							temp.delete();
					}
				}
			}
			if(!file.getName().contains(".db"))
				file.delete();
		}
	}

	/**
	 * 显示敬请期待提示
	 */
	private void showCommingSoonDialog() {
		showOneButtonDialog(getString(R.string.noteTitle), getString(R.string.comingSoonMsg), getString(R.string.GotIt));
	}

	protected void removeBind() {
		String url = URLUtils.removeBindJson();
		Log.e("myTag", "removeBindUrl = "+ url);
		// The progress dialog is shown only when the request was actually started. The
		// WHAT_REMOVE_BIND reply closes it in handleAction.
		if(netBehavior.startGet4String(url, WHAT_REMOVE_BIND)) {
			DialogUtils.showProgressDialog(this, "退出中，请稍候");
		}
	}

	/**
	 * 获取用户头像
	 */
	private void getUserAvator() {
		String url = SessionApp.userImage;// 拿到url
		// With no avatar URL no request is made, and the view is shown with its default image.
		if (url != null && !"".equals(url)) {
			netBehavior.startGet4Byte(url, WHAT_GET_USER_AVATAR);
		} else {
			mivAvatar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
							long arg3) {
		// position is ignored, so any tapped row opens ContactUsActivity; the list holds a single
		// row.
		startActivity(new Intent(this, ContactUsActivity.class));
	}
}
