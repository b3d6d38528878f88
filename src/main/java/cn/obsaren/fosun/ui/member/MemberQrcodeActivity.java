/*
 * Shows a member QR code and waits for a member to bind to it, beside a WebView with two tabs: a
 * member activity list and a partner page. onResume fetches a code under WHAT_GET_QRCODE. The
 * reply shows the image, stores paraTmp and starts getUserInfo, which polls on mHandler under
 * WHAT_GET_USER_ID until the server reports a status other than "0"; the screen then opens
 * MemberInfoActivity with the returned userId. MyWebViewClient keeps urlStr, eventID and isMember
 * in step with the pages opened. The back key, the left button and the share button (WHAT_BOUNDS
 * or WHAT_PARTER) all depend on those three fields, and every network reply arrives in
 * handleAction keyed by msg.what.
 */
package cn.obsaren.fosun.ui.member;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.fosun.entity.WeiXinInfo;
import cn.obsaren.fosun.global.Configuration;
import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.fosun.ui.base.BaseActivity;
import cn.obsaren.fosun.utils.DefaultImageLoaderListener;
import cn.obsaren.fosun.utils.DensityUtil;
import cn.obsaren.fosun.utils.ImageLoaderUtil;
import cn.obsaren.fosun.utils.ShareUtil;
import cn.obsaren.fosun.utils.ToastUtil;
import cn.obsaren.fosun.utils.URLUtils;
import cn.obsaren.zanduoduo.R;

import com.google.gson.Gson;
import com.melsanor.lib.util.CommonUtils;
import com.melsanor.lib.util.DialogUtils;
import com.melsanor.lib.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员二维码
 */
public class MemberQrcodeActivity extends BaseActivity implements View.OnClickListener {
	
    private ImageView mQrcode;//二维码
    private WebView webview;
    private RelativeLayout layout;

    private Button mPrintBtn;
    private Button mJumpBtn;//页面跳转按钮
    /**
     * Set from each QR reply, read by every poll when it runs, and passed on to
     * MemberInfoActivity.
     */
    private String paraTmp;//二维码对应的随机字符串
    /**
     * Holds the URL-decoded address of the last finished page; it starts empty, so the page checks
     * are false before the first load completes.
     */
    private String urlStr="";//webview当前页面url
    /**
     * Taken from the "eventId" query parameter of finished pages and put in place of "{1}" in the
     * WHAT_BOUNDS share link; it keeps the last value found.
     */
    private String eventID="";//活动id
    /**
     * Request codes given to netBehavior and matched on msg.what in handleAction.
     */
    private static final int WHAT_GET_QRCODE = 101;//二维码
    private static final int WHAT_GET_USER_ID = 102;//用户id
    private static final int WHAT_PARTER = 103;//分享-成为合作伙伴
    private static final int WHAT_BOUNDS = 104;//分享-上传bounds
    
    /**
     * Set true once a poll reports a bound member, and cleared whenever a new code arrives;
     * onResume uses it to choose between resuming the poll and fetching a new code.
     */
    private boolean hasUserId = false;//当前用户是否已绑定会员
    
    /**
     * Runs the delayed polls; removeCallbacksAndMessages(null) on it cancels any pending poll,
     * which onPause, onBackPressed, getUserInfo and the bound case all rely on.
     */
    private Handler mHandler = new Handler();

    
	@Override
	protected void initWhat() {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_member;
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
        ((ImageView) findViewById(R.id.image_left_button)).setOnClickListener(this);
        
        qrcodeLinear = (LinearLayout) findViewById(R.id.qrcode_linear);
		layout = (RelativeLayout)findViewById(R.id.layout);
		member=(TextView)findViewById(R.id.member);
		partner=(TextView)findViewById(R.id.partner);
		webview = (WebView)findViewById(R.id.webview);
		rightIv = (ImageView) findViewById(R.id.image_right_button);
		// The WebView is configured here, before the performClick below loads the first page.
		setWebviewClient();
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The QR area takes half the screen height, for example 960 px on a 1920 px tall screen,
		// at full width.
		int height=(int)(dm.heightPixels*0.5);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, height);
		layout.setLayoutParams(params);
        qrcodeLinear.setVisibility(View.GONE);
        mQrcode = (ImageView) findViewById(R.id.qrcode);
        mPrintBtn = (Button) findViewById(R.id.print); 
        mJumpBtn = (Button) findViewById(R.id.jump);
        
	    mPrintBtn.setOnClickListener(this);
	    mJumpBtn.setOnClickListener(this);
	    member.setOnClickListener(this);
	    partner.setOnClickListener(this); 
	    rightIv.setOnClickListener(this);
	    
	    // Selects the member tab at start through the same path as a tap, so the activity list
	    // loads and the QR area is visible.
	    member.performClick();
	}

	@Override
	protected void afterViewInit() {
	}
	
	    @Override
	    public void handleAction(Message msg) {
	        // Every reply dismisses the dialog, including poll replies, which never showed one.
	        DialogUtils.cancelProgressDialog();
	        String result = (String) msg.obj;
	        // A null reply does nothing, so a null answer to a poll ends the polling chain until
	        // the next onResume.
	        if (result != null) {
	            switch (msg.what) {
	                case WHAT_GET_QRCODE:
	                    try {
	                        JSONObject obj = new JSONObject(result);
	                        if (obj.getBoolean("IsSuccess")) {
	                            JSONObject data = obj.getJSONObject("Data");
	                            ImageLoaderUtil.displayImageByUrl(mQrcode, data.getString("imageUrl"),
	                            		new DefaultImageLoaderListener(){
	                            	@Override
	                            	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	                            		super.onLoadingComplete(imageUri, view, loadedImage);
										// The loaded code is laid out as a square half the screen
										// width, for example 540 x 540 px on a 1080 px wide
										// screen, below line_1 with a 30 dp top margin; FIT_XY
										// stretches the bitmap to that square.
										int width = (int) (DensityUtil.getWidthInPx(MemberQrcodeActivity.this)/2.0F);
										RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
										params.addRule(RelativeLayout.CENTER_HORIZONTAL);
										params.addRule(RelativeLayout.BELOW, R.id.line_1);
										params.topMargin = DensityUtil.dip2px(MemberQrcodeActivity.this, 30.0F);
										mQrcode.setLayoutParams(params);
										mQrcode.setScaleType(ImageView.ScaleType.FIT_XY);
	                            	}
	                            });
	                            // This is read after the image load has started, so a reply
	                            // without "paraTmp" still shows the image but throws into the
	                            // catch, leaving the old paraTmp in place and starting no poll.
	                            paraTmp = data.getString("paraTmp");
	                            // A fresh code counts as unbound, so the poll chain starts again
	                            // for it.
	                            hasUserId = false;
	                            getUserInfo();
	                        }else {
	                        	ToastUtil.showToast(MemberQrcodeActivity.this, obj.getString("Message"), ToastUtil.LENGTH_SHORT);
	                        }
	                    } catch (JSONException e) {
	                        e.printStackTrace();
	                    }
	                    break;
	                case WHAT_GET_USER_ID:
	                    try {
	                        JSONObject obj = new JSONObject(result);
	                        if (obj.getBoolean("IsSuccess")) {
	                            JSONObject data = obj.getJSONObject("Data");
	                            JSONObject content = data.getJSONObject("content");
	                            // Status "0" means no member has bound yet, so one more poll is
	                            // scheduled; any other status ends the chain.
	                            if (content.getString("status").equals("0")) {
	                                getUserInfo();
	                            }else {
	                                hasUserId = true;
	                                mHandler.removeCallbacksAndMessages(null);
	                                Bundle bundle = new Bundle();
	                                // MemberInfoActivity reads its member id from a "userId"
	                                // extra, and this key matches it.
	                                bundle.putString("userId", content.getString("userId"));
	                                bundle.putString("paraTmp", paraTmp);
	                                jumpActivityWithBundle(MemberInfoActivity.class, bundle);
	                            }
	                        }else {
	                        	// A failed poll reply shows the server message and schedules no
	                        	// further poll; a JSONException also ends the chain.
	                        	ToastUtil.showToast(MemberQrcodeActivity.this, obj.getString("Message"), ToastUtil.LENGTH_SHORT);
	                        }
	                    } catch (JSONException e) {
	                        e.printStackTrace();
	                    }
	                    break;
	                case WHAT_PARTER:
	                    Gson gson = new Gson();
	                    WeiXinInfo weixinInfo = gson.fromJson(result, WeiXinInfo.class);
	                    // If the reply has no share info, nothing is shown, and the dialog has
	                    // already been dismissed.
	                    if (weixinInfo == null || weixinInfo.getData() == null || weixinInfo.getData().getShareInfo() == null) {
	                        break;
	                    }
	                    String desc = weixinInfo.getData().getShareInfo().getDesc();
	                    String title = weixinInfo.getData().getShareInfo().getTitle();
	                    String image = weixinInfo.getData().getShareInfo().getImage();
	                    String link = weixinInfo.getData().getShareInfo().getLink();
	                    // "{0}" becomes the customer id and "{1}" the user id; for example
	                    // "s?c={0}&u={1}" with customer "c1" and user "u2" gives "s?c=c1&u=u2".
	                    String slink = link.replace("{0}", SessionApp.getInstance().getCustomerId()).replace("{1}", SessionApp.getInstance().getUserId_2());
	                	ShareUtil.showShare(getActivity(), title, desc, image, slink);
	                	break;
	                case WHAT_BOUNDS:
	                	Gson gsons = new Gson();
	                	WeiXinInfo weixinInfos = gsons.fromJson(result, WeiXinInfo.class);
	                	if (weixinInfos == null || weixinInfos.getData() == null || weixinInfos.getData().getShareInfo() == null) {
	                		break;
	                	}
	                	String descs = weixinInfos.getData().getShareInfo().getDesc();
	                	String titles = weixinInfos.getData().getShareInfo().getTitle();
	                	String images = weixinInfos.getData().getShareInfo().getImage();
	                	String links = weixinInfos.getData().getShareInfo().getLink();
	                	// In this link "{0}" is the customer id, "{2}" the user id and "{1}" the
	                	// event id. If no finished page has carried an eventId, "{1}" becomes an
	                	// empty string.
	                	String slinks = links.replace("{0}", SessionApp.getInstance().getCustomerId()).replace("{2}", SessionApp.getInstance().getUserId_2()).replace("{1}", eventID);
	                	ShareUtil.showShare(getActivity(), titles, descs, images, slinks);
	                break;
	            default:
	                break;
	            }
	        }
	    }
	    
	    @Override
	    protected void onPause() {
	        super.onPause();
	        // Stops a pending poll while the screen is not in the foreground; onResume restarts
	        // polling or fetches a new code.
	        mHandler.removeCallbacksAndMessages(null);
	    }
	    
	    @Override
	    public void onBackPressed() {
	        super.onBackPressed();
	        // The pending poll is cancelled even though super has already started closing the
	        // activity.
	        mHandler.removeCallbacksAndMessages(null);
	    }
    	
        @Override
        protected void onResume() {
            super.onResume();
            // Poll again only if a code was already fetched and no member is bound yet. Otherwise
            // fetch a new code. That code's reply clears hasUserId and starts polling again, so
            // returning after a bind polls the fresh code.
            if (!StringUtils.isEmpty(paraTmp) && !hasUserId) {
                getUserInfo();
            }else {
                Map<String, Object> specialMap = new HashMap<String, Object>();
                // JSON keys are case-sensitive, so "unitId" (empty) and "UnitId" (the session
                // unit) are sent as two separate entries.
                specialMap.put("unitId", "");
                specialMap.put("VipDCode", "2");
                specialMap.put("UnitId", SessionApp.unitId);
                String json = URLUtils.getJSONBodyString(specialMap);
                String url = URLUtils.createCSGetURLJSON(Configuration.getProperty("cashback_url"), "Product",
                        "getDimensionalCode", json);
                // Without a network, no code is requested and no dialog is shown; paraTmp and the
                // displayed image stay as they were.
                if (CommonUtils.isNetworkAvailable(this)) {
                	DialogUtils.showProgressDialog(this, getString(R.string.loadingTitle), false);
                	netBehavior.startGet4String(url, WHAT_GET_QRCODE);
                }
            }
        }
        
        private void getUserInfo() {
            // Polling is a chain: each call schedules exactly one request after 1000 ms, and only
            // a status-"0" reply schedules the next. The real interval is therefore 1 s plus the
            // request time.
            // Any poll already pending is dropped first, so only one chain is ever scheduled.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> specialMap = new HashMap<String, Object>();
                    specialMap.put("unitId", "");
                    // paraTmp is read when the runnable runs, not when it is scheduled, so a poll
                    // always uses the latest code. Here it is nested under "special", unlike the
                    // flat body of the code request.
                    specialMap.put("paraTmp", paraTmp);
                    Map<String, Object> parameters = new HashMap<String, Object>();
                    parameters.put("special", specialMap);
                    String json = URLUtils.getJSONBodyString(parameters);
                    String url = URLUtils.createCSGetURLJSON(Configuration.getProperty("cashback_url"), "Product",
                            "getDimensionalCodeByVipInfo", json);
                    // If the network is down when the poll fires, the chain ends quietly until the
                    // next onResume or new code.
                    if (CommonUtils.isNetworkAvailable(getActivity())) {
                        netBehavior.startGet4String(url, WHAT_GET_USER_ID);
                    }
                }
            }, 1000);
        }
	    
	    //按返回键操作
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	// Handles the back key the same way as the left header button, but only when the
	    	// WebView has history to go back to.
	    	if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
	    		// On the activity-list or partner root page the screen is closed even though
	    		// history exists, and the key still passes to super.
	    		if(urlStr.contains("activityListNew.html")||
	    				urlStr.contains("recruitPartners.html")) {
	    			terminate(null);
	    		}else {
	    			webview.goBack();
	    			// urlStr is updated only in onPageFinished, so it still names the page being
	    			// left; leaving a detail page restores the QR area and hides the share button.
	    			if(urlStr.contains("activityDetailNew.html")){
	    				rightIv.setVisibility(View.GONE);
	    				layout.setVisibility(View.VISIBLE);
	    			}
	    			// Consuming the key keeps the activity open after stepping back in the
	    			// WebView.
	    			return true;
	    		}
	    	}
	    	return super.onKeyDown(keyCode, event);
	    }
	    
	    /**
	     * The share button is visible only on the partner tab and on activity detail pages.
	     */
	    ImageView rightIv;
	    TextView member;
	    TextView partner; 
	    private LinearLayout qrcodeLinear;/**是否选择会员tab标签*/
	    private boolean memberTabSelected;
	    /**
	     * Set true when an activity detail page opens through MyWebViewClient and false on the
	     * partner tab; it decides which share request the right button sends.
	     */
	    private boolean isMember = false;//是否会员活动列表
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.jump:
					// Only paraTmp is passed, with no "userId", so MemberInfoActivity hides its
					// info panel.
					Bundle bundle = new Bundle();
					bundle.putString("paraTmp", paraTmp);
					jumpActivityWithBundle(MemberInfoActivity.class, bundle);
					break;
	            case R.id.image_left_button:
	            	if(webview.canGoBack()) {
	            		if(urlStr.contains("activityListNew.html")||
	            				urlStr.contains("recruitPartners.html")) {
	            			terminate(v);
	            		}else {
	            			webview.goBack();
	            			if(urlStr.contains("activityDetailNew.html")){
	            				rightIv.setVisibility(View.GONE);
	            				layout.setVisibility(View.VISIBLE);
	            			}
	            		}
	            	}else {
	            		terminate(v);
	            	}
	            	break;
	            case R.id.image_right_button:
					// Detail pages use the WHAT_BOUNDS reply path, which also fills in eventID;
					// otherwise WHAT_PARTER is used. The dialog appears only when startGet4String
					// reports that the request started.
					if(isMember) {
			    		String l=URLUtils.weixinUrlJSON(6);
			        	if(netBehavior.startGet4String(l, WHAT_BOUNDS)){
				            DialogUtils.showProgressDialog(this, "正在加载...");
			        	}
					}else {
			    		String l=URLUtils.weixinUrlJSON(8);
			        	if(netBehavior.startGet4String(l, WHAT_PARTER)){
				            DialogUtils.showProgressDialog(this, "正在加载...");
			        	}
					}
	            	break;
	            case R.id.member:
	            	this.memberTabSelected = true;
	            	resetBtn(member);
	            	layout.setVisibility(View.VISIBLE);
	            	rightIv.setVisibility(View.GONE);
	        		// The list URL is root_url plus the page path, with the session customer id,
	        		// the user id and APP_TYPE appended as they are, without URL encoding.
	        		StringBuilder str2=new StringBuilder();
	        		str2.append(Configuration.getProperty("root_url"));
	        		str2.append("/HtmlApps/html/common/activity/activityListNew.html?eventType=eventType");
	        		str2.append("&customerId="+SessionApp.getInstance().getCustomerId());
	        		str2.append("&userId="+SessionApp.getInstance().getUserId_2());
	        		str2.append("&APP_TYPE=SUBSCIBE");
	        		String markUrl=str2.toString();
	        		webview.loadUrl(markUrl);
	            	break;
	            case R.id.partner:
	            	this.memberTabSelected = false;
	        		isMember=false;
	        		resetBtn(partner);
	            	layout.setVisibility(View.GONE);
	            	rightIv.setVisibility(View.VISIBLE);
	        		// The partner page comes from shop_url and carries only the customer id; the
	        		// QR area is hidden and the share button shown.
	        		String purl=Configuration.getProperty("shop_url") + "/HtmlApps/html/public/allsales/recruitPartners.html?customerId="+SessionApp.getInstance().getCustomerId();
	        		webview.loadUrl(purl);
	            	break;
			}
		}

	    private void setWebviewClient() {
			webview.setVerticalScrollBarEnabled(false); //垂直不显示
			webview.setHorizontalScrollBarEnabled(false); //水平不显示
			// With no cache, every page is loaded from the network, and the hosted HTML pages get
			// JavaScript and DOM storage.
			webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setDomStorageEnabled(true);
			webview.requestFocus();
			webview.getSettings().setUseWideViewPort(true);//将图片调整到适合手机屏幕
			webview.getSettings().setLoadWithOverviewMode(true);//缩放至屏幕大小
			webview.getSettings().setSupportZoom(false);
			webview.getSettings().setBuiltInZoomControls(false);
			// Installing this client keeps link navigation inside the WebView and keeps urlStr and
			// eventID updated.
			webview.setWebViewClient(new MyWebViewClient());
		}
	    
	    /**
	     * 设置按钮状态
	     */
	    private void resetBtn(TextView tv) {
	    	// Both tabs are first reset to black on mark_selector and then only tv is highlighted,
	    	// so exactly one tab appears selected whichever is passed.
	    	this.member.setTextColor(getResources().getColor(com.melsanor.lib.ui.R.color.black));
			this.member.setBackgroundResource(R.drawable.mark_selector);
			this.partner.setTextColor(getResources().getColor(com.melsanor.lib.ui.R.color.black));
			this.partner.setBackgroundResource(R.drawable.mark_selector);
			tv.setTextColor(getResources().getColor(com.melsanor.lib.ui.R.color.white));
			tv.setBackgroundResource(R.drawable.mark_no_secletor);
		}
	    
        /**
         * 页面点击事件
         */
        private class MyWebViewClient extends WebViewClient {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only link navigations reach this method, not the loadUrl calls from the tabs.
                // Opening a detail page shows the share button, hides the QR area and marks the
                // page as a member activity.
                if(url.contains("activityDetailNew.html")){
                    rightIv.setVisibility(View.VISIBLE);
                    layout.setVisibility(View.GONE);
                    isMember = true;
                }
                // Loading the URL here and returning true keeps the navigation inside this
                // WebView.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    // If decoding throws, urlStr keeps the previous page's value, and the eventId
                    // check below reads that value.
                    urlStr=URLDecoder.decode(url,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if(urlStr.contains("eventId")){
                    // Takes the text after "eventId=" up to the next '&'. For
                    // "x.html?customerId=a&eventId=42&t=1" this gives "42", wherever eventId
                    // appears among the query parameters. Without a value eventID is kept.
                    String[] url2= urlStr.split("eventId=");
                    if (url2.length > 1) {
                        eventID=url2[1].split("&")[0];
                    }
                }
            }

        }	
}
