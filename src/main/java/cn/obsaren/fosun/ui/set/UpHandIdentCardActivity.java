/*
 * Lets the user view and replace a hand-held identity photo, then upload it. initData asks the
 * user service for the current image with ImgType Hold, and handleAction shows it. Tapping
 * add_hand opens a chooser dialog. Its camera and gallery buttons lead to onActivityResult, which
 * decodes the picked image from a shared temp file, saves a compressed timestamped copy and queues
 * it in imageFiles. The commit button posts all queued files in one multipart request, and its
 * reply sets the activity result with the returned ImgUrl. onClick serves both the screen and the
 * dialog buttons.
 */
package cn.obsaren.fosun.ui.set;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obsaren.fosun.global.Configuration;
import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.fosun.ui.base.BaseActivity;
import cn.obsaren.fosun.utils.DensityUtil;
import cn.obsaren.fosun.utils.DialogUtil;
import cn.obsaren.fosun.utils.GsonUtils;
import cn.obsaren.fosun.utils.ImageLoaderUtil;
import cn.obsaren.fosun.utils.ToastUtil;
import cn.obsaren.fosun.utils.URLUtils;
import cn.obsaren.zanduoduo.R;

import com.melsanor.lib.util.CommonUtils;
import com.melsanor.lib.util.DialogUtils;
import com.melsanor.lib.util.ImageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UpHandIdentCardActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message code for the reply to the initData fetch, matched in handleAction.
     */
    private static final int WHAT_GET_USER_IMAGES = 16;
    protected static final int PHOTO_ZOOM = 16;
    private static final int TAKE_PHOTO = 17;
    private static final int PHOTO_RESULT = 18;
    private static final String IMAGE_UNSPECIFIED = "image/*";
    private static final int WHAT_COMMIT_PIC = 18;
    private ImageView image_hand;
    private ImageView add_hand;
    /**
     * Temp file under external storage, built once in initData from the starting value of
     * imageDir. Camera output and the crop step both target it, and later changes to imageDir do
     * not move it.
     */
    private File imageFile;
    private Dialog dialog;
    /**
     * Every image picked since the screen opened, in pick order. Nothing removes entries, so
     * repeated picks all go into the same upload.
     */
    private List<File> imageFiles = new ArrayList<File>();
    /**
     * Starts as the temp file name used to build imageFile; after each pick it holds the name of
     * the latest saved copy.
     */
    private String imageDir = "temp.jpg";
    private TextView hand_identity_commit;

    @Override
    protected void initWhat() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.upload_hand_identity_card;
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
         imageFile = new File(Environment.getExternalStorageDirectory(), imageDir);
         String baseUrl = Configuration.getProperty("user_url");
         Map<String, Object> specialMap = new HashMap<>();
         specialMap.put("ImgType", "Hold");
         String json = URLUtils.getUserJSONBody(specialMap);
         // Asks GetUserPassport on the Product service for the Hold image. It is sent only when
         // the network is up; otherwise the screen stays without an image and no message is shown.
         String url = URLUtils.createCSGetURLJSON(baseUrl, "Product", "GetUserPassport", json);
         if (CommonUtils.isNetworkAvailable(this)) {
            DialogUtils.showProgressDialog(this, getString(R.string.loadingTitle),
                    false);
            netBehavior.startGet4String(url, WHAT_GET_USER_IMAGES);
        }
    }

    @Override
    protected void initView() {
        findViewById(R.id.activity_header_rl_left).setOnClickListener(this);
        TextView tv = (TextView) findViewById(R.id.activity_header_tv_center);
        tv.setText("个人认证");
        image_hand = (ImageView) findViewById(R.id.image_hand);
        add_hand = (ImageView) findViewById(R.id.add_hand);
        hand_identity_commit = (TextView) findViewById(R.id.hand_identity_commit);
        image_hand.setOnClickListener(this);
        add_hand.setOnClickListener(this);
        hand_identity_commit.setOnClickListener(this);
    }

    @Override
    protected void afterViewInit() {

    }

    @Override
    public void handleAction(Message msg) {
        // Cancelled first for every reply, because both requests show a progress dialog before
        // sending.
        DialogUtils.cancelProgressDialog();
        String result = (String) msg.obj;
        // A null body is ignored with no feedback to the user.
        if (result != null) {
            switch (msg.what) {
            case WHAT_GET_USER_IMAGES:
                try {
                    JSONObject obj = new JSONObject(msg.obj.toString());
                    if (obj.getBoolean("IsSuccess")) {
                        // Data is read as a string and parsed again, which works whether the
                        // server sends it as a nested object or as a JSON string.
                        JSONObject data = new JSONObject(obj.getString("Data"));
                        ImageLoaderUtil.displayImageByUrl(image_hand, data.getString("HoldObjectImageUrl"));
                        // Resets the view to the default 480 by 320 pixel box. isScale is left
                        // unchanged, so the next tap toggles from its current value.
                        magnifyImage(image_hand,false);
                        
                    }else{
                        ToastUtil.showToast(getActivity(), obj.getString("Message"),Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case WHAT_COMMIT_PIC:
                try {
                    JSONObject obj = new JSONObject(msg.obj.toString());
                    // The server message is shown whatever the outcome. On success the returned
                    // ImgUrl goes back to the caller through setResult, but the screen stays open
                    // until the user leaves.
                    ToastUtil.showToast(this, obj.getString("Message"), Toast.LENGTH_SHORT);
                    if (obj.getBoolean("IsSuccess")) {
                        Intent intent = new Intent();
                        intent.putExtra("ImgUrl", obj.getJSONObject("Data").getString("ImgUrl"));
                        setResult(Activity.RESULT_OK,intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.activity_header_rl_left:
            finish();
            break;
        // The add_hand case wires the dialog's buttons to this same listener, so cancel and
        // blank-area taps arrive here.
        case R.id.head_cancel:
        case R.id.register_blank:
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            break;
        case R.id.open_camera:
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // The camera writes straight into imageFile; the TAKE_PHOTO branch of onActivityResult
            // then passes that file to the crop step.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
            startActivityForResult(intent, TAKE_PHOTO);
            break;
        case R.id.open_pic:
            ImageUtils.openGalley(getActivity(), Uri.fromFile(imageFile), 8, 5, 480, 320, PHOTO_ZOOM);
            break;
            
        case R.id.image_hand:
            // Flips between screen-wide and default size; see magnifyImage.
            isScale = !isScale ? true : false;
            magnifyImage(image_hand, isScale);
            break;
        case R.id.add_hand:
            // Kept in a field so the cancel buttons and onActivityResult can dismiss it.
            dialog = DialogUtil.showDialog(getActivity());
            dialog.findViewById(R.id.open_camera).setOnClickListener(this);
            dialog.findViewById(R.id.open_pic).setOnClickListener(this);
            dialog.findViewById(R.id.register_blank).setOnClickListener(this);
            dialog.findViewById(R.id.head_cancel).setOnClickListener(this);
            break;
        case R.id.hand_identity_commit:
            // Uploading runs only after at least one image has been picked.
            if (imageFiles.size() == 0) {
                ToastUtil.showToast(getActivity(), "没有更新图片，无需上传", Toast.LENGTH_SHORT);
                return ;
            }
            String  user_url = Configuration.getProperty("user_url");
            // The query text is appended directly to user_url, so the configured value must end
            // where a query parameter can begin.
            String uriAPI = user_url+"type=Product&action=ImgUpload";
            // Request envelope: user and customer ids from the session plus empty placeholders,
            // with Parameters holding ImgType Hold. It is serialized to JSON and sent as the form
            // field req alongside the files.
            Map<String, Object> param_t = new HashMap<String, Object>();
            param_t.put("UserID", SessionApp.getInstance_2().getUserId_2());
            param_t.put("Plat", "android");
            param_t.put("CustomerID", SessionApp.getInstance_2().getCustomerId());
            param_t.put("OpenID", "");
            param_t.put("JSONP", "");
            param_t.put("Locale", "");
            param_t.put("Token", "");
            param_t.put("Parameters", null);
            Map<String, String> param = new HashMap<String, String>();
            Map<String, String> param_p = new HashMap<String, String>();
            param_p.put("ImgType", "Hold");
            param_t.put("Parameters", param_p);
            param.put("req", GsonUtils.toJson(param_t));
            // Without network nothing is sent and no message is shown.
            if (CommonUtils.isNetworkAvailable(UpHandIdentCardActivity.this)) {
                DialogUtils.showProgressDialog(this, getString(R.string.loadingTitle),
                        false);
                netBehavior.startPostFile4String(uriAPI, WHAT_COMMIT_PIC, param, imageFiles);
            }
            break;
            
        default:
            break;
        }
    }
    boolean isScale;

    /**
     * When scaled, width is the screen width in pixels and height is 5/8 of it, so a 1080 wide
     * screen gives 1080 by 675. Otherwise the view gets a fixed 480 by 320. The view is given
     * LinearLayout params, so it is assumed to sit in a LinearLayout.
     */
    private void magnifyImage(View view ,boolean isScale) {
        LinearLayout.LayoutParams params;
        if (isScale) {
            float imageWidth = DensityUtil.getWidthInPx(getActivity());
            float imageHeight = imageWidth * 5 / 8;
            params = new LinearLayout.LayoutParams((int) imageWidth, (int) imageHeight);
            view.setLayoutParams(params);
        } else {
            float imageWidth = 480;
            float imageHeight = 320;
            params = new LinearLayout.LayoutParams((int) imageWidth, (int) imageHeight);
            view.setLayoutParams(params);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results skip all handling but still reach super.
        if (resultCode == RESULT_OK) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (requestCode == TAKE_PHOTO) {
                // A camera shot goes on to the crop step. Its result comes back later with
                // PHOTO_RESULT and is handled by the next branch.
                ImageUtils.photoZoom(getActivity(), Uri.fromFile(imageFile), IMAGE_UNSPECIFIED, 8, 5, 480, 320, PHOTO_RESULT);
            }
            if (requestCode == PHOTO_RESULT||requestCode ==PHOTO_ZOOM) {
                Bundle extras = data != null ? data.getExtras() : null;
                // Proceeds when the result carries extras or the temp file exists, so a crop that
                // only wrote the file still counts.
                if (extras != null || imageFile.exists()) {// 有数据
                    Bitmap photo = decodeUriAsBitmap(Uri.fromFile(imageFile));
                    photo = ImageUtils.makeImage().compressByScale(photo);
                    
                    image_hand.setImageBitmap(photo);
                    // Each pick is saved under a new millisecond timestamp, so earlier queued
                    // files are not overwritten.
                    imageDir = new Date().getTime()+".jpg";
                    ImageUtils.makeImage().saveBitmap2File(photo,ImageUtils.makeImage().getSDCardPath(), imageDir);
                    String filePath = ImageUtils.makeImage().getSDCardPath() + "/" + imageDir;
                    // The path is rebuilt from the same directory and name given to
                    // saveBitmap2File, so the queued File points at the saved copy.
                    imageFiles.add(new File(filePath));
                }
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns null when the URI cannot be opened or its data does not decode. The stream is closed
     * quietly in every case, including when it never opened.
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            IOUtils.closeQuietly(in);
        }
        return bitmap;
    }

}
