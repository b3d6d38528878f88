/*
 * Hosts the mobile-office web page behind a login to the OA server. After the views are built,
 * getOAMsg sends a login GET request with the userId and pswd stored in "oa_user_info".
 * handleAction reads "sessionkey" from the JSON reply and loads the OA home page with that key
 * into a WebView created in code. If the key is missing, it shows the server's "error" text
 * instead. The home button repeats the login, and the back key asks before calling
 * SessionApp.killStage and finishing.
 */
package cn.obsaren.fosun.ui.tabhome;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.fosun.utils.URLUtils;
import cn.obsaren.zanduoduo.R;

import com.melsanor.lib.ui.BaseActivity;
import com.melsanor.lib.util.JsonHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * @Description: 手机办公跳转界面
 */
@SuppressLint({ "DefaultLocale", "NewApi" })
public class TabOALogicActivity extends BaseActivity implements View.OnClickListener {

	private static int WHAT_LOGIN_GET_USER_INFO;
	public static final String INTENT_WEB_URL = "webUrl";
	public static final String INTENT_WEB_TITLE = "webTitle";
	//传递给目标网页的js参数名称
	public static String SUPPORTJS_PRAM = "SupportJS";
	private String webUrl;
	private WebView webView;
	private LinearLayout loadingLayout;
	private LinearLayout mWebViewLayout;

	//标题栏
	private RelativeLayout mIncludeLayLeft;
	private RelativeLayout mIncludeLayRight;
	private TextView mIncludeTvTitle;

	private String webTitle;
	private String sessionKey;

	@Override
	protected void initWhat() {
		WHAT_LOGIN_GET_USER_INFO = baseBehavior.nextWhat();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_webview;
	}

	@Override
	protected int getTitleType() {
		return 2;
	}

	@Override
	protected int getTitleLayout() {
		return 0;
	}

	@Override
	protected void initData() {
		// Reads the extras under the same keys as INTENT_WEB_URL and INTENT_WEB_TITLE. A
		// successful login overwrites webUrl with the session URL.
		webUrl = getIntent().getStringExtra("webUrl");
		webTitle = getIntent().getStringExtra("webTitle");
	}

	private void initTitleView(){
		mIncludeLayLeft = (RelativeLayout) findViewById(R.id.activity_header_rl_left);
		mIncludeLayLeft.setVisibility(View.GONE);

		ImageView rightView = (ImageView) findViewById(R.id.image_right_button1);
		rightView.setImageResource(R.drawable.home);
		rightView.setOnClickListener(this);

		mIncludeTvTitle = (TextView) findViewById(R.id.activity_header_tv_center);
		mIncludeTvTitle.setText("办公");
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initView() {
		initTitleView();
		loadingLayout = (LinearLayout) findViewById(R.id.view_loading_layout);
		loadingLayout.setVisibility(View.VISIBLE);
		mWebViewLayout = (LinearLayout) findViewById(R.id.activity_webview_ll_webview);
		// The WebView is built here rather than inflated, then added to the container at full
		// size. The loading layout stays visible until the page reports 100 percent progress.
		webView = new WebView(this);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webView.getSettings().setSupportZoom(true);// 可以缩放
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					loadingLayout.setVisibility(View.GONE);
				} else {
					loadingLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			// 链接在当前WebView中打开
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				Log.e("WebViewClient", "url:  " + url);
				return true;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				view.getSettings().setJavaScriptEnabled(true);
				super.onPageFinished(view, url);
			}
		});
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mWebViewLayout.addView(webView, param);
	}

	@Override
	protected void afterViewInit() {
		getOAMsg();
	}

	@Override
	public void handleAction(Message msg) {

		int what = msg.what;
		if(what == WHAT_LOGIN_GET_USER_INFO) { // 登录OA，获取sessionkey
			String result = (String)msg.obj;
			try {
				JsonHelper<HashMap> jsonHelper = new JsonHelper<HashMap>();
				HashMap map = jsonHelper.fromJsonByClass(result, HashMap.class);
				if (map != null) {
					// A non-empty sessionkey builds the page address from the OA base URL,
					// "/home.do?sessionkey=" and the key, for example base +
					// "/home.do?sessionkey=abc".
					sessionKey = (String) map.get("sessionkey");
					if (sessionKey != null && sessionKey.length() > 0) {
						StringBuffer urlSB = new StringBuffer(URLUtils.getOaUrl(this) + "/home.do?sessionkey=");
						urlSB.append(sessionKey);
						webUrl = urlSB.toString();
						if(webUrl != null && !"".equals(webUrl)) {
							webView.loadUrl(webUrl);
						}else {
							new AlertDialog.Builder(this)
									.setTitle("提示")
									.setMessage("加载失败")
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											finish();
										}
									})
									.show();
						}
					} else {
						String errorDesc = (String) map.get("error");
						new AlertDialog.Builder(this)
								.setTitle(R.string.noteTitle)
								.setMessage(errorDesc)
								.setPositiveButton(R.string.replay, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
									}
								})
								.show();
					}
				}


			}catch(Exception e) {
				e.printStackTrace();
			}
			// Runs after both success and failure, including a parse exception, so the loading
			// overlay never stays up on a failed login. INVISIBLE keeps its space in the layout.
			loadingLayout.setVisibility(View.INVISIBLE);
			loadingLayout.setFocusable(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.image_right_button1:
				// 重新登录并回到首页
				getOAMsg();
				break;
			default:
				break;
		}
	}

	private void getOAMsg(){
		SharedPreferences sp = getSharedPreferences("oa_user_info", MODE_PRIVATE);
		String loginName = sp.getString("userId", "");
		String password = sp.getString("pswd", "");
		// Both credentials pass through encodeParam, so characters such as '&' or spaces cannot
		// split or corrupt the query string. Missing preferences default to empty strings.
		StringBuffer urlSB = new StringBuffer(URLUtils.getOaUrl(TabOALogicActivity.this) + "/client.do?method=login&clienttype=Webclient");
		urlSB.append("&loginid=");
		urlSB.append(encodeParam(loginName));
		urlSB.append("&password=");
		urlSB.append(encodeParam(password));
		netBehavior.startGet4String(urlSB.toString(), WHAT_LOGIN_GET_USER_INFO);

	}

	// 对URL参数值编码
	private static String encodeParam(String value) {
		try {
			// Encodes in form style with UTF-8: "a b&c" becomes "a+b%26c". If the encoding were
			// unsupported, the raw value is returned unchanged.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key only opens a confirm dialog. Confirming calls SessionApp.killStage and then
		// finishes this activity, while cancelling does nothing.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.noteTitle)
					.setMessage(getString(R.string.SureQuit))
					.setPositiveButton(R.string.sureTitle, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							SessionApp.killStage();
							finish();
						}
					})
					.setNegativeButton(R.string.cancelTitle, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.show();
		}
		// Returns false for every key, including back, and super.onKeyDown is never called.
		return false;
	}
}
