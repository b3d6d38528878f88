/*
 * Settings screen that loads and shows the user's avatar, name and phone, and lets the user change
 * the avatar, open verification, change the password, share the app, send feedback or log out.
 * initData sends GetUserInfo at once. handleAction fills the views from that reply, refreshes the
 * avatar after an upload, and opens the share sheet from the share-info reply. Avatar changes go
 * through onActivityResult: a gallery pick or camera shot is sent to a crop step, the cropped
 * picture ends up in temp.jpg, and that file is posted with a JSON "req" parameter. cropWritesFile
 * carries which source started the crop through to that last step.
 */
package cn.obsaren.fosun.ui.set;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.obsaren.customer.ui.LoginActivity;
import cn.obsaren.fosun.entity.WeiXinInfo;
import cn.obsaren.fosun.global.Configuration;
import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.fosun.ui.base.BaseActivity;
import cn.obsaren.fosun.ui.base.EasyWebViewActivity;
import cn.obsaren.fosun.utils.DialogUtil;
import cn.obsaren.fosun.utils.GsonUtils;
import cn.obsaren.fosun.utils.ImageLoaderUtil;
import cn.obsaren.fosun.utils.ShareUtil;
import cn.obsaren.fosun.utils.ToastUtil;
import cn.obsaren.fosun.utils.URLUtils;
import cn.obsaren.zanduoduo.R;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melsanor.lib.global.AppManager;
import com.melsanor.lib.util.CommonUtils;
import com.melsanor.lib.util.DialogUtils;
import com.melsanor.lib.util.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetActivity extends BaseActivity implements View.OnClickListener {

    // 获取用户信息
    private static final int WHAT_GET_USERINFO = 16;
    // 图片设置
    private static final int WHAT_GET_PHOTO = 17;
    /**
     * Serves both as the request code for a gallery crop in onActivityResult and as the what tag
     * of the upload reply in handleAction; the two arrive through different callbacks.
     */
    private static final int WHAT_COMMIT_PIC = 18;
    /**
     * Request code for the gallery chooser; it shares the value 16 with WHAT_GET_USERINFO, but one
     * comes back through onActivityResult and the other through handleAction.
     */
    protected static final int PHOTO_ZOOM = 16;
    /**
     * Equal to WHAT_COMMIT_PIC (both 18), so a crop started with this code is caught by the
     * WHAT_COMMIT_PIC branch in onActivityResult.
     */
    private static final int PHOTO_RESULT = 18;
    /** True while the crop under way writes the picture file itself (the camera path). */
    private boolean cropWritesFile;
    private static final String IMAGE_UNSPECIFIED = "image/*";
    // 获取分享链接用
    private static final int WHAT_BOUNDS_SET = 7;
    /**
     * Holds the avatar-source chooser so that later clicks and onActivityResult can dismiss it.
     */
    private Dialog dialog;
    /**
     * Request code for the camera; it has the same value, 17, as WHAT_GET_PHOTO.
     */
    private static final int TAKE_PHOTO = 17;
    /**
     * A file name, not a directory: the camera output and the cropped picture both use this one
     * name.
     */
    private static final String imageDir = "temp.jpg";
    private ImageView user_avatar;
    private TextView user_name;
    private TextView user_phone;
    /**
     * desc, title, image and link are filled from the share-info reply just before the share sheet
     * opens.
     */
    private String desc;
    private String title;
    private String image;
    private String link;

    @Override
    protected void initWhat() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set;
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
        String user_url = Configuration.getProperty("user_url");
        Map<String, Object> specialMap = new HashMap<String, Object>();
        // The user and customer IDs from the session pick out whose profile is returned.
        specialMap.put("UserID", SessionApp.getInstance_2().getUserId_2());
        specialMap.put("CustomerID", SessionApp.getInstance_2().getCustomerId());
        String json = URLUtils.getJSONBodyString(specialMap);
        String url = URLUtils.createCSGetURLJSON(user_url, "Product", "GetUserInfo", json);
        // With no network the views keep their layout defaults and no request is made.
        if (CommonUtils.isNetworkAvailable(this)) {
            DialogUtils.showProgressDialog(this, getString(R.string.loadingTitle), false);
            netBehavior.startGet4String(url, WHAT_GET_USERINFO);
        }
    }

    @Override
    protected void initView() {
        findViewById(R.id.activity_header_rl_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.activity_header_tv_center)).setText("设置");
        user_avatar = (ImageView) findViewById(R.id.user_avatar);
        user_avatar.setOnClickListener(this);
        user_name = (TextView) findViewById(R.id.user_name);
        user_phone = (TextView) findViewById(R.id.user_phone);
        // 注册控件，监听
        findViewById(R.id.user_certify).setOnClickListener(this);
        findViewById(R.id.change_pwd).setOnClickListener(this);
        findViewById(R.id.share_app).setOnClickListener(this);
        findViewById(R.id.suggest_and_support).setOnClickListener(this);
        findViewById(R.id.login_out).setOnClickListener(this);
    }

    @Override
    protected void afterViewInit() {
    }

    @Override
    public void handleAction(Message msg) {
        // The dialog is closed for every reply, including a null one.
        DialogUtils.cancelProgressDialog();
        String result = (String) msg.obj;
        if (result != null) {
            switch (msg.what) {
                case WHAT_GET_USERINFO:
                    try {
                        JSONObject obj = new JSONObject(result);
                        if (obj.getBoolean("IsSuccess")) {
                            JSONObject data = obj.getJSONObject("Data");
                            String user_avatar_url;
                            // An empty headimg_url falls back to the bundled default avatar; a
                            // missing key throws, and then the name and phone are left unset too.
                            if (!data.getString("headimg_url").isEmpty()) {
                                user_avatar_url = data.getString("headimg_url");
                                ImageLoaderUtil.displayImageByUrl(user_avatar, user_avatar_url);
                            } else {
                                user_avatar.setImageDrawable(this.getResources()
                                        .getDrawable(R.drawable.user_avatar_default));
                            }
                            user_name.setText(data.getString("user_name"));
                            user_phone.setText(data.getString("user_telephone"));
                        } else {
                            ToastUtil.showToast(SetActivity.this, obj.getString("Message"),
                                    Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case WHAT_COMMIT_PIC:
                    try {
                        JSONObject obj = new JSONObject(result);
                        if (obj.getBoolean("IsSuccess")) {
                            JSONObject data = obj.getJSONObject("Data");
                            // An empty HeadimgUrl keeps the cropped bitmap that was already set
                            // locally.
                            if (!data.getString("HeadimgUrl").isEmpty()) {
                                ImageLoaderUtil.displayImageByUrl(user_avatar, data.getString("HeadimgUrl"));
                            }
                        } else {
                            ToastUtil.showToast(SetActivity.this, obj.getString("Message"),
                                    Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case WHAT_BOUNDS_SET: // 设置分享到各平台的样式
                    Gson gson = new Gson();
                    WeiXinInfo info;
                    try {
                        // If the text cannot be parsed, handling ends with only a log line.
                        info = gson.fromJson(result, WeiXinInfo.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        break;
                    }
                    // If any level of the reply is missing, no share sheet appears and the share
                    // fields keep their earlier values.
                    if (info == null || info.getData() == null || info.getData().getShareInfo() == null) {
                        break;
                    }
                    desc = info.getData().getShareInfo().getDesc();
                    title = info.getData().getShareInfo().getTitle();
                    image = info.getData().getShareInfo().getImage();
                    link = info.getData().getShareInfo().getLink();
                    ShareUtil.showShare(getActivity(), title, desc, image, link);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_avatar: // 调用相机或图库
                // The listeners are attached to the dialog's own views, so their clicks reach this
                // same onClick.
                dialog = DialogUtil.showDialog(getActivity());
                dialog.findViewById(R.id.open_camera).setOnClickListener(this);
                dialog.findViewById(R.id.open_pic).setOnClickListener(this);
                dialog.findViewById(R.id.register_blank).setOnClickListener(this);
                dialog.findViewById(R.id.head_cancel).setOnClickListener(this);
                break;
            case R.id.activity_header_rl_left:
                finish();
                break;
            case R.id.head_cancel:
            case R.id.register_blank:
                // Both cancel controls only dismiss the chooser, and only when it is still
                // showing.
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                break;
            case R.id.open_camera: {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes its full picture to temp.jpg, which is why the TAKE_PHOTO
                // branch below reads that file instead of the returned intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(Environment.getExternalStorageDirectory(), imageDir)));
                startActivityForResult(intent, TAKE_PHOTO);
                break;
            }
            case R.id.open_pic: {
                Intent intentP = new Intent(Intent.ACTION_GET_CONTENT);
                intentP.setType(IMAGE_UNSPECIFIED);
                // The chooser has no title and lets the user pick any app that handles image
                // content.
                Intent wrapperIntent = Intent.createChooser(intentP, null);
                startActivityForResult(wrapperIntent, PHOTO_ZOOM);
                break;
            }
            case R.id.user_certify: // 用户认证
                startActivity(new Intent(getActivity(), VerifyActivity.class));
                break;
            case R.id.change_pwd: // 修改密码
                startActivity(new Intent(getActivity(), ChangePwdActivity.class));
                break;
            case R.id.share_app: // 应用推荐分享
                String shareUrl = URLUtils.weixinUrlJSON(5);
                // The progress dialog opens only when startGet4String reports that the request was
                // started.
                if (netBehavior.startGet4String(shareUrl, WHAT_BOUNDS_SET)) {
                    DialogUtils.showProgressDialog(this, "正在加载...");
                }
                break;
            case R.id.suggest_and_support: // 意见反馈与支持
                // The feedback page is help_url plus a fixed path, loaded in EasyWebViewActivity
                // through the "url" extra.
                String urlStr = Configuration.getProperty("help_url") + "/support.html";
                Intent intentSug = new Intent(this, EasyWebViewActivity.class);
                intentSug.putExtra("url", urlStr);
                startActivity(intentSug);
                break;
            case R.id.login_out: // 退出登录
                new AlertDialog.Builder(this)
                        .setTitle(R.string.noteTitle)
                        .setMessage(getString(R.string.LoginOut))
                        .setPositiveButton(R.string.sureTitle,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        SharedPreferences preferences = getSharedPreferences("user_info",
                                                MODE_PRIVATE);
                                        preferences.getString("password", "");
                                        // Blanking the stored password means the old-password
                                        // check in ChangePwdActivity no longer matches the
                                        // previous value.
                                        preferences.edit().putString("password", "").commit();
                                        Intent intent = new Intent(SetActivity.this, LoginActivity.class);
                                        startActivity(intent);
                                        // The login screen is started before AppManager finishes
                                        // every activity it tracks, so Back cannot return to
                                        // settings.
                                        AppManager.getAppManager().finishAllActivity();
                                    }
                                })
                        .setNegativeButton(R.string.cancelTitle,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                break;
            default:
                break;
        }
    }

    // 拍照，打开相册后点击事件
    // 照片剪裁结果监听
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The chooser is dismissed on every result, so it does not stay over the crop or the
        // avatar.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        // data is null when the user cancels the picker or the crop
        if (requestCode == PHOTO_ZOOM && data != null) {
            cropWritesFile = false;
            // The last argument is the request code the crop result is matched against; for a
            // gallery pick it is WHAT_COMMIT_PIC, so the crop returns to the third branch.
            ImageUtils.photoZoom(getActivity(), data.getData(), IMAGE_UNSPECIFIED, 1, 1,
                    320, 320, WHAT_COMMIT_PIC);
        } else if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK) {
            cropWritesFile = true;
            File picture = new File(Environment.getExternalStorageDirectory(), imageDir);
            // PHOTO_RESULT and WHAT_COMMIT_PIC are both 18, so the camera crop also comes back to
            // the third branch, with cropWritesFile set to true.
            ImageUtils.photoZoom(getActivity(), Uri.fromFile(picture), IMAGE_UNSPECIFIED,
                    1, 1, 320, 320, PHOTO_RESULT);
        } else if (requestCode == WHAT_COMMIT_PIC && data != null) {
            // When the crop returns its picture as a bitmap, it comes in the "data" extra.
            Bitmap photo = (Bitmap) data.getParcelableExtra("data");
            if (photo != null) {
                user_avatar.setImageBitmap(photo);
                // The upload below sends this file, so it must hold the cropped picture.
                ImageUtils.makeImage().saveBitmap2File(photo, ImageUtils.makeImage().getSDCardPath(), imageDir);
            } else if (!cropWritesFile) {
                // A gallery crop with no bitmap has nothing to upload, so handling stops after the
                // base call; on the camera path the upload goes ahead using the file the crop
                // wrote.
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            // 提交图片
            String filePath = ImageUtils.makeImage().getSDCardPath()
                    + "/" + imageDir;
            File file = new File(filePath);
            String user_url = Configuration.getProperty("user_url");
            // type and action are appended straight onto user_url as query text.
            String uriAPI = user_url + "type=Product&action=AlterHeadimgUrl";
            // The envelope sends the session IDs, the "android" platform, empty strings for the
            // other fields and a null Parameters; GsonUtils then turns it into the single "req"
            // value.
            Map<String, String> param_t = new HashMap<String, String>();
            param_t.put("UserID", SessionApp.getInstance_2().getUserId_2());
            param_t.put("Plat", "android");
            param_t.put("CustomerID", SessionApp.getInstance_2().getCustomerId());
            param_t.put("OpenID", "");
            param_t.put("JSONP", "");
            param_t.put("Locale", "");
            param_t.put("Token", "");
            param_t.put("Parameters", null);
            Map<String, String> param = new HashMap<String, String>();
            param.put("req", GsonUtils.toJson(param_t));
            // With no network the avatar already shows the new picture, but nothing is uploaded.
            if (CommonUtils.isNetworkAvailable(this)) {
                DialogUtils.showProgressDialog(this, getString(R.string.loadingTitle), false);
                List<File> imageFiles = new ArrayList<File>();
                imageFiles.add(file);
                // The server's reply comes back to handleAction under WHAT_COMMIT_PIC, which then
                // shows the returned HeadimgUrl.
                netBehavior.startPostFile4String(uriAPI, WHAT_COMMIT_PIC, param, imageFiles);
            }
        }
        // Runs for every other request code, and also after an upload has been started.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
