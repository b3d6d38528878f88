/*
 * Shows and submits a user's identity verification: name, ID-card number, bank, bank-card number,
 * and image URLs for the card's two sides and for a hand-held photo. On start it requests the
 * saved profile, and the reply reaches handleAction, which fills the form through setUserInfo.
 * Photo and bank choices come back from child screens through onActivityResult and overwrite the
 * URL fields or the bank text. Pressing the commit view runs verifyInfo and, if it passes, sends
 * all fields in one GET request; a successful reply closes the screen. One set of WHAT_ constants
 * tags both the child-screen requests and the network replies.
 */
package cn.obsaren.fosun.ui.set;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.obsaren.customer.entity.UserInfoBean;
import cn.obsaren.fosun.global.Configuration;
import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.fosun.ui.base.BaseActivity;
import cn.obsaren.fosun.utils.StringUtil;
import cn.obsaren.fosun.utils.ToastUtil;
import cn.obsaren.fosun.utils.URLUtils;
import cn.obsaren.zanduoduo.R;

import com.google.gson.Gson;
import com.melsanor.lib.util.CommonUtils;
import com.melsanor.lib.util.DialogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyActivity extends BaseActivity implements View.OnClickListener
{

    /**
     * Codes 16, 17 and 19 identify child-screen results in onActivityResult, while 18 and 20 tag
     * network replies in handleAction, so all five must stay distinct.
     */
    private static final int WHAT_GET_PHOTO = 16;
    private static final int WHAT_GET_BANK = 17;
    private static final int WHAT_COMMIT_VERTIFY = 18;
    private static final int WHAT_GET_HAND_PHOTO = 19;
    private static final int WHAT_USER_INFO = 20;
    private TextView user_name;

    private EditText user_idcard;


    private TextView user_bank;


    private EditText user_card;

    private TextView user_wx_ware;


    private TextView verify_commit;

    private TextView vertify_photo;


    /**
     * These start as empty strings, not null, so a submission made before any photo is chosen
     * sends "" for each image. setUserInfo and onActivityResult overwrite them.
     */
    private String topImageUrl = "";
    private String bottomImageUrl = "";

    private String handImgUrl = "";
    private TextView vertify_help;

    /**
     * Stays null until the profile request succeeds. onClick checks it to decide whether to pass
     * the existing image URLs to the photo screens.
     */
    private UserInfoBean userInfo;

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_vertify;
    }

    @Override
    protected int getTitleType()
    {
        return 0;
    }

    @Override
    protected int getTitleLayout()
    {
        return 0;
    }

    @Override
    protected void initWhat()
    {

    }

    @Override
    protected void initData()
    {
        // The profile query takes no extra parameters, so an empty map is passed.
        Map<String, Object> specialMap = new HashMap<String, Object>();
        String json = URLUtils.getUserInfoJSONBody(specialMap);
        String url = URLUtils.createCSGetURLJSON(Configuration.getProperty("user_url"), "Product", "GetUserAuthInfo", json);
        // With no network, nothing is sent and no dialog appears, which leaves the form empty and
        // userInfo null.
        if (CommonUtils.isNetworkAvailable(this))
        {
            DialogUtils.showProgressDialog(this, getString(R.string.loadingTitle), false);
            netBehavior.startGet4String(url, WHAT_USER_INFO);
        }
    }


    @Override
    protected void initView()
    {
        findViewById(R.id.activity_header_rl_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.activity_header_tv_center)).setText("个人认证");
        user_name = (TextView) findViewById(R.id.user_name);
        // The name comes from the session rather than from the profile reply, and setUserInfo
        // never overwrites it.
        user_name.setText(SessionApp.getInstance_2().getUserName());
        user_idcard = (EditText) findViewById(R.id.user_idcard);
        user_bank = (TextView) findViewById(R.id.user_bank);
        user_bank.setOnClickListener(this);
        user_card = (EditText) findViewById(R.id.user_card);
        user_wx_ware = (TextView) findViewById(R.id.user_wx_ware);

        findViewById(R.id.vertify_help).setOnClickListener(this);
        findViewById(R.id.vertify_photo).setOnClickListener(this);

        findViewById(R.id.vertify_photo_hand).setOnClickListener(this);

        findViewById(R.id.get_wx_ware).setOnClickListener(this);
        verify_commit = (TextView) findViewById(R.id.verify_commit);
        verify_commit.setOnClickListener(this);

        // Both the row container and its inner view open the same photo screen, because onClick
        // groups each pair under one case.
        findViewById(R.id.line_vertify_photo).setOnClickListener(this);
        findViewById(R.id.line_vertify_photo_hand).setOnClickListener(this);


    }


    @Override
    protected void afterViewInit()
    {

    }

    @Override
    public void handleAction(Message msg)
    {
        // The dialog is closed before the null check, so it never stays up when a reply carries no
        // body.
        DialogUtils.cancelProgressDialog();
        String result = (String) msg.obj;
        Log.e("result -->", "" + result);
        if (result == null)
        {
            return;
        }
        JSONObject obj = null;
        switch (msg.what)
        {
            case WHAT_COMMIT_VERTIFY:
                try
                {
                    obj = new JSONObject(result);
                    // The server Message is shown whether or not IsSuccess is true. Only success
                    // closes the screen, so a failed commit leaves the form open for another try.
                    ToastUtil.showToast(getActivity(), obj.getString("Message"), ToastUtil.LENGTH_SHORT);
                    if (obj.getBoolean("IsSuccess"))
                    {
                        obj = obj.getJSONObject("Data");
                        finish();
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                break;
            case WHAT_USER_INFO:
                try
                {
                    obj = new JSONObject(result);
                    if (obj.getBoolean("IsSuccess"))
                    {
                        obj = obj.getJSONObject("Data");
                        // Gson maps the Data object onto UserInfoBean by field name, such as
                        // IDCardAccountNumber, and then the form is refilled.
                        userInfo = new Gson().fromJson(obj.toString(), UserInfoBean.class);
                        setUserInfo();
                    } else
                    {
                        ToastUtil.showToast(getActivity(), obj.getString("Message"), ToastUtil.LENGTH_SHORT);
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Copies the loaded profile into the form and recomputes both upload-status labels. It is
     * called only after a successful profile reply, so userInfo is set here.
     */
    private void setUserInfo()
    {
        user_idcard.setText(userInfo.IDCardAccountNumber);
        user_bank.setText(userInfo.OpenCompany);
        user_card.setText(userInfo.BankAccountNumber);
        verify_commit.setText("修改认证资料");


        // Null URLs become "" so the isEmpty checks below cannot throw, and later submissions send
        // empty strings instead of null.
        topImageUrl = userInfo.TopImageUrl == null ? "" : userInfo.TopImageUrl;
        bottomImageUrl = userInfo.BottomImageUrl == null ? "" : userInfo.BottomImageUrl;

        handImgUrl = userInfo.HoldObjectImageUrl == null ? "" : userInfo.HoldObjectImageUrl;

        String status;


        // The ID-card photo counts as uploaded when either side has a URL. The not-uploaded label
        // appears only when both are empty.
        if (topImageUrl.isEmpty() && bottomImageUrl.isEmpty())
        {
            status = "未上传";
        } else
        {
            status = "已上传";
        }
        ((TextView) findViewById(R.id.vertify_photo_status)).setText(status);

        if (handImgUrl.isEmpty())
        {
            status = "未上传";
        } else
        {
            status = "已上传";
        }
        ((TextView) findViewById(R.id.vertify_photo_hand_status)).setText(status);
    }

    @Override
    public void onClick(View v)
    {
        Bundle bundle;
        switch (v.getId())
        {
            case R.id.activity_header_rl_left:
                finish();
                break;
            case R.id.line_vertify_photo:
            case R.id.vertify_photo:
                // Once the profile has loaded, its front and back URLs are passed along so the
                // photo screen receives them. Otherwise the screen opens with no extras.
                if (userInfo != null)
                {
                    bundle = new Bundle();
                    bundle.putString("frontImg", userInfo.TopImageUrl);
                    bundle.putString("backImg", userInfo.BottomImageUrl);
                    jumpActivityWithBundleForResult(UpIdentCardActivity.class, bundle, WHAT_GET_PHOTO);
                } else
                {
                    jumpActivityForResult(UpIdentCardActivity.class, WHAT_GET_PHOTO);
                }
                break;
            case R.id.line_vertify_photo_hand:
            case R.id.vertify_photo_hand:
                if (userInfo != null)
                {
                    bundle = new Bundle();
                    bundle.putString("handImg", userInfo.HoldObjectImageUrl);
                    jumpActivityWithBundleForResult(UpHandIdentCardActivity.class, bundle, WHAT_GET_HAND_PHOTO);
                } else
                {
                    jumpActivityForResult(UpHandIdentCardActivity.class, WHAT_GET_HAND_PHOTO);
                }
                break;
            case R.id.user_bank:
                // The bank choice returns under WHAT_GET_BANK, and onActivityResult writes it into
                // user_bank.
                Intent intent = new Intent(VerifyActivity.this, BankListActivity.class);
                startActivityForResult(intent, WHAT_GET_BANK);
                break;
            case R.id.verify_commit:
                // Submission happens only after verifyInfo passes. The image URLs are sent as they
                // stand, even when empty, because verifyInfo does not check them.
                if (verifyInfo())
                {
                    Map<String, Object> specialMap = new HashMap<String, Object>();
                    specialMap.put("ownerName", user_name.getText().toString().trim());
                    specialMap.put("cardId", user_idcard.getText().toString().trim());
                    specialMap.put("topImageUrl", topImageUrl);
                    specialMap.put("bottomImageUrl", bottomImageUrl);
                    specialMap.put("holdObjectImageUrl", handImgUrl);
                    specialMap.put("bankName", user_bank.getText().toString().trim());
                    specialMap.put("bankId", user_card.getText().toString().trim());
                    String json = URLUtils.getJSONBodyString(specialMap);
                    String url = URLUtils.createCSGetURLJSON(Configuration.getProperty("user_url"), "Product",
                            "UserAuthentication", json);
                    if (CommonUtils.isNetworkAvailable(this))
                    {
                        DialogUtils.showProgressDialog(this, getString(R.string.loadingTitle), false);
                        netBehavior.startGet4String(url, WHAT_COMMIT_VERTIFY);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks fields in this order: name, ID number, ID format, bank, then card number. It stops at
     * the first failure with a toast and returns true only when every check passes.
     */
    private boolean verifyInfo()
    {
        boolean valid = false;
        if (StringUtil.isEmpty(user_name.getText().toString().trim()))
        {
            ToastUtil.showToast(getActivity(), "请输入姓名", ToastUtil.LENGTH_SHORT);
        } else if (StringUtil.isEmpty(user_idcard.getText().toString().trim()))
        {
            ToastUtil.showToast(getActivity(), "请输入身份证号码", ToastUtil.LENGTH_SHORT);
        } else
        {
            if (!StringUtil.isEmpty(user_idcard.getText().toString().trim()))
            {
                // Accepts 15 or 18 characters: 14 or 17 digits followed by one digit or x/X. For
                // example, 17 digits followed by X matches, while 16 digits fails.
                Pattern idNumPattern = Pattern.compile("^(\\d{14}|\\d{17})(\\d|[xX])$");
                Matcher idNumMatcher = idNumPattern.matcher(user_idcard.getText().toString().trim());
                if (!idNumMatcher.matches())
                {
                    ToastUtil.showToast(getActivity(), "身份证号码格式不正确", ToastUtil.LENGTH_SHORT);
                    return valid;
                }
            }

            if (StringUtil.isEmpty(user_bank.getText().toString().trim()))
            {
                ToastUtil.showToast(getActivity(), "请输入银行", ToastUtil.LENGTH_SHORT);
            } else if (StringUtil.isEmpty(user_card.getText().toString().trim()))
            {
                ToastUtil.showToast(getActivity(), "请输入银行卡号", ToastUtil.LENGTH_SHORT);
            } else
            {
                valid = true;
            }
        }
        return valid;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result type is checked separately, and a cancelled child screen (resultCode not
        // RESULT_OK) changes nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == WHAT_GET_PHOTO)
        {
            String imgUrl = data.getStringExtra("ImgUrl");
            // ImgUrl carries both sides joined by a comma, and only a split into exactly two parts
            // is kept. "f.jpg,b.jpg" sets top to f.jpg and bottom to b.jpg, while "f.jpg" or
            // "a,b,c" leave both unchanged. "f.jpg," also yields one part, because String.split
            // drops trailing empty strings.
            if (imgUrl.contains(","))
            {
                String[] selectImage = imgUrl.split(",");
                if (selectImage.length == 2)
                {
                    topImageUrl = selectImage[0];
                    bottomImageUrl = selectImage[1];
                }
            }
        }
        if (resultCode == Activity.RESULT_OK && requestCode == WHAT_GET_HAND_PHOTO)
        {
            // The hand-held photo URL replaces the previous one with no format check, unlike the
            // comma split above.
            handImgUrl = data.getStringExtra("ImgUrl");
        }
        if (resultCode == Activity.RESULT_OK && requestCode == WHAT_GET_BANK)
        {
            // The bank text is shown directly. The commit request later reads it back from
            // user_bank, so no separate field holds it.
            String bank = data.getStringExtra("bank");
            user_bank.setText(bank);
        }
    }
}
