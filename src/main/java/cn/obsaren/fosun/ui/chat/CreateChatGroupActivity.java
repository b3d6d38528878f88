/*
 * Builds a new chat group. On start it fetches candidate members and lists them with checkboxes. A
 * picture taken with the camera or picked from the gallery is previewed and uploaded. The create
 * button posts the group name, the uploaded image URL and the checked members. Every network reply
 * arrives in handleAction, which tells the three requests apart by their message ids. mPersonList
 * is the shared row state: filled from the member reply, toggled by row taps and read at submit,
 * while imageUrl carries the upload result into the submit body.
 */
package cn.obsaren.fosun.ui.chat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.obsaren.customer.entity.CWFResponse;
import cn.obsaren.customer.entity.UserBean;
import cn.obsaren.fosun.global.Configuration;
import cn.obsaren.fosun.global.Constants;
import cn.obsaren.fosun.utils.GsonUtils;
import cn.obsaren.fosun.utils.JSONUtil;
import cn.obsaren.fosun.utils.ToastUtil;
import cn.obsaren.fosun.utils.URLUtils;
import cn.obsaren.zanduoduo.R;

import com.melsanor.lib.ui.BaseActivity;
import com.melsanor.lib.util.DialogUtils;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CreateChatGroupActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private Button activity_group_bt_choose_member;
	private TextView createGroupTxt;
	private ImageView image_back;
	private Button activity_group_bt_pic;
	private Button activity_login_bt_register;
	private ImageView img_preview;
	private ListView member_list_view;
	private EditText activity_group_et_username;
	/**
	 * Most recent captured or picked image; uploadImage encodes this field, so it has to be set
	 * before that call.
	 */
	private Bitmap bitmap;

	private int WHAT_PROGRESS_DIALOG_SHOW;
	private int WHAT_PROGRESS_DIALOG_DISMISS;
	private int RESULT_CODE_TAGS;
	private int RESULT_CODE_PLACE;
	private int WHAT_SUBMIT_POST;
	/**
	 * Original-size URL from the last upload reply that parsed; sent as the group image at submit,
	 * so a submit before any such reply sends the empty string.
	 */
	private String imageUrl = "";
	private int WHAT_POST_UPLOAD_IMAGE;
	private String thumbnailImageUrl = "";
	private String middleImageUrl = "";
	/**
	 * Row model shared with the list adapter: appended to by addMemberList, its checked flags set
	 * by onItemClick and read when the group is submitted.
	 */
	private List<GroupMemberList> mPersonList = new ArrayList<GroupMemberList>();
	private int GET_USER_MEMBER_LIST = 1000;
	private int WHAT_POST_ADD_FRIEND = 10001;
	private List<UserBean> mUserlist = new ArrayList<UserBean>();
	/**
	 * Comma-joined member values rebuilt on every submit tap.
	 */
	private String uids = "";

	@Override
	protected int getLayoutId() {
		return R.layout.ailiao_create_chat_group_activity;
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
	}

	@Override
	protected void initView() {
		member_list_view = (ListView) findViewById(R.id.member_list_view);
		img_preview = (ImageView) findViewById(R.id.img_preview);
		activity_group_et_username = (EditText) findViewById(R.id.activity_group_et_username);
		activity_group_bt_pic = (Button) findViewById(R.id.activity_group_bt_pic);
		activity_group_bt_pic.setOnClickListener(this);
		image_back = (ImageView) findViewById(R.id.image_back);
		activity_login_bt_register = (Button) findViewById(R.id.activity_login_bt_register);
		activity_login_bt_register.setOnClickListener(this);
		// The adapter is bound to mPersonList while it is still empty; the member reply fills it
		// later.
		initListData(mPersonList);

	}

	@Override
	protected void afterViewInit() {
		image_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				CreateChatGroupActivity.this.finish();
				CreateChatGroupActivity.this.overridePendingTransition(
						R.anim.zoom_in, R.anim.zoom_out);
			}
		});
		// The dialog stays up until handleAction runs for the reply with id GET_USER_MEMBER_LIST,
		// the arguments 1 and 100 being passed unchanged to the URL builder.
		DialogUtils.showProgressDialog(this, "数据加载中...");
		String url = URLUtils.getGroupMemberListAiLiaoUrlJson(1, 100);
		netBehavior.startGet4String(url, GET_USER_MEMBER_LIST);

	}

	@Override
	public void handleAction(Message msg) {
		// Dismissed for every reply, whichever request it answers, before the ids are compared.
		DialogUtils.cancelProgressDialog();
		int what = msg.what;
		if (what == WHAT_POST_UPLOAD_IMAGE) {
			String result = (String) msg.obj;
			try {
				Map<String, String> urlMap = JSONUtil.parseImageUrl(result,
						this);
				if (urlMap != null) {
					imageUrl = urlMap
							.get(Constants.IMAGE_TYPE.originalImage.toString());
					thumbnailImageUrl = urlMap
							.get(Constants.IMAGE_TYPE.thumbnailImage.toString());
					middleImageUrl = urlMap
							.get(Constants.IMAGE_TYPE.middleImage.toString());
				} else {
					ToastUtil.showToast(CreateChatGroupActivity.this, "图片上传失败",
							Toast.LENGTH_LONG);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (what == GET_USER_MEMBER_LIST) {
			String result = (String) msg.obj;
			try {
				// A parse failure jumps to the catch, leaving the rows as they were and showing
				// the load failure toast.
				mUserlist = JSONUtil.parseUsersListBean(result, this);
				addMemberList();
				// The rows were added to the adapter's own list, which it must be told of.
				((BaseAdapter) member_list_view.getAdapter()).notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showToast(CreateChatGroupActivity.this, "成员列表加载失败",
						Toast.LENGTH_LONG);
			}
		} else if (what == this.WHAT_SUBMIT_POST) {
			DialogUtils.cancelProgressDialog();
			try {
				// A refused group shows the server's reason; an unreadable reply, a failure.
				CWFResponse jsonData = GsonUtils.convertBeanFromJson((String) msg.obj, CWFResponse.class);
				ToastUtil.showToast(
						CreateChatGroupActivity.this,
						"200".equals(jsonData.code) ? CreateChatGroupActivity.this
								.getString(R.string.submitSuccess) : jsonData.description,
						Toast.LENGTH_LONG);
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showToast(CreateChatGroupActivity.this,
						getString(R.string.submitFailure), Toast.LENGTH_LONG);
			}
		}

	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCaptureFinish(String filePath, Bitmap image) {
		super.onCaptureFinish(filePath, image);
		// The file decode is overwritten whenever the callback also supplies an image, and preview
		// and upload happen whenever either one yields a bitmap.
		bitmap = null;
		if (filePath != null && !"".equals(filePath)) {

			bitmap = decodeBitmap(filePath, 800);
		}
		if (image != null) {
			bitmap = image;
		}
		if (bitmap != null) {
			img_preview.setImageBitmap(bitmap);
			uploadImage();
		}

	}

	@Override
	protected void onPicturenPichFinish(Uri uri) {
		super.onPicturenPichFinish(uri);
		try {
			// A missing file leaves bitmap null, so nothing is previewed or uploaded.
			bitmap = decodeBitmap(uri, 800);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			bitmap = null;
		}
		if (bitmap != null) {
			img_preview.setImageBitmap(bitmap);
			uploadImage();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(activity_group_bt_pic)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.pleaseSelectTitle);
			builder.setItems(
					new String[] { getString(R.string.takePhotoTitle),
							getString(R.string.chooseExistingPhotoTitle),
							getString(R.string.cancelTitle) },
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							// Index 2, the cancel entry, takes neither branch and only lets the
							// dialog close.
							if (item == 0) {
								mmBehavior.startCamera4Photo();
							} else if (item == 1) {
								mmBehavior.startPhotoGallary();
							}
						}
					});

			AlertDialog alert = builder.create();
			alert.show();
		}
		if (v.equals(activity_login_bt_register)) {
			DialogUtils.showProgressDialog(this,
					getString(R.string.pleaseWait));
			String groupName = activity_group_et_username.getText().toString()
					.trim();
			// Reset first so a second tap does not append to the previous string. Each checked row
			// adds its getUserName value and a comma, e.g. checked rows a and b give "a,b," with a
			// trailing comma, and no checked rows give an empty string.
			uids = "";
			for (GroupMemberList member : mPersonList) {
				if (member.isChecked()) {
					uids = uids + member.getUserName() + ",";
				}
			}
			String body = URLUtils.getCreateGroupUrlJson(groupName, imageUrl,
					uids);
			// The reply comes back to the WHAT_SUBMIT_POST branch of handleAction, which also
			// clears this progress dialog.
			netBehavior.startPost4JsonString(
					Constants.GET_AILIAO_CREATE_GROUP_JSON(),
					WHAT_SUBMIT_POST, body);
			return;
		}
	}

	@Override
	protected void initWhat() {
		// Distinct ids, so the create reply is not taken for an upload reply.
		WHAT_SUBMIT_POST = baseBehavior.nextWhat();
		WHAT_POST_UPLOAD_IMAGE = baseBehavior.nextWhat();

	}

	private void initListData(List<GroupMemberList> personList) {
		CreateGroupAdapter ca = new CreateGroupAdapter(this, personList,
				R.layout.ailiao_chat_list_item);
		member_list_view.setAdapter(ca);
		member_list_view.setOnItemClickListener(this);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// 将界面条目的选择状态取反
		CheckBox checkbox = (CheckBox) v
				.findViewById(R.id.dispatch_item_select_user_ckb);
		// The row's checkbox is flipped first and its new state is copied into the model at the
		// same position, which relies on row positions matching mPersonList order; e.g. tapping
		// unchecked row 3 checks it and marks mPersonList item 3 checked.
		checkbox.setChecked(!checkbox.isChecked());
		mPersonList.get(position).setChecked(checkbox.isChecked());

	}

	private void addMemberList() {

		for (UserBean userInfo : mUserlist) {
			// Every parsed user becomes an unchecked row built from its Id and Name; because rows
			// are appended, a second member reply would list the same users twice.
			mPersonList.add(new GroupMemberList(userInfo.Id, userInfo.Name,
					false));
		}

	}

	private void uploadImage() {
		// The progress dialog is shown only when the post call returns true, while the keyboard is
		// hidden in either case; the reply later sets imageUrl in handleAction.
		if (netBehavior.startPost4String(
				Configuration.getProperty("upload_url"),
				WHAT_POST_UPLOAD_IMAGE,
				URLUtils.uploadImage(Constants.MODULE_ID.GROUP_MOD_ID.toString(), bitmap))) {
			DialogUtils.showProgressDialog(this,
					getString(R.string.submitting));
		}
		hideKeyborad();
	}
}
