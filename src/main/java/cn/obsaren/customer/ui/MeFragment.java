/*
 * Shows the signed-in user's profile page and the actions reachable from it. When the view is
 * created it fetches the user's name, phone and avatar from the user service. Its rows open
 * verification, password change, partner sharing, support, balance and detail screens, or log out.
 * Changing the avatar is a chain of activity results: the avatar dialog starts the camera or the
 * gallery, either result goes to the system crop action, and the cropped bitmap is saved to the
 * shared temp.jpg on external storage and uploaded. Network replies return through handleAction
 * under the same WHAT_ codes, which also dismisses the progress dialog shown before each request.
 */
package cn.obsaren.customer.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obsaren.fosun.entity.WeiXinInfo;
import cn.obsaren.fosun.global.Configuration;
import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.fosun.ui.base.EasyWebViewActivity;
import cn.obsaren.fosun.ui.set.ChangePwdActivity;
import cn.obsaren.fosun.ui.set.VerifyActivity;
import cn.obsaren.fosun.utils.DialogUtil;
import cn.obsaren.fosun.utils.GsonUtils;
import cn.obsaren.fosun.utils.ImageLoaderUtil;
import cn.obsaren.fosun.utils.ShareUtil;
import cn.obsaren.fosun.utils.ToastUtil;
import cn.obsaren.fosun.utils.URLUtils;
import cn.obsaren.zanduoduo.R;

import com.google.gson.Gson;
import com.melsanor.lib.global.AppManager;
import com.melsanor.lib.util.CommonUtils;
import com.melsanor.lib.util.DialogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的Fragment
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Message code for the profile reply. Its value 16 equals PHOTO_ZOOM, but one is a handler
     * message code and the other an activity request code, so they never meet.
     */
    private static final int WHAT_GET_USERINFO = 16;
    
    /**
     * Used in two roles: as the message code of the avatar upload reply and as the request code of
     * the crop activity. onActivityResult therefore treats request 18 as a finished crop.
     */
    private static final int WHAT_COMMIT_PIC = 18;
    
    /**
     * Message code whose reply carries share info; handleAction opens the share sheet from it.
     */
    private static final int WHAT_BOUNDS_SET = 7;
    
    private static final int WHAT_GET_PHOTO = 17;
    /**
     * Request code for the gallery pick; its result goes straight on to cropping.
     */
    protected static final int PHOTO_ZOOM = 16;
    private static final int PHOTO_RESULT = 18;
    private static final String IMAGE_UNSPECIFIED = "image/*";
    
    private ImageView user_avatar;
    
    private TextView user_phone;
    
    private TextView user_name;
    
    /**
     * Avatar source picker, kept in a field so its cancel buttons and onActivityResult can dismiss
     * it.
     */
    private Dialog dialog;
    
    /**
     * One file name is reused for the camera output and for the cropped PNG that gets uploaded, so
     * each new capture or crop overwrites the last one.
     */
    private static final String imageDir = "temp.jpg";// SD卡存放的图片名称
    
    /**
     * Request code for camera capture. The camera writes into imageDir rather than returning data,
     * so the result branch reads the file back.
     */
    private static final int TAKE_PHOTO = 17;
    
    /**
     * desc, link, title and image are set from the latest WHAT_BOUNDS_SET reply just before the
     * share sheet opens.
     */
    private String desc;
    
    private String link;
    
    private String title;
    
    private String image;
    
    RelativeLayout left;
    TextView mtitle;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.me_fragment, container, false);

        left = (RelativeLayout) view.findViewById(R.id.activity_header_rl_left);
        mtitle = (TextView) view.findViewById(R.id.activity_header_tv_center);
        // The header's left area is hidden, so this page shows no back control.
        left.setVisibility(View.GONE);
        mtitle.setText("我的");
        
        init(view);
        return view;
    }

    /**
     * Binds the profile views and row listeners, then requests the user info with UserID and
     * CustomerID from the session in the JSON body. With no network the request is skipped and the
     * default views stay as they are. Otherwise a progress dialog is shown, and handleAction
     * cancels it when the reply arrives.
     */
    public void init(View view) {
        user_avatar = (ImageView) view.findViewById(R.id.user_avatar);
        user_avatar.setOnClickListener(this);
        user_name = (TextView) view.findViewById(R.id.user_name);
        user_phone = (TextView) view.findViewById(R.id.user_phone);
        
        view.findViewById(R.id.user_certify).setOnClickListener(this);
        view.findViewById(R.id.change_pwd).setOnClickListener(this);
        view.findViewById(R.id.share_app).setOnClickListener(this);
        view.findViewById(R.id.suggest_and_support).setOnClickListener(this);
        view.findViewById(R.id.login_out).setOnClickListener(this);
        
        view.findViewById(R.id.things_detail).setOnClickListener(this);
        view.findViewById(R.id.balance).setOnClickListener(this);
        
        String baseUrl = Configuration.getProperty("user_url");
        Map<String, Object> specialMap = new HashMap<String, Object>();
        specialMap.put("UserID", SessionApp.getInstance()
                .getUserId_2());
        specialMap.put("CustomerID", SessionApp.getInstance()
                .getCustomerId());
        String json = URLUtils.getJSONBodyString(specialMap);
        String url = URLUtils.createCSGetURLJSON(
                baseUrl, "Product", "GetUserInfo", json);
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            DialogUtils.showProgressDialog(getActivity(),
                    getString(R.string.loadingTitle), false);
            netBehavior.startGet4String(url,WHAT_GET_USERINFO);
        }

    }

    /**
     * Single click handler for the page rows and also for the buttons inside the avatar dialog,
     * since those buttons are given this fragment as their listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.user_avatar:
            // The dialog's buttons are wired each time a new dialog is created, so every instance
            // routes its clicks back into this switch.
            dialog = DialogUtil.showDialog(getActivity());
            dialog.findViewById(R.id.open_camera).setOnClickListener(this);
            dialog.findViewById(R.id.open_pic).setOnClickListener(this);
            dialog.findViewById(R.id.register_blank).setOnClickListener(this);
            dialog.findViewById(R.id.head_cancel).setOnClickListener(this);
            break;
        case R.id.register_blank:
        case R.id.head_cancel:
            // Both the blank area and the cancel button close the picker. The null check covers a
            // dialog that was never created.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            break;
        case R.id.open_camera:
            // The capture writes the full photo to imageDir on external storage. onActivityResult
            // then reads that file instead of the returned intent.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(
                    MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(Environment
                            .getExternalStorageDirectory(), imageDir)));
            startActivityForResult(intent, TAKE_PHOTO);
            break;
        case R.id.open_pic:
            // The gallery pick returns the chosen image's URI in the result data, and the
            // PHOTO_ZOOM branch passes it on to cropping.
            Intent intentP = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intentP.setType(IMAGE_UNSPECIFIED);
            startActivityForResult(intentP, PHOTO_ZOOM);
            break;
        case R.id.user_certify:
            startActivity(new Intent(getActivity(), VerifyActivity.class));
            break;
        case R.id.change_pwd:
            startActivity(new Intent(getActivity(), ChangePwdActivity.class));
            break;
        case R.id.share_app:
            Intent intentp = new Intent();
            intentp.setClass(getActivity(), ParterWebActivity.class);
            startActivity(intentp);
            
            break;
        case R.id.suggest_and_support:
            // The support page path is appended to the configured help_url and opened in the
            // shared web view activity.
            String urlStr = Configuration.getProperty("help_url") + "/support.html";
            Intent intentSug = new Intent(getActivity(),
                    EasyWebViewActivity.class);
            intentSug.putExtra("url", urlStr);
            startActivity(intentSug);
            break;
        case R.id.login_out:
            // Confirmation dialog. Only the positive button acts; the negative one just closes it.
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.noteTitle)
                    .setMessage(getString(R.string.LoginOut))
                    .setPositiveButton(R.string.sureTitle,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    SharedPreferences preferences = getActivity()
                                            .getSharedPreferences("user_info",
                                                    Activity.MODE_PRIVATE);
                                    preferences.getString(
                                            "password", "");
                                    // The saved password is overwritten with an empty string, so
                                    // the next login must enter it again; commit writes it
                                    // synchronously. The login screen is started before
                                    // finishAllActivity is called.
                                    preferences.edit()
                                            .putString("password", "").commit();
                                    Intent intent;
                                    intent = new Intent(getActivity(),
                                            LoginActivity.class);
                                    startActivity(intent);
                                    AppManager.getAppManager()
                                            .finishAllActivity();
                                }
                            })
                    .setNegativeButton(R.string.cancelTitle,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {

                                }
                            }).show();
            break;
       
            case R.id.balance:
                Intent balan = new Intent();
                balan.setClass(getActivity(), EasyWebViewActivity.class);
                // The balance page gets the customer id, and the session user id as both userId
                // and salesUserId; money is sent empty.
                String bu = Configuration.getProperty("shop_url") + "/HtmlApps/html/common/vipCard/balance.html?customerId="+ SessionApp.getInstance().getCustomerId()+"&money=&userId="
                        +SessionApp.getInstance().getUserId_2()+"&salesUserId="+SessionApp.getInstance().getUserId_2()+"&version=57&openId=app";
     
                balan.putExtra("url", bu);
                startActivity(balan);
                
                break;
            case R.id.things_detail:
                Intent intenti = new Intent();
                intenti.setClass(getActivity(), EasyWebViewActivity.class);
                intenti.putExtra("url", Configuration.getProperty("book_url") + "/manage/book/5ptklr/");
                startActivity(intenti);
                
                break;
            default:
                break;
        }

    }

    /**
     * Handles every network reply. The progress dialog is cancelled first for any message, and a
     * null body drops the message silently. Parse errors, including a missing IsSuccess, Data or
     * field key, are caught and only printed.
     */
    @Override
    public void handleAction(Message msg) {
        DialogUtils.cancelProgressDialog();
        String result = (String) msg.obj;
        if (result != null) {
            switch (msg.what) {
            case WHAT_GET_USERINFO:
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.getBoolean("IsSuccess")) {
                        JSONObject data = obj.getJSONObject("Data");
                        // An empty headimg_url falls back to the bundled default avatar. A missing
                        // key throws and is caught below, which leaves the name and phone unset.
                        if (!data.getString("headimg_url").isEmpty()) {
                            ImageLoaderUtil.displayImageByUrl(user_avatar,
                                    data.getString("headimg_url"));
                        } else {
                            user_avatar.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.user_avatar_default));
                        }
                        user_name.setText(data.getString("user_name"));
                        user_phone.setText(data.getString("user_telephone"));
                    } else {
                        // On failure the server's Message text is shown as a short toast.
                        ToastUtil.showToast(getActivity(),
                                obj.getString("Message"), Toast.LENGTH_SHORT);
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
                        // The upload reply names the field HeadimgUrl, unlike headimg_url in the
                        // profile reply. An empty value leaves the current avatar unchanged.
                        if (!data.getString("HeadimgUrl").isEmpty()) {
                            ImageLoaderUtil.displayImageByUrl(user_avatar,
                                    data.getString("HeadimgUrl"));
                        }
                    } else {
                        ToastUtil.showToast(getActivity(),
                                obj.getString("Message"), Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case WHAT_BOUNDS_SET:
            	Gson gs = new Gson();
	           	// Any missing level of the share object ends the case without opening the share
	           	// sheet.
	           	WeiXinInfo info = gs.fromJson(result,WeiXinInfo.class);
	           	if (info == null || info.getData() == null || info.getData().getShareInfo() == null) {
	           		break;
	           	}
	           	desc = info.getData().getShareInfo().getDesc();
	            title = info.getData().getShareInfo().getTitle();
	            image = info.getData().getShareInfo().getImage();
	            link = info.getData().getShareInfo().getLink();
				ShareUtil.showShare(getActivity(), title, desc, image, link);
                break;
            }
        }
    }

    /**
     * Drives the avatar chain by request code. Gallery (16) and camera (17) results both go to
     * startPhotoZoom, and the crop result (18) is saved and uploaded. The picker dialog is
     * dismissed first, whatever the result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (requestCode == PHOTO_ZOOM) {
            // Only a non-null data intent goes on to cropping; resultCode is not checked in this
            // branch.
            if (data != null) {
                startPhotoZoom(data.getData());
            }
        } else if (requestCode == TAKE_PHOTO) {
            // The camera result needs RESULT_OK because its intent carries no image; the photo is
            // read from imageDir.
            if (resultCode == Activity.RESULT_OK) {
                File picture = new File(Environment.getExternalStorageDirectory(),
                        imageDir);
                startPhotoZoom(Uri.fromFile(picture));
            }
        } else if (requestCode == WHAT_COMMIT_PIC && data != null) {// 回来上传保存头像
            // The crop activity returns the bitmap itself under the data extra because
            // startPhotoZoom asked for return-data. It is written as PNG over imageDir, and that
            // file is what gets uploaded.
            Bitmap photo = data.getParcelableExtra("data");
            File file = new File(Environment.getExternalStorageDirectory(),
                    imageDir);
            ScreenShot.savePicByPNG(photo, file.getAbsolutePath());
            String user_url = Configuration.getProperty("user_url");
            // The action query is appended directly, so the configured user_url is expected to end
            // with a query separator already.
            String uriAPI = user_url + "type=Product&action=AlterHeadimgUrl";
            Map<String, String> param_t = new HashMap<String, String>();
            param_t.put("UserID", SessionApp.getInstance()
                    .getUserId_2());
            param_t.put("Plat", "android");
            param_t.put("CustomerID", SessionApp.getInstance()
                    .getCustomerId());
            param_t.put("OpenID", "");
            param_t.put("JSONP", "");
            param_t.put("Locale","");
            param_t.put("Token", "");
            param_t.put("Parameters", null);
            Map<String, String> param = new HashMap<String, String>();
            // All fields travel as JSON inside the single req form value.
            param.put("req", GsonUtils.toJson(param_t));
            // The upload runs only when online, and the progress dialog is closed in
            // handleAction's WHAT_COMMIT_PIC case.
            if (CommonUtils.isNetworkAvailable(getActivity())) {
                DialogUtils.showProgressDialog(getActivity(),
                        getString(R.string.loadingTitle), false);
                List<File> imageFiles = new ArrayList<File>();
                imageFiles.add(file);
                netBehavior.startPostFile4String(uriAPI, WHAT_COMMIT_PIC,
                        param, imageFiles);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 开始裁剪图片
     */
    public void startPhotoZoom(Uri uri) {
        // 调用系统裁减图片action
        Intent intent = new Intent("com.android.camera.action.CROP");
        // Asks the system crop action for a square 1:1 crop scaled to 320 by 320. The result comes
        // back under request code WHAT_COMMIT_PIC, which onActivityResult treats as the upload
        // step.
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY是宽高的比例
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        // return-data makes the cropper put the bitmap into the result intent, which is why no
        // output file is passed.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, WHAT_COMMIT_PIC);
    }
}
