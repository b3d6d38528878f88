/*
 * Shows a marketing page from local HTML that is unpacked from a zip, fetched over FTP when the
 * page is not already on external storage. initView builds the header, the loading overlay and a
 * WebView that is not yet attached. showWebView configures the WebView, attaches it, and then
 * either warns about an empty webUrl or resolves a local file URL through getWebViewUrl and loads
 * it. getWebViewUrl takes the file name from the URL text after the last backslash. It checks that
 * the zip and the page both stay inside the storage folder, and downloads and unzips only when the
 * page file is missing.
 */
package cn.obsaren.fosun.ui.marketing;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.fosun.utils.MyFtpClient;
import cn.obsaren.fosun.utils.ZipUtils;
import cn.obsaren.zanduoduo.R;

import com.melsanor.lib.util.DataConversion;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang.StringUtils;

public class TabMarketingWebViewActivity extends TabMarketingBaseActivity implements View.OnClickListener, View.OnLongClickListener  {

	public static final String IS_CLOSE_TYPE = "is_close_type";
	
	private WebView webView;
	private RelativeLayout mIncludeLayRight;
	private RelativeLayout mIncludeLayLeft;
	private TextView mIncludeTvTitle;

	String url;
	public static final String INTENT_WEB_TITLE = "webTitle";
	public static final String INTENT_WEB_URL = "webUrl";
	public static final String IS_NEED_GO_BACK = "isNeedGoBack";
	public static String SUPPORTJS_PRAM = "SupportJS";

	protected String webUrl;
	/**
	 * Fixed header text shown by initTitleView.
	 */
	private String webTitle = "不打扰营销";
	public static boolean supportJS;

	/**
	 * Left empty, so this screen takes no request id of its own.
	 */
	@Override
	protected void initWhat() {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_webview;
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
	 * Sets up the header like the base class does, but uses webTitle as the title.
	 */
	private void initTitleView() {
        mIncludeLayLeft = (RelativeLayout) findViewById(R.id.activity_header_rl_left);
        mIncludeLayLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mIncludeLayRight = (RelativeLayout) findViewById(R.id.activity_header_rl_right);
        mIncludeLayRight.setVisibility(View.GONE);
        mIncludeTvTitle = (TextView) findViewById(R.id.activity_header_tv_center);
        mIncludeTvTitle.setText(webTitle);
	}

    private LinearLayout loadingLayout;

    @SuppressLint("SetJavaScriptEnabled") // 加上这句话可以忽略将JavaScript enable的警告
    @Override
    protected void initView() {

        // The base initView is not called, so no list view is looked up for this screen.
        initTitleView();
        loadingLayout = (LinearLayout) findViewById(R.id.view_loading_layout);
		loadingLayout.setVisibility(View.VISIBLE);
        mWebViewLayout = (LinearLayout) findViewById(R.id.activity_webview_ll_webview);
        // The WebView is created in code and is added to mWebViewLayout only in showWebView.
        webView = new WebView(this);
        webView.setOnLongClickListener(this);
    }

	protected void showWebView() {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);// 设置webview可执行javascript代码
		webSettings.setDefaultTextEncodingName("utf-8");// 设置默认编码格式
		webView.getSettings().setSupportZoom(true);
		webView.setWebChromeClient(new WebChromeClient() { // 加载进度
					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						// The overlay hides only at 100 percent and shows again for any later
						// progress, such as a new navigation.
						if (newProgress == 100) {
							loadingLayout.setVisibility(View.GONE);
						} else {
							loadingLayout.setVisibility(View.VISIBLE);
						}
					}

				});
		// Only from Android 4.2 on, where the page reaches just the annotated method.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.addJavascriptInterface(new Object() {
				@JavascriptInterface
				public void webandroid(String msg) {
				}
			}, "webandroid"); // js交互接口
		}
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A tel: link goes to the dialer helper with the prefix removed, e.g. tel:123
                // gives 123. Every other URL loads in this same WebView, and returning true keeps
                // the system from handling it.
                if(url.toLowerCase().startsWith("tel:")){
                    String number = url.toLowerCase().replaceFirst("tel:", "");
                    getMMBehavior().callPhone(number);
                }else {
                    view.loadUrl(url);
                    Log.e("WebViewClient", "url:  " + url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                view.getSettings().setJavaScriptEnabled(true);
                super.onPageFinished(view, url);// 加载完成
                url.indexOf("#");
            }
        });

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        // Adding the view only when it has no parent lets showWebView run again, because adding a
        // view that already has a parent throws.
        if (webView.getParent() == null) {
            mWebViewLayout.addView(webView, param);
        }

		// An empty or missing webUrl shows a dialog whose button only closes it.
		if (webUrl == null || "".equals(webUrl)) {
			new AlertDialog.Builder(this)
                    .setTitle(R.string.noteTitle)
                    .setMessage(R.string.website_error)
                    .setPositiveButton(R.string.sureTitle,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                }
                            }).show();
		} else {
			// The page is fetched and unpacked off the UI thread, one download at a time.
			final String[] page = new String[1];
			fetchThenShow(new Runnable() {
				public void run() {
					try {
						page[0] = getWebViewUrl(webUrl);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Runnable() {
				public void run() {
					if (page[0] != null) {
						webView.loadUrl(page[0]);
					}
				}
			});
		}
	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}

	@Override
	public void onClick(View v) {

	}
    private  LinearLayout mWebViewLayout;
	@SuppressLint("NewApi")
	private String getWebViewUrl(String zipURL) throws Exception{
		String fileSdPath;
		String infoUrl;
        String fileName;
		// All files sit under CustomerService on external storage: the zip at the root and the
		// unpacked pages under html/.
		fileSdPath = Environment.getExternalStorageDirectory().getPath()
				+ "/CustomerService/";
        // Example: a URL ending in \pages\promo.zip gives fileName promo.zip and the page
        // html/promo.html.
        fileName = StringUtils.substringAfterLast(zipURL, "\\");
        infoUrl = "file:////" + fileSdPath + "html/" + StringUtils.substringBefore(fileName, ".") + ".html";
        File mFile = new File(fileSdPath + "html/" + StringUtils.substringBefore(fileName, ".") + ".html");
        // Canonical paths resolve .. segments and links, so a name that would lead outside these
        // folders is refused before any download.
        if (!isInsideDir(new File(fileSdPath), new File(fileSdPath + fileName))
                || !isInsideDir(new File(fileSdPath + "html/"), mFile)) {
            throw new IOException("Invalid file name: " + fileName);
        }
		// 本地没有页面时从FTP下载压缩包
        if (!mFile.exists()) {
            // Lifts the StrictMode limits on the calling thread so that network and disk work
            // there is not rejected.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                        .permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            String host = StringUtils.substringBetween(zipURL, "ftp://", ":");
            String stbstr = StringUtils.substringAfterLast(zipURL, ":");
            stbstr = stbstr.replaceAll("\\\\", "/");
            int port = DataConversion.parseInt(StringUtils.substringBefore(stbstr, "/"), 80);
            String module = StringUtils.substring(stbstr, (port + "").length(), StringUtils.lastIndexOf(stbstr, "/"));

            // Logs in anonymously, and tries the download only after a successful connect.
            MyFtpClient ftpclient = new MyFtpClient(host, port,"anonymous","guest@mail.example",true);
            boolean isConect = ftpclient.connect();
            if (isConect) {
                ftpclient.retrieveFile(module, fileSdPath, fileName);
            }
            // 解压文件到指定目录
            File file0 = new File(fileSdPath + fileName);
            // Unpacking runs whenever the zip exists, whether it was just downloaded or left from
            // before. The file URL is returned even when no page was produced.
            if (file0.exists()) {
                ZipUtils.upZipFile(fileSdPath + fileName, fileSdPath + "/html");
            }

        }
        return infoUrl;

    }

    /**
     * The trailing separator stops a sibling such as /base2 from passing a check against /base,
     * and the base folder itself does not count as inside.
     */
    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }
}
