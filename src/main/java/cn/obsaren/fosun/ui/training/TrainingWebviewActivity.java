package cn.obsaren.fosun.ui.training;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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
import java.io.IOException;

import org.apache.commons.lang.StringUtils;

/**
 * 培训资料内容展示
 *
 */
public class TrainingWebviewActivity extends BaseActivity implements OnClickListener {


	/**
	 * Static, and set again by initWhat from baseBehavior.nextWhat() each time an instance is
	 * created, so handleAction always compares against the value from the newest instance.
	 */
	public static int WHAT_SUBMIT_READ_INFO;
	public static final String INTENT_URL="URL";
	public static final String INTENT_TITLE="TITLE";
	private String infoUrl;
	private WebView webView;

	private LinearLayout mWebViewLayout;
	private LinearLayout mLayBottom;

	private RelativeLayout mIncludeLayLeft;
	private RelativeLayout mIncludeLayRight;
	private TextView mIncludeTvTitle;
	private String title;
	@Override
	protected void initWhat() {
		WHAT_SUBMIT_READ_INFO = baseBehavior.nextWhat();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_infowebview;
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
		// Either extra may be absent and read as null; a null URL ends in the error dialog from
		// loadWeb.
		infoUrl=getIntent().getStringExtra(INTENT_URL);
		title=getIntent().getStringExtra(INTENT_TITLE);
	}

	private void initTitleView() {
		mIncludeLayLeft = (RelativeLayout) findViewById(R.id.activity_header_rl_left );
		mIncludeLayLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		mIncludeLayRight = (RelativeLayout) findViewById(R.id.activity_header_rl_right);
		// INVISIBLE keeps the right slot's space in the header, so the centred title does not
		// shift.
		mIncludeLayRight.setVisibility(View.INVISIBLE);

		mIncludeTvTitle=(TextView) findViewById(R.id.activity_header_tv_center);
		mIncludeTvTitle.setText(title);
	}


	@Override
	protected void initView() {
		initTitleView();
		mLayBottom = (LinearLayout) findViewById(R.id.activity_infowebview_ll_bottom);
		mLayBottom.setVisibility(View.GONE);

		mWebViewLayout = (LinearLayout) findViewById(R.id.activity_infowebview_ll_webview);
		// The WebView is created in code and added to the container with MATCH_PARENT on both
		// sides, so it fills the area held by mWebViewLayout.
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);//设置支持javascript脚本
		webView.getSettings().setBuiltInZoomControls(true);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		mWebViewLayout.addView(webView,param);
	}


	@Override
	protected void afterViewInit() {
		// A page not cached yet is fetched and unpacked off the UI thread, one download at a
		// time; the screen then loads it or says it failed, unless it has closed.
		fetchThenShow(new Runnable() {
			public void run() {
				// Replaces the remote URL with the local file URL, or with null when the file
				// could not be obtained.
				infoUrl=getLocalUrl(infoUrl);
			}
		}, new Runnable() {
			public void run() {
				loadWeb();
			}
		});
	}
	private void loadWeb() {
		// Covers a missing extra as well as every null return from getLocalUrl; the dialog's only
		// button finishes the activity.
		if(infoUrl!=null&&!"".equals(infoUrl)){
			webView.loadUrl(infoUrl);
		}else{
			new AlertDialog.Builder(this).setTitle(R.string.noteTitle).setMessage(getString(R.string.website_error))
			.setPositiveButton(R.string.sureTitle,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							finish();					
						}
					}).show();
		}
		
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading each clicked link in this same view and returning true keeps navigation
				// inside the screen.
				view.loadUrl(url) ;
				Log.e("WebViewClient", "url:  " + url) ;
				return true ;
			}
			@Override  
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}  
			@Override  
			public void onPageFinished(WebView view, String url) {  
				view.getSettings().setJavaScriptEnabled(true);
				super.onPageFinished(view, url);
				// Runs once per finished page, so following a link inside the document triggers
				// submitRead again.
				submitRead();
			}
		});
	}

	@Override
	public void handleAction(Message msg) {
		int what = msg.what;
		if (what == WHAT_SUBMIT_READ_INFO) {
			String result = (String)msg.obj;
			// The payload is a JSON string; a null or malformed result, or any other exception
			// here, is printed and nothing is shown to the user.
			try {
				CWFResponse jsonData = GsonUtils.convertBeanFromJson(result,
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

	public void submitRead(){
		
	}

	/**
	 * 获取本地url
	 * @param url
	 * @return
	 */
	@SuppressLint("NewApi")
	private String getLocalUrl(String url) {
		String fileSdPath = Environment.getExternalStorageDirectory().getPath() + "/CustomerService/";
		String fileName = StringUtils.substringAfterLast(url, "\\");
		String localUrl = "file:////" + fileSdPath + "html/"
		                  + StringUtils.substringBefore(fileName, ".") + ".html";
		File file = new File(fileSdPath + "html/" + StringUtils.substringBefore(fileName, ".") + ".html");
		File baseDir = new File(fileSdPath);
		// Canonical paths stop a name containing ".." from pointing outside the storage folder;
		// such a name yields null.
		if (!isInsideFolder(baseDir, file)) {
			return null;
		}
		if (!file.exists()) {
			if (!isInsideFolder(baseDir, new File(fileSdPath + fileName))) {
				return localUrl;
			}
			// Permits network and disk access on the calling thread, so the FTP work below is not
			// rejected by StrictMode.
			if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}
			// Same example: host is "h", stbstr is "21/docs/a.zip", port is parsed from "21", and
			// module is the text from index 2 up to the last slash, "/docs".
			String host = StringUtils.substringBetween(url, "ftp://", ":");
			String stbstr = StringUtils.substringAfterLast(url, ":").replaceAll("\\\\", "/");
			int port = DataConversion.parseInt(StringUtils.substringBefore(stbstr, "/"), 80);
			String module = StringUtils.substring(stbstr, (port + "").length(), StringUtils.lastIndexOf(stbstr, "/"));
			MyFtpClient ftpclient = new MyFtpClient(host, port, "anonymous", "user@mail.example", true);
			try {
				boolean isConect = ftpclient.connect();
				infoUrl = HtmlCacheUtils.getHtmlFile(url);
				// The download is attempted only on a successful connect. An archive left by an
				// earlier run is still unpacked.
				if (isConect) {
					ftpclient.retrieveFile(module, fileSdPath, fileName);
				}
				File zipFile = new File(fileSdPath + fileName);
				if (zipFile.exists()) {
					ZipUtils.upZipFile(fileSdPath + fileName, fileSdPath + "/html");
				}
			} catch (Exception e) {
				// Any failure to connect, download or unzip yields null, which leads to the error
				// dialog.
				Log.e("TrainingWebviewActivity", "html download or unzip error", e);
				return null;
			}
			// If the archive did not contain the expected HTML name, the page is treated as
			// unavailable.
			if (!file.exists()) {
				return null;
			}
		}
		return localUrl;
	}

	private static boolean isInsideFolder(File base, File file) {
		try {
			// Appending the separator means a sibling such as CustomerServiceX does not count as
			// inside CustomerService. The base folder itself does not count either.
			String basePath = base.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside, so the caller refuses it.
			return false;
		}
	}
}
