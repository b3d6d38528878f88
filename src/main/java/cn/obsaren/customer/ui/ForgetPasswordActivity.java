/*
 * Shows the password-reset web page inside a WebView that is created in code and added to the
 * comon_webview_ll_webview container. The header's left button closes the screen, the right button
 * is hidden, and the title is resetPSWDTitle. A loading overlay follows page progress, and links
 * open in the same WebView. A null or empty URL from URLUtils.getForgetPassword shows a dialog
 * whose button finishes the activity. The intent extras "is_close_type" and "SupportJS" are read
 * into isCloseType and the static supportJS.
 */
package cn.obsaren.customer.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.fosun.utils.URLUtils;
import cn.obsaren.zanduoduo.R;

import com.melsanor.lib.ui.BaseActivity;

public class ForgetPasswordActivity extends BaseActivity implements
		OnClickListener{
	
	private LinearLayout mWebViewLayout;
	private RelativeLayout mIncludeLayLeft;
	private RelativeLayout mIncludeLayRight;
	private TextView mIncludeTvTitle;
	private WebView webView;
	private LinearLayout loadingLayout;
	private TextView mtvTitle;
	private Bitmap bitmap;
	/**
	 * Set in initData from the IS_CLOSE_TYPE extra, false when the extra is absent.
	 */
	private boolean isCloseType = false;
	
    public static final String IS_CLOSE_TYPE = "is_close_type";
	public static final String IS_NEED_GO_BACK = "isNeedGoBack";
	
	/**
	 * Static, so it is shared by every instance; the most recent afterViewInit call decides its
	 * value.
	 */
	public static boolean supportJS = false;
	public static String SUPPORTJS_PRAM = "SupportJS";
	
	private int INTENT_REQUEST_CODE_CLIP_PICTURE;

	@Override
	protected void initWhat() {
		
	}
	@Override
	protected int getLayoutId() {
		return R.layout.search_webview;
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
		isCloseType = this.getIntent().getBooleanExtra(IS_CLOSE_TYPE,false);
	}

	// 处理头部显示
	private void initTitleView() {
		mIncludeLayLeft = (RelativeLayout) findViewById(R.id.activity_header_rl_left);
		mIncludeLayLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					// Tapping the left header area closes the activity that getActivity() returns.
					getActivity().finish();
			}
		});
		
		// 头部右上角按钮
		mIncludeLayRight = (RelativeLayout) findViewById(R.id.activity_header_rl_right);
		mIncludeLayRight.setVisibility(View.GONE);
		
		mIncludeTvTitle = (TextView) findViewById(R.id.activity_header_tv_center);
		mIncludeTvTitle.setText(R.string.resetPSWDTitle);
	}
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initView() {
		initTitleView();
		loadingLayout = (LinearLayout)findViewById(R.id.view_loading_layout);
		loadingLayout.setVisibility(View.VISIBLE);
		mWebViewLayout = (LinearLayout) findViewById(R.id.comon_webview_ll_webview);
		// The WebView is built in code and added to the container with MATCH_PARENT on both axes
		// below.
		webView = new WebView(this);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setSupportZoom(true);
		webView.setWebChromeClient(new WebChromeClient() {
			
		 	 @Override
	    	public void onProgressChanged(WebView view, int newProgress) {
		 		 // Only 100 hides the overlay. Any lower value shows it again, so each new page or
		 		 // redirect brings the overlay back.
		 		 if(newProgress==100){
		 			loadingLayout.setVisibility(View.GONE);
	             }else{
	            	 loadingLayout.setVisibility(View.VISIBLE);
	             };
		 	}
					
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads the link in this same WebView; returning false also lets the WebView
				// handle the URL itself.
				view.loadUrl(url);
				return false;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// JavaScript is turned on again after every finished page, on top of the setting
				// made in initView.
				view.getSettings().setJavaScriptEnabled(true);
				super.onPageFinished(view, url);
				if (url.indexOf("#") != -1) {
					
				}
			}
		});

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mWebViewLayout.addView(webView, param);
		// 加载url
		String url = URLUtils.getForgetPassword();
		Log.i("Web_URL", url);
		// The dialog uses literal strings, not string resources, and its positive button finishes
		// the activity, so the user never stays on an empty page.
		if (url != null && !"".equals(url)) {
			webView.loadUrl(url);
		} else {
			new AlertDialog.Builder(ForgetPasswordActivity.this)
					.setTitle("noteTitle")
					.setMessage("error")
					.setPositiveButton("sureTitle",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									ForgetPasswordActivity.this.finish();
								}
							}).show();
		}
		
	}
	@Override
	protected void afterViewInit() {
		// Overwritten on every call with the SupportJS extra, false when the extra is absent.
		supportJS = getIntent().getBooleanExtra(SUPPORTJS_PRAM, false);
	}
	@Override
	public void onClick(View v) {
		// Only a default branch exists, so clicks routed here do nothing.
		switch (v.getId()) {
		default:
			break;
		}
	}
	@Override
	public void handleAction(Message msg) {
	}
	
}
