/*
 * Lets the user view and replace the front and back photos of an identity card, then upload them.
 * initData fetches both current image URLs with ImgType TopAndBottom, and handleAction shows them.
 * Tapping add_front or add_back records the side in action and opens the chooser dialog. Its
 * camera and gallery choices return through onActivityResult, which decodes the image from a
 * shared temp file, saves a compressed timestamped copy and hands it to updateImage to place in
 * that side's slot. Commit posts each filled slot as its own request, and every reply goes through
 * the WHAT_COMMIT_PIC branch of handleAction.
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

public class UpIdentCardActivity extends BaseActivity implements View.OnClickListener {
    private static final int WHAT_GET_USER_IMAGES = 19;
    /**
     * Values stored in action so updateImage knows which side a returned image belongs to; they
     * are compared only with action.
     */
    private static final int GET_FRONT_PIC = 16;
    private static final int GET_BACK_PIC = 17;
    protected static final int PHOTO_ZOOM = 16;
    private static final int TAKE_PHOTO = 17;
    private static final int PHOTO_RESULT = 18;
    private static final String IMAGE_UNSPECIFIED = "image/*";
    private static final int WHAT_COMMIT_PIC = 18;
    private ImageView image_front;
    private ImageView add_front;
    private ImageView image_back;
    private ImageView add_back;
    private TextView identity_commit;
    /**
     * Temp file built once in initData from the starting imageDir. Camera output and cropping both
     * target it, and later changes to imageDir do not move it.
     */
    private File imageFile;
    private Dialog dialog;
    /**
     * Slot 0 holds the new front image and slot 1 the new back. A slot stays null until that side
     * is replaced, and a new pick for the same side replaces the earlier file.
     */
    private File[] files = new File[2];
    /**
     * Starts as the temp name used for imageFile; after each pick it holds the latest saved copy's
     * name, which updateImage reads.
     */
    private String imageDir = "temp.jpg";
    /**
     * Side chosen by the last add tap. It is 0 until then, and in that case updateImage shows and
     * stores nothing.
     */
    private int action = 0;

    @Override
    protected void initWhat() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.upload_identity_card;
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
        // TopAndBottom asks for both sides in one call; the reply carries TopImageUrl and
        // BottomImageUrl.
        specialMap.put("ImgType", "TopAndBottom");
        String json = URLUtils.getUserJSONBody(specialMap);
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
        image_front = (ImageView) findViewById(R.id.image_front);
        add_front = (ImageView) findViewById(R.id.add_front);
        image_back = (ImageView) findViewById(R.id.image_back);
        add_back = (ImageView) findViewById(R.id.add_back);
        identity_commit = (TextView) findViewById(R.id.identity_commit);
        image_front.setOnClickListener(this);
        add_front.setOnClickListener(this);
        image_back.setOnClickListener(this);
        add_back.setOnClickListener(this);
        identity_commit.setOnClickListener(this);
    }

    @Override
    protected void afterViewInit() {

    }

    @Override
    public void handleAction(Message msg) {
        // Cancelled first for every reply, because each request shows a progress dialog before
        // sending.
        DialogUtils.cancelProgressDialog();
        String result = (String) msg.obj;
        if (result != null) {
            switch (msg.what) {
            case WHAT_GET_USER_IMAGES:
                try {
                    JSONObject obj = new JSONObject(msg.obj.toString());
                    if (obj.getBoolean("IsSuccess")) {
                        // Data is read as a string and parsed again, which works whether the
                        // server sends it as a nested object or as a JSON string.
                        JSONObject data = new JSONObject(obj.getString("Data"));
                        ImageLoaderUtil.displayImageByUrl(image_front, data.getString("TopImageUrl"));
                        // Each image is reset to the default 480 by 320 box; the side toggles keep
                        // their current values.
                        magnifyImage(image_front,false);
                        ImageLoaderUtil.displayImageByUrl(image_back, data.getString("BottomImageUrl"));
                        magnifyImage(image_back,false);
                    }else{
                        ToastUtil.showToast(this, obj.getString("Message"), Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case WHAT_COMMIT_PIC:
                try {
                    JSONObject obj = new JSONObject(msg.obj.toString());
                    // With two uploads, each reply shows its own message and each success calls
                    // setResult. The result the caller sees therefore carries the ImgUrl of the
                    // last successful reply to arrive.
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
        // The add cases wire the dialog's buttons to this same listener, so cancel and blank-area
        // taps arrive here.
        case R.id.head_cancel:
        case R.id.register_blank:
            dialog.dismiss();
            if (dialog != null && dialog.isShowing()) {
            }
            break;
        case R.id.open_camera:
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // The camera writes straight into imageFile, which the TAKE_PHOTO branch of
            // onActivityResult passes to the crop step.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
            startActivityForResult(intent, TAKE_PHOTO);
            break;
        case R.id.open_pic:
            ImageUtils.openGalley(getActivity(), Uri.fromFile(imageFile), 8, 5, 480, 320, PHOTO_ZOOM);
            break;
        case R.id.image_back:
            // Each side keeps its own toggle, so enlarging one image leaves the other unchanged.
            isBackScale = !isBackScale;
            magnifyImage(image_back, isBackScale);
            break;
        case R.id.image_front:
            isFrontScale= !isFrontScale;
            magnifyImage(image_front, isFrontScale);
            break;
        case R.id.add_front:
            // Must be set before the dialog opens, because onActivityResult relies on it to route
            // the returned image.
            action = GET_FRONT_PIC;
            dialog = DialogUtil.showDialog(getActivity());
            dialog.findViewById(R.id.open_camera).setOnClickListener(this);
            dialog.findViewById(R.id.open_pic).setOnClickListener(this);
            dialog.findViewById(R.id.register_blank).setOnClickListener(this);
            dialog.findViewById(R.id.head_cancel).setOnClickListener(this);
            break;
        case R.id.add_back:
            action = GET_BACK_PIC;
            dialog = DialogUtil.showDialog(getActivity());
            dialog.findViewById(R.id.open_camera).setOnClickListener(this);
            dialog.findViewById(R.id.open_pic).setOnClickListener(this);
            dialog.findViewById(R.id.register_blank).setOnClickListener(this);
            dialog.findViewById(R.id.head_cancel).setOnClickListener(this);
            break;
        case R.id.identity_commit:
            // Uploading proceeds when at least one side has been replaced.
            if (files[0] == null && files[1] == null) {
                ToastUtil.showToast(getActivity(), "没有更新图片，无需上传", Toast.LENGTH_SHORT);
                return ;
            }
            String user_url = Configuration.getProperty("user_url");
            // The query text is appended directly to user_url, so the configured value must end
            // where a query parameter can begin.
            String uriAPI = user_url+"type=Product&action=ImgUpload";
            Map<String, Object> param_t = new HashMap<String, Object>();
            param_t.put("UserID", SessionApp.getInstance_2().getUserId_2());
            param_t.put("Plat", "android");
            param_t.put("CustomerID", SessionApp.getInstance_2().getCustomerId());
            param_t.put("OpenID", "");
            param_t.put("JSONP", "");
            param_t.put("Locale", "");
            param_t.put("Token", "");
            // front and back are uploaded in separate requests
            String[] types = { "Top", "Bottom" };
            // Index i pairs files[i] with types[i], so slot 0 is sent as Top and slot 1 as Bottom.
            // param_t is reused, but its JSON is taken inside each pass, so each request carries
            // its own ImgType.
            for (int i = 0; i < 2; i++) {
                Map<String, String> param_p = new HashMap<String, String>();
                param_p.put("ImgType", types[i]);
                param_t.put("Parameters", param_p);
                Map<String, String> param = new HashMap<String, String>();
                param.put("req", GsonUtils.toJson(param_t));
                // A side with no new file, or no network, is skipped silently. When both sides are
                // set, two requests go out and two replies arrive.
                if (CommonUtils.isNetworkAvailable(UpIdentCardActivity.this)&&files[i]!=null) {
                    DialogUtils.showProgressDialog(this, getString(R.string.loadingTitle),
                            false);
                    List<File> imageFiles = new ArrayList<File>();
                    imageFiles.add(files[i]);
                    netBehavior.startPostFile4String(uriAPI, WHAT_COMMIT_PIC, param, imageFiles);
                }
            }
            break;
        default:
            break;
        }
    }

    boolean isFrontScale;
    boolean isBackScale;

    @SuppressWarnings("deprecation")
    private void magnifyImage(View view, boolean isScale) {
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
                // The crop result comes back later with PHOTO_RESULT and is handled by the next
                // branch.
                ImageUtils.photoZoom(getActivity(), Uri.fromFile(imageFile), IMAGE_UNSPECIFIED, 8, 5, 480, 320, PHOTO_RESULT);
            }
            if (requestCode == PHOTO_RESULT || requestCode == PHOTO_ZOOM) {
                Bundle extras = data != null ? data.getExtras() : null;
                // Proceeds when the result carries extras or the temp file exists, so a crop that
                // only wrote the file still counts.
                if (extras != null || imageFile.exists()) {// 有数据
                    Bitmap photo = decodeUriAsBitmap(Uri.fromFile(imageFile));
                    photo = ImageUtils.makeImage().compressByScale(photo);
                    // The new timestamped name must be set before updateImage runs, because it
                    // rebuilds the saved file's path from imageDir.
                    imageDir = new Date().getTime() + ".jpg";
                    ImageUtils.makeImage().saveBitmap2File(photo,ImageUtils.makeImage().getSDCardPath(), imageDir);
                    updateImage(photo);
                }
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressWarnings("deprecation")
    private void updateImage(Bitmap photo) {
        String filePath = ImageUtils.makeImage().getSDCardPath() + "/" + imageDir;
        File file = new File(filePath);
        if (action == GET_FRONT_PIC) {
            image_front.setImageBitmap(photo);
            magnifyImage(image_front, false);
            files[0] = file;
        }else if (action == GET_BACK_PIC) {
            image_back.setImageBitmap(photo);
            magnifyImage(image_back, false);
            files[1] = file;
        }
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
