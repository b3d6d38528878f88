/*
 * Edits one property of the session's current group, picked by the infotype intent extra:
 * description, name, image, phone, email or website. initData copies the group into saveBean, and
 * initView shows only the matching layout and fills its field and character counter. The save
 * button copies the edited text into saveBean, and saveGroup then posts every field as JSON. For
 * the image, a captured or picked bitmap is previewed, rotated if wanted, and uploaded; the
 * returned URL goes into saveBean and saveGroup runs. handleAction takes both replies by their
 * what codes and, on code 200, writes the field back to the session group and closes.
 */
package cn.obsaren.fosun.ui.group;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obsaren.customer.entity.CWFResponse;
import cn.obsaren.customer.entity.GroupBean;
import cn.obsaren.customer.entity.UserTag;
import cn.obsaren.fosun.global.Configuration;
import cn.obsaren.fosun.global.Constants;
import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.fosun.utils.GsonUtils;
import cn.obsaren.fosun.utils.URLUtils;
import cn.obsaren.zanduoduo.R;

import com.google.gson.reflect.TypeToken;
import com.melsanor.lib.ui.BaseActivity;
import com.melsanor.lib.util.DialogUtils;
import com.melsanor.lib.util.ImageManager;
import com.melsanor.lib.util.ImageUtils;
import com.melsanor.lib.util.JsonHelper;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 小组资料编辑
 */
public class GroupEditActivity extends BaseActivity implements View.OnClickListener,TextWatcher {

	/**
	 * Message codes for the save and upload replies; assigned in initWhat and compared against
	 * msg.what in handleAction.
	 */
	private static int WHAT_SAVE_GROUP_INFO;
	private static int WHAT_POST_UPLOAD_IMAGE;
	
	public static final String INTENT_GROUP_ID = "groupid";
	/**
	 * Key of the extra that selects the edited property; its value must equal one of the constants
	 * below, or initView shows no layout.
	 */
	public static final String INTENT_GROUP_INFO_PRO_TYPE = "infotype";
	public static final String GROUP_IMAGE = "groupimage";
	public static final String GROUP_INFO_DESC = "desc";
	public static final String GROUP_INFO_NAME = "name";
	public static final String GROUP_PHONE = "phone";
	public static final String GROUP_EMAIL = "email";
	public static final String GROUP_WEBSET = "webset";
	
	/**
	 * Working copy that saveGroup sends in full; only the edited field changes, so every other
	 * field is sent with the value the group already had.
	 */
	GroupBean saveBean = null;

	public String groupProType;
	private RelativeLayout mIncludeLayLeft;
	private RelativeLayout mIncludeLayRight;
	private TextView mIncludeTvTitle;
	private ImageView mIvEditSave;
	private RelativeLayout mRlInfrolayout1;
	private RelativeLayout mRlInfrolayout2;
	private RelativeLayout mRlInfrolayout3;
	private EditText mEtGroupDesc;
	private EditText mTvGroupName;
	private ImageView mIvGroupImage;
	private Bitmap bitmap;
	private TextView wordCountView;

	/**
	 * Sequence captured in beforeTextChanged and read by onTextChanged to refresh the counter.
	 */
	private CharSequence tempChar;
	
	private ImageView delView;
	
	@Override
	protected void initWhat() {
		// Two successive codes are reserved, so the save and upload replies can be told apart in
		// handleAction.
		WHAT_SAVE_GROUP_INFO = baseBehavior.nextWhat();
		WHAT_POST_UPLOAD_IMAGE = baseBehavior.nextWhat();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_groupedit;
	}

	@Override
	protected int getTitleType() {
		return 0;
	}

	@Override
	protected int getTitleLayout() {
		return 0;
	}

	public GroupBean currentGroupBean;
	@Override
	protected void initData() {
		// SessionApp.currentGroup must be set before this screen starts; the copy below reads its
		// fields without a null check.
		currentGroupBean = SessionApp.currentGroup;
		groupProType = getIntent().getStringExtra(INTENT_GROUP_INFO_PRO_TYPE);
		saveBean = new GroupBean();
		saveBean.GroupId = currentGroupBean.GroupId;
		saveBean.GroupName = currentGroupBean.GroupName;
		saveBean.GroupImage = currentGroupBean.GroupImage;
		saveBean.GroupDesc = currentGroupBean.GroupDesc;
		saveBean.GroupPhone = currentGroupBean.GroupPhone;
		saveBean.GroupEmail = currentGroupBean.GroupEmail;
		saveBean.GroupWebsite = currentGroupBean.GroupWebsite;
		saveBean.GroupType = currentGroupBean.GroupType;
		saveBean.invitationPublicLevel = currentGroupBean.invitationPublicLevel;
		
		
	}

	private void initTitleView() {
		mIncludeLayLeft = (RelativeLayout) findViewById(R.id.activity_header_rl_left);
		mIncludeLayLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		mIncludeLayRight = (RelativeLayout) findViewById(R.id.activity_header_rl_right);
		mIncludeLayRight.setVisibility(View.VISIBLE);
		mIncludeTvTitle = (TextView) findViewById(R.id.activity_header_tv_center);
		mIvEditSave = (ImageView) findViewById(R.id.image_right_button1);
		mIvEditSave.setImageResource(R.drawable.save_btn);
		mIvEditSave.setOnClickListener(this);
	}

	@Override
	protected void initView() {
		initTitleView();
		
		mEtGroupDesc = (EditText) findViewById(R.id.activity_groupedit_et_groupDesc);
		mTvGroupName = (EditText) findViewById(R.id.activity_groupedit_tv_groupname);
		mIvGroupImage = (ImageView) findViewById(R.id.activity_groupedit_iv_groupimage);
		delView = (ImageView) findViewById(R.id.activity_groupedit_iv_delete);
		
		mRlInfrolayout1 = (RelativeLayout) findViewById(R.id.activity_groupedit_rl_infolayout1);
		mRlInfrolayout2 = (RelativeLayout) findViewById(R.id.activity_groupedit_rl_infolayout2);
		mRlInfrolayout3 = (RelativeLayout) findViewById(R.id.activity_groupedit_rl_infolayout3);
		wordCountView = (TextView) findViewById(R.id.wordCount);
		// Hidden by default; the text branches below show it again, while the image branch leaves
		// it hidden.
		wordCountView.setVisibility(View.GONE);
		if(!"3".equals(currentGroupBean.MemberStatus)){//当用户不是管理员时，不具备编辑权限。
			mIvEditSave.setVisibility(View.GONE);
			mEtGroupDesc.setEnabled(false);
			mTvGroupName.setEnabled(false);
			mIvGroupImage.setEnabled(false);
			delView.setVisibility(View.GONE);
		}
		// Each branch reveals one of three layouts; name, phone, email and website all share
		// layout 2 and the same EditText, differing only in the text, title and input type set
		// here.
		if (GROUP_INFO_DESC.equals(groupProType)) {
			mRlInfrolayout1.setVisibility(View.VISIBLE);
			wordCountView.setVisibility(View.VISIBLE);
			mEtGroupDesc.setText(currentGroupBean.GroupDesc);
			// Counter reads current length plus the limit suffix, e.g. a 12-character description
			// shows "12/200", and an empty one "0/200".
			wordCountView.setText((TextUtils.isEmpty(currentGroupBean.GroupDesc) ? 0 : currentGroupBean.GroupDesc.length())+getMaxLength());
			mIncludeTvTitle.setText(R.string.groupedit_descTitle);
			// The 200-character filter matches the "/200" suffix that getMaxLength gives for the
			// description.
			mEtGroupDesc.setFilters(new InputFilter[] { new InputFilter.LengthFilter(200) });
			mEtGroupDesc.addTextChangedListener(this);
		} else if (GROUP_INFO_NAME.equals(groupProType)) {
			mRlInfrolayout2.setVisibility(View.VISIBLE);
			wordCountView.setVisibility(View.VISIBLE);
			mTvGroupName.setText(currentGroupBean.GroupName);
			mIncludeTvTitle.setText(R.string.groupedit_nameTitle);
			findViewById(R.id.activity_groupedit_iv_delete).setOnClickListener(this);
			wordCountView.setText((TextUtils.isEmpty(currentGroupBean.GroupName) ? 0 : currentGroupBean.GroupName.length())+getMaxLength());
			// Twenty-character cap, matching the "/20" suffix for every type other than the
			// description.
			mTvGroupName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
			mTvGroupName.addTextChangedListener(this);
		} else if (GROUP_IMAGE.equals(groupProType)) {
			mRlInfrolayout3.setVisibility(View.VISIBLE);
			ImageManager.from(this).displayImage(mIvGroupImage, currentGroupBean.GroupImage, R.drawable.default_user);
			mIncludeTvTitle.setText(R.string.groupedit_groupTitle);
			mIvGroupImage.setOnClickListener(this);
		}else if (GROUP_PHONE.equals(groupProType)) {
			mRlInfrolayout2.setVisibility(View.VISIBLE);
			wordCountView.setVisibility(View.VISIBLE);
			// Number keyboard for the phone field; set before the text so the shared EditText
			// takes this type only in this branch.
			mTvGroupName.setInputType(InputType.TYPE_CLASS_NUMBER);
			mTvGroupName.setText(currentGroupBean.GroupPhone);
			mIncludeTvTitle.setText(R.string.groupedit_phoneTitle);
			findViewById(R.id.activity_groupedit_iv_delete).setOnClickListener(this);
			wordCountView.setText((TextUtils.isEmpty(currentGroupBean.GroupPhone) ? 0 : currentGroupBean.GroupPhone.length())+getMaxLength());
			mTvGroupName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
			mTvGroupName.addTextChangedListener(this);
			
		}else if (GROUP_EMAIL.equals(groupProType)) {
			mRlInfrolayout2.setVisibility(View.VISIBLE);
			wordCountView.setVisibility(View.VISIBLE);
			mTvGroupName.setText(currentGroupBean.GroupEmail);
			mIncludeTvTitle.setText(R.string.groupedit_emailTitle);
			findViewById(R.id.activity_groupedit_iv_delete).setOnClickListener(this);
			wordCountView.setText((TextUtils.isEmpty(currentGroupBean.GroupEmail) ? 0 : currentGroupBean.GroupEmail.length())+getMaxLength());
			mTvGroupName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
			mTvGroupName.addTextChangedListener(this);
			
		}else if (GROUP_WEBSET.equals(groupProType)) {
			mRlInfrolayout2.setVisibility(View.VISIBLE);
			wordCountView.setVisibility(View.VISIBLE);
			mTvGroupName.setText(currentGroupBean.GroupWebsite);
			mIncludeTvTitle.setText(R.string.groupedit_webTitle);
			findViewById(R.id.activity_groupedit_iv_delete).setOnClickListener(this);
			wordCountView.setText((TextUtils.isEmpty(currentGroupBean.GroupWebsite) ? 0 : currentGroupBean.GroupWebsite.length())+getMaxLength());
				
			mTvGroupName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
			mTvGroupName.addTextChangedListener(this);
			
		}
	}

	@Override
	protected void afterViewInit() {

	}

	@Override
	public void handleAction(Message msg) {
		int what = msg.what;

		// The progress dialog is closed before either reply is parsed, so it goes away on success
		// and failure alike.
		DialogUtils.cancelProgressDialog();
		String text = (String) msg.obj;
		if (what == WHAT_SAVE_GROUP_INFO) {
			try {
				TypeToken<CWFResponse<UserTag>> token = new TypeToken<CWFResponse<UserTag>>() {
				};
				// On any exception, including a missing code, the error is printed and a failure
				// toast is shown; the screen stays open.
				CWFResponse resDate = GsonUtils.convertCWFresponse(text, token);
				// Only code "200" updates the session group; description and name are read from
				// the fields again, the rest come from saveBean, which onClick filled from the
				// same fields.
				if (resDate.code.equals("200")) {
					if (GROUP_INFO_DESC.equals(groupProType)) {
						SessionApp.currentGroup.GroupDesc = mEtGroupDesc.getText().toString();
					} else if (GROUP_INFO_NAME.equals(groupProType)) {
						SessionApp.currentGroup.GroupName = mTvGroupName.getText().toString();
					} else if (GROUP_IMAGE.equals(groupProType)) {
						SessionApp.currentGroup.GroupImage = saveBean.GroupImage;
					}else if (GROUP_PHONE.equals(groupProType)) {
						SessionApp.currentGroup.GroupPhone = saveBean.GroupPhone;
					}else if (GROUP_EMAIL.equals(groupProType)) {
						SessionApp.currentGroup.GroupEmail = saveBean.GroupEmail;
					}else if (GROUP_WEBSET.equals(groupProType)) {
						SessionApp.currentGroup.GroupWebsite = saveBean.GroupWebsite;
					}
					
					
					Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
					// RESULT_OK tells the caller the session group was changed.
					setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
			}
		} else if (what == WHAT_POST_UPLOAD_IMAGE) {
			Log.i("WHAT_POST_UPLOAD_IMAGE", text);
			try {
				@SuppressWarnings("unchecked")
				HashMap<String,
						Object> obj = (HashMap<String, Object>) new JsonHelper<HashMap<String, Object>>()
						.fromJsonByClass(text, HashMap.class);
				// Expects the reply JSON to hold an originalImage object with an imageUrl string;
				// a missing key or other type ends in the catch block with a failure toast.
				LinkedHashMap<String, Object> imageMap = (LinkedHashMap<String, Object>) obj.get("originalImage");
				String imageUrl = (String) imageMap.get("imageUrl");
				
				// The new URL goes into saveBean and is saved at once, so the image is stored
				// without pressing the save button.
				saveBean.GroupImage = imageUrl;
				ImageManager.from(this).displayImage(mIvGroupImage, imageUrl, R.drawable.icon_default_group);
				
				saveGroup();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private String getMaxLength(){
		// Counter suffix: "/200" for the description, "/20" for every other type.
		return groupProType.equals("desc")?"/200":"/20";
	}
	
	@Override
	public void onClick(View v) {
		if (v.equals(mIvEditSave)) {
			if (GROUP_INFO_DESC.equals(groupProType)) {
				saveBean.GroupDesc = mEtGroupDesc.getText().toString();
			} else if (GROUP_INFO_NAME.equals(groupProType)) {
				saveBean.GroupName = mTvGroupName.getText().toString();
			} else if (GROUP_IMAGE.equals(groupProType)) {
				 //保存了，后面在返回来成功的地方，写入
			}else if (GROUP_PHONE.equals(groupProType)) {
				saveBean.GroupPhone = mTvGroupName.getText().toString();
			}else if (GROUP_EMAIL.equals(groupProType)) {
				saveBean.GroupEmail = mTvGroupName.getText().toString();
			}else if (GROUP_WEBSET.equals(groupProType)) {
				saveBean.GroupWebsite = mTvGroupName.getText().toString();
			}
			// For the image type nothing is copied above, so saveBean is sent as it stands,
			// including any URL set by an earlier upload.
			saveGroup();
		} else if (v.equals(mIvGroupImage)) {
			changeAvtor();
		} else if(v.getId() == R.id.activity_groupedit_iv_delete){
			// Clearing the text also fires the watcher; the counter is then set to zero here as
			// well.
			mTvGroupName.setText("");
			wordCountView.setText("0"+getMaxLength());
		}

	}

	private void saveGroup() {
		// Every editable field plus invitationPublicLevel is sent, not only the changed one; the
		// keys are the JSON names the request body uses.
		Map<String, Object> specialMap = new HashMap<String, Object>();
		specialMap.put("groupId", saveBean.GroupId);
		specialMap.put("groupName", saveBean.GroupName);
		specialMap.put("groupImage", saveBean.GroupImage);
		specialMap.put("groupDescription", saveBean.GroupDesc);
		specialMap.put("groupPhone", saveBean.GroupPhone);
		specialMap.put("groupEmail", saveBean.GroupEmail);
		specialMap.put("groupWebsite", saveBean.GroupWebsite);
		specialMap.put("invitationPublicLevel", saveBean.invitationPublicLevel);
		
		// The progress dialog shows only if the post was started; handleAction closes it when the
		// reply arrives.
		if (netBehavior.startPost4JsonString(Constants.GET_EDIT_GROUP_URL(),
				WHAT_SAVE_GROUP_INFO, URLUtils.getJSONBodyString(specialMap))) {
			DialogUtils.showProgressDialog(getActivity(), getString(R.string.loadingTitle));
		}
	}
	
	@Override
	protected void onCaptureFinish(String filePath, Bitmap image) {
		super.onCaptureFinish(filePath, image);
		// A non-empty path is decoded with a limit of 800; if an image is passed too, it replaces
		// the decoded bitmap and the preview is set up again.
		if (filePath != null && !"".equals(filePath)) {
			bitmap = decodeBitmap(filePath, 800);
			rotationBitmap();
		}
		if (image != null) {
			bitmap = image;
			rotationBitmap();
		}
	}

	@Override
	protected void onPicturenPichFinish(Uri uri) {
		super.onPicturenPichFinish(uri);
		// If the file can't be opened, bitmap keeps its previous value and the preview does
		// not open.
		try {
			bitmap = decodeBitmap(uri, 800);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		rotationBitmap();
	}

	/**
	 * 旋转图片
	 */
	private void rotationBitmap(){
		// Shows the preview overlay; its listeners are set anew on every call, replacing those
		// from the last one.
		final RelativeLayout photo = (RelativeLayout) findViewById(R.id.nearby_photo_layout);
		photo.setVisibility(View.VISIBLE);
		// Taps on the overlay go to onClick, where they match none of the branches and so change
		// nothing.
		photo.setOnClickListener(this);
		final ImageView img = (ImageView) findViewById(R.id.nearby_photo);
		Button rotate = (Button) findViewById(R.id.nearby_whirl_button);
		Button define = (Button) findViewById(R.id.nearby_define_button);
		img.setImageBitmap(bitmap);
		define.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Confirm hides the preview and uploads the bitmap as it is now, with every
				// rotation applied.
				photo.setVisibility(View.GONE);
				uploadImageData();			
			}
		});
		rotate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each press turns the bitmap right and stores it back, so four presses return it
				// to the start.
				bitmap = ImageUtils.makeImage().turnRight(bitmap);
				img.setImageBitmap(bitmap);
			}
		});
	}
	
	private void uploadImageData() {
		// The upload address is the upload_url configuration property; the reply comes back as
		// WHAT_POST_UPLOAD_IMAGE.
		if (netBehavior.startPost4String(Configuration.getProperty("upload_url"),
				WHAT_POST_UPLOAD_IMAGE, URLUtils.uploadImage(Constants.MODULE_ID.USER_MOD_ID.toString(), bitmap))) {
			DialogUtils.showProgressDialog(this, getString(R.string.submitting));
		}
	}


	private void changeAvtor() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.pleaseSelectTitle);
		builder.setItems(new String[] { getString(R.string.takePhotoTitle), getString(R.string.chooseExistingPhotoTitle), getString(R.string.cancelTitle) }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// Item 0 starts the camera and item 1 the gallery; item 2, cancel, does nothing
				// beyond closing the list.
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

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
		// Kept for onTextChanged; the watcher is attached only in the text branches of initView,
		// so the image screen never calls this.
		this.tempChar = s; 
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Shows the sequence length plus the suffix, e.g. a length of 5 on the name field gives
		// "5/20".
		wordCountView.setText(tempChar.length()+getMaxLength());
	}
	
}
