/*
 * Shows a face-to-face service screen for one member. The member id arrives as the "userId" extra,
 * initData asks the server for that member's details, and handleAction fills the header views with
 * the reply. The request goes out through netBehavior tagged with a message code, and the reply
 * comes back as a Message whose what field picks the parsing branch. memberInfo stays null until a
 * successful reply, so actions that need it do nothing before then. The buttons open other
 * screens, passing either the raw member id or fields of the loaded member.
 */
package cn.obsaren.fosun.ui.cashback;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.obsaren.fosun.entity.MemberInfo;
import cn.obsaren.fosun.global.Configuration;
import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.fosun.ui.base.BaseActivity;
import cn.obsaren.fosun.ui.events.PickWebActivity;
import cn.obsaren.fosun.utils.DefaultImageLoaderListener;
import cn.obsaren.fosun.utils.ImageLoaderUtil;
import cn.obsaren.fosun.utils.ToastUtil;
import cn.obsaren.fosun.utils.URLUtils;
import cn.obsaren.zanduoduo.R;

import com.google.gson.Gson;
import com.melsanor.lib.util.CommonUtils;
import com.melsanor.lib.util.DialogUtils;
import com.melsanor.lib.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class MemberServiceActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Message codes matched against msg.what in handleAction to choose how a reply is parsed.
     */
    private static final int WHAT_GET_USER_INFO = 0x10;
    private static final int WHAT_GET_VIP_INFO = 0x11;
    private ImageView imgBack;
    private TextView textTitle;

    private ImageView imageHead;
    private TextView textMemberName;
    private TextView textMemberBalance;
    private TextView textMemberScore;

    private TextView textJoin;
    private TextView textPick;
    private TextView textCashBack;
    private TextView textRecharge;
    private TextView textEcard;

    /**
     * Null until a WHAT_GET_USER_INFO reply with IsSuccess true has been parsed; the pick button
     * checks it before use.
     */
    private MemberInfo memberInfo;

    /**
     * Raw id from the "userId" extra; it is sent as MemberID and passed on unchanged to the score
     * screen.
     */
    private String memberId;

    @Override
    protected void initWhat() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_member_service;
    }

    @Override
    protected int getTitleType() {
        return 0;
    }

    @Override
    protected int getTitleLayout() {
        return 0;
    }

    /**
     * Builds a JSON body holding only MemberID, folds it into a GET URL for the
     * VIP.Login.GetMemberInfo service on the dev_base_url_2 host, and starts the request. With no
     * network nothing is sent and no dialog is shown, so handleAction is never reached and the
     * header stays empty.
     */
    private void getMemberInfo(){
        Map<String,Object> specialMap = new HashMap<String,Object>();
        specialMap.put("MemberID", memberId);
        String json = URLUtils.getJSONBodyString(specialMap);
        String url = URLUtils.createCSGetURLJSON(Configuration.getProperty("dev_base_url_2"), "Product", "VIP.Login.GetMemberInfo",json);

        if (CommonUtils.isNetworkAvailable(this)) {
            // The dialog cannot be cancelled by the user; it stays up until handleAction cancels
            // it when the reply arrives.
            DialogUtils.showProgressDialog(this,getString(R.string.loadingTitle) , false);
            netBehavior.startGet4String(url, WHAT_GET_USER_INFO);
        }
    }

    @Override
    protected void initData() {
        memberId = getIntent().getStringExtra("userId");
        getMemberInfo();
    }

    @Override
    protected void initView() {
        imgBack = (ImageView) this.findViewById(R.id.image_left_button);
        imgBack.setOnClickListener(this);

        textTitle = (TextView) this.findViewById(R.id.activity_header_tv_center);
        textTitle.setText("面对面服务");

        imageHead = (ImageView) findViewById(R.id.member_avatar);
        textMemberName = (TextView) findViewById(R.id.member_name);
        textMemberBalance = (TextView) findViewById(R.id.member_balance);
        textMemberScore = (TextView) findViewById(R.id.member_score);

        textJoin = (TextView) findViewById(R.id.member_service_text_join);
        textJoin.setOnClickListener(this);
        textPick = (TextView) findViewById(R.id.member_service_text_pick);
        textPick.setOnClickListener(this);
        textCashBack = (TextView) findViewById(R.id.member_service_cash_back);
        textCashBack.setOnClickListener(this);
        textRecharge = (TextView) findViewById(R.id.member_service_text_recharge);
        textRecharge.setOnClickListener(this);
        textEcard = (TextView) findViewById(R.id.member_service_cash_ecard);
        textEcard.setOnClickListener(this);

    }

    @Override
    protected void afterViewInit() {

    }

    @Override
    public void handleAction(Message msg) {
        // Cancelled first for every message, whatever its code or outcome, so the dialog opened in
        // getMemberInfo is closed by any reply.
        DialogUtils.cancelProgressDialog();
        JSONObject obj ;
        String result = (String)msg.obj;
        switch (msg.what) {
            case WHAT_GET_USER_INFO:
                try {
                    obj = new JSONObject(result);
                    // The reply is an envelope in which IsSuccess decides between reading Data and
                    // showing the server's Message as a short toast. A missing key or a malformed
                    // body throws, the catch below only prints it, and the screen keeps its
                    // previous contents.
                    boolean status = obj.getBoolean("IsSuccess");
                    if (status) {
                        JSONObject content = obj.getJSONObject("Data").getJSONObject("MemberInfo");
                        // Gson maps the Data.MemberInfo object onto MemberInfo; the field is
                        // replaced before setMemberInfo reads it.
                        memberInfo = new Gson().fromJson(content.toString(),MemberInfo.class);
                        setMemberInfo();
                    } else {
                        String message = obj.getString("Message");
                        ToastUtil.showToast(MemberServiceActivity.this, message, Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case WHAT_GET_VIP_INFO:
                try {
                    obj = new JSONObject(result);
                    boolean status = obj.getBoolean("IsSuccess");
                    if (status) {
                        JSONObject data = obj.getJSONObject("Data");
                        // Only the avatar is taken from this reply, from Data.imageUrl; the
                        // listener adds nothing beyond the default behaviour.
                        ImageLoaderUtil.displayImageByUrl(imageHead, data.getString("imageUrl"), new DefaultImageLoaderListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                            }
                        });
                    } else {
                        String message = obj.getString("Message");
                        ToastUtil.showToast(MemberServiceActivity.this, message, Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Requires memberInfo to be non-null. The avatar is loaded only when imageUrl is non-empty, so
     * an empty URL leaves whatever image the layout already shows; balance and integration are
     * turned into text with String.valueOf.
     */
    private void setMemberInfo(){
        if(!StringUtils.isEmpty(memberInfo.getImageUrl())){
            ImageLoaderUtil.displayImageByUrl(imageHead,memberInfo.getImageUrl());
        }
        textMemberName.setText(memberInfo.getVipName());
        textMemberBalance.setText(String.valueOf(memberInfo.getBalance()));
        textMemberScore.setText(String.valueOf(memberInfo.getIntegration()));
    }


    @Override
    public void onClick(View v) {
        // A fresh Bundle for each click; only the pick and cash back branches fill it.
        Bundle bundle = new Bundle();
        switch (v.getId()){
            case R.id.image_left_button:
                terminate(v);
                break;
            case R.id.member_service_text_join:

                break;
            case R.id.member_service_text_pick:
                // Clicks are ignored until member details have loaded, because the URL needs the
                // VIP id.
                if (memberInfo == null) {
                    break;
                }
                String root_url = Configuration.getProperty("root_url");
                // The URL joins root_url with the order page path and a query of customerId,
                // userId (the loaded VIP id), a random int as rid so each built URL differs, and
                // openId=app; it is handed to PickWebActivity under "url".
                String pick_url = root_url + "/HtmlApps/html/public/shop/my_order.html?"
                        +"customerId="+SessionApp.getInstance_2().getCustomerId()
                        +"&userId="+memberInfo.getVipID()+"&rid="+new Random().nextInt()+"&openId=app";
                bundle.putString("url",pick_url);
                jumpActivityWithBundle(PickWebActivity.class,bundle);
                break;
            case R.id.member_service_text_recharge:

                break;
            case R.id.member_service_cash_back:
                // Passes the raw memberId instead of memberInfo, so this works before the reply
                // arrives; paraTmp is sent empty.
                bundle.putString("userId",memberId);
                bundle.putString("paraTmp","");
                jumpActivityWithBundle(UserScoreActivity.class,bundle);
                break;
            case R.id.member_service_cash_ecard:
                jumpActivity(EcardActivity.class);
                break;
        }
    }

}
