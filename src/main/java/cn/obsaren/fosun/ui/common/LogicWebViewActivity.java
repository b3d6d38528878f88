/*
 * Shows a page in an in-app WebView after mapping the given address to a locally cached HTML file,
 * which is downloaded and unzipped first if it is absent. initData reads the address and title
 * from the intent, and initView builds the header and the WebView. afterViewInit runs getLocalUrl
 * and then loadWeb, which either loads the local file or shows an error dialog that closes the
 * screen. Links open inside the same WebView, and full-screen media swaps the WebView out of its
 * parent and back again. handleAction parses replies tagged WHAT_SUBMIT_READ_INFO and only logs
 * them.
 */
package cn.obsaren.fosun.ui.common;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.customer.entity.CWFResponse;
import cn.obsaren.fosun.utils.GsonUtils;
import cn.obsaren.fosun.utils.HtmlCacheUtils;
import cn.obsaren.fosun.utils.MyFtpClient;
import cn.obsaren.fosun.utils.ZipUtils;
import cn.obsaren.zanduoduo.R;

import com.melsanor.lib.ui.BaseActivity;
import com.melsanor.lib.util.DataConversion;

import java.io.File;

import org.apache.commons.lang.StringUtils;

@SuppressLint("SetJavaScriptEnabled")
public class LogicWebViewActivity extends BaseActivity implements
		View.OnClickListener {
	public static final String INTENT_URL = "URL";// 传入参数
	public static final String INTENT_TITLE = "TITLE";
	/**
	 * Message tag taken from baseBehavior.nextWhat() in initWhat. It is static, so the value set
	 * by the most recently created screen is the one compared in handleAction.
	 */
	public static int WHAT_SUBMIT_READ_INFO;
	private RelativeLayout mIncludeLayLeft;
	private RelativeLayout mIncludeLayRight;
	private TextView mIncludeTvTitle;

	private WebView webView;
	private LinearLayout mWebViewLayout;
	private LinearLayout mLayBottom;
	private String infoUrl;
	private String title;

	// 监听屏幕旋转角度的变化
	MyOrientationDetector orien;

	@Override
	protected void initWhat() {
		// The orientation detector is built here, and onResume calls enable on it, so this must
		// run before the screen resumes.
		WHAT_SUBMIT_READ_INFO = baseBehavior.nextWhat();
		orien = new MyOrientationDetector(this);

	}

	protected void onResume() {
		super.onResume();

		// 开启屏幕方向监听
		orien.enable();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 关闭屏幕方向检测
		orien.disable();
	}

	public class MyOrientationDetector extends OrientationEventListener {
		public MyOrientationDetector(Context context) {
			super(context);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			// Only logs the angle; a rotation changes nothing on screen.
			Log.i("MyOrientationDetector ", "onOrientationChanged:"
					+ orientation);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_infowebview;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
	};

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
		// Either extra may be absent and leave null. A null address ends in loadWeb's error
		// dialog, because getLocalUrl returns null for it.
		infoUrl = getIntent().getStringExtra(INTENT_URL);

		title = getIntent().getStringExtra(INTENT_TITLE);

	}

	/**
	 * Uses the title read in initData. Tapping the left header area closes the screen; the right
	 * area is made INVISIBLE, so it still takes up its space.
	 */
	private void initTitleView() {
		mIncludeLayLeft = (RelativeLayout) findViewById(R.id.activity_header_rl_left);
		mIncludeLayLeft.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				getActivity().finish();
			}

		});
		mIncludeLayRight = (RelativeLayout) findViewById(R.id.activity_header_rl_right);
		mIncludeLayRight.setVisibility(View.INVISIBLE);

		mIncludeTvTitle = (TextView) findViewById(R.id.activity_header_tv_center);
		mIncludeTvTitle.setText(title);

	}

	@Override
	protected void initView() {
		initTitleView();
		mLayBottom = (LinearLayout) findViewById(R.id.activity_infowebview_ll_bottom);
		mLayBottom.setVisibility(View.GONE);
		mWebViewLayout = (LinearLayout) findViewById(R.id.activity_infowebview_ll_webview);
		// The WebView is created in code and added to the layout holder, which lets the
		// full-screen handlers below move it out of that parent and back in.
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true); // 可用JS
		webView.getSettings().setSupportZoom(true); // 设置可以支持缩放
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		mWebViewLayout.addView(webView, param);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation inside this WebView
				// instead of passing the address to another app.
				view.loadUrl(url);// 点击网页中链接,继续在WebView中打开
				Log.e("WebViewClient", "url:  " + url);
				return true;
			}

			// 开始载入页面时调用
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			// 当页面载入完毕时调用
			@Override
			public void onPageFinished(WebView view, String url) {
				view.getSettings().setJavaScriptEnabled(true); // 可用JS
				super.onPageFinished(view, url);
				// submitRead runs after each page load, including pages reached through links.
				submitRead();
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {

			private View myView = null;
			private CustomViewCallback myCallback = null;

			@Override
			public void onProgressChanged(WebView view, int newProgress) {

			}

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {

				Log.e("Media", "onShowCustomView ............ ");
				// If a custom view is already showing, this call only tells it to hide and
				// returns; the new view is not displayed.
				if (myCallback != null) {
					myCallback.onCustomViewHidden();
					myCallback = null;
					Log.e("Media", "myCallback.onCustomViewHidden()...");
					return;
				}

				ViewGroup parent;
				long tid = Thread.currentThread().getId();
				parent = (ViewGroup) webView.getParent();
				String Ex = parent.getClass().getName();
				Log.v("WidgetChromeClient", "mira debug Ex: " + Ex);
				// The WebView is taken out and the full-screen view is put into the same parent.
				// Both the view and the callback are remembered so onHideCustomView can reverse
				// the swap.
				parent.removeView(webView);
				parent.addView(view);
				myView = view;
				myCallback = callback;

			}

			@Override
			public void onHideCustomView() {

				long tid = Thread.currentThread().getId();
				Log.v("Media", "onmira debug in hideCustom Ex: " + tid);
				// Acts only while a custom view is showing: the callback is told first, then the
				// WebView goes back into the parent that held the custom view.
				if (myView != null) {
					if (myCallback != null) {
						myCallback.onCustomViewHidden();
						myCallback = null;
					}

					ViewGroup parent = (ViewGroup) myView.getParent();
					parent.removeView(myView);
					parent.addView(webView);
					myView = null;
				}
			}

		});

	}

	@Override
	protected void afterViewInit() {
		// A page not cached yet is fetched and unpacked off the UI thread, one download at a
		// time; the screen then loads it or says it failed, unless it has closed.
		fetchThenShow(new Runnable() {
			public void run() {
				infoUrl = getLocalUrl(infoUrl);
			}
		}, new Runnable() {
			public void run() {
				loadWeb();
			}
		});
	}

	private void loadWeb() {
		// A null or empty address, including a failed cache fetch, shows a dialog whose confirm
		// button closes the screen.
		if (infoUrl == null || "".equals(infoUrl)) {
			new AlertDialog.Builder(LogicWebViewActivity.this)
					.setTitle(R.string.noteTitle)
					.setMessage(getString(R.string.website_error))
					.setPositiveButton(R.string.sureTitle,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
								}
							}).show();

		} else {
			webView.loadUrl(infoUrl);
		}
	}

	@Override
	public void handleAction(Message msg) {
		int what = msg.what;
		// The reply is expected as a JSON string. A parse error or a null result is caught and
		// only printed, so nothing else reacts to it.
		if (what == WHAT_SUBMIT_READ_INFO) {
			String result = (String) msg.obj;
			CWFResponse jsonData = null;
			try {
				jsonData = GsonUtils.convertBeanFromJson(result,
						CWFResponse.class);

				Log.i("code", jsonData.code);
				Log.i("data", jsonData.description);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onClick(View v) {

	}

	public void submitRead() {

	}

	// 本地没有缓存的页面时，从FTP下载压缩包并解压到SD卡
	@SuppressLint("NewApi")
	private String getLocalUrl(String url) {
		if (url == null) {
			return null;
		}
		String fileSdPath = Environment.getExternalStorageDirectory().getPath()
				+ "/" + "CustomerService/";
		// The file name is the text after the last backslash, and its part before the first dot
		// names the cached HTML file: page.zip maps to html/page.html under the CustomerService
		// folder on external storage.
		String fileName = StringUtils.substringAfterLast(url, "\\");
		String localUrl = "file:////" + fileSdPath + "html/"
				+ StringUtils.substringBefore(fileName, ".") + ".html";
		File file = new File(fileSdPath + "html/"
				+ StringUtils.substringBefore(fileName, ".") + ".html");
		if (!file.exists()) {
			// Above API 9 the thread policy is relaxed to permit everything, so the network and
			// disk work below does not trip StrictMode on this thread.
			if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}

			String host = StringUtils.substringBetween(url, "ftp://", ":");
			String stbstr = StringUtils.substringAfterLast(url, ":");
			stbstr = stbstr.replaceAll("\\\\", "/");
			int port = DataConversion.parseInt(
					StringUtils.substringBefore(stbstr, "/"), 80);
			String module = StringUtils.substring(stbstr, ("" + port).length(),
					StringUtils.lastIndexOf(stbstr, "/"));
			MyFtpClient ftpclient = new MyFtpClient(host, port, "anonymous",
					"guest@mail.example", true);
			try {

				boolean isConect = ftpclient.connect();
				infoUrl = HtmlCacheUtils.getHtmlFile(url);
				if (isConect) {
					ftpclient.retrieveFile(module, fileSdPath, fileName);
				}
				// The archive is unpacked into the html folder only if it exists on storage. A
				// failed connect skips the download, but an archive left by an earlier run is
				// still unpacked.
				if (new File(fileSdPath + fileName).exists()) {
					ZipUtils.upZipFile(fileSdPath + fileName, fileSdPath
							+ "html");
				}
			} catch (Exception e) {
				// Download and unzip errors are only logged; the final existence check decides the
				// result.
				Log.e("unzip", "download or unzip failed", e);
			}
		}
		// Returns the file URL only if the HTML file now exists, otherwise null, which loadWeb
		// turns into the error dialog.
		return file.exists() ? localUrl : null;
	}

}
