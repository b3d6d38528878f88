/*
 * Shows a web page in a full-screen WebView under a simple header, taking the address and title
 * from the launching intent. initData reads the intent extras and initView builds the header and
 * WebView. It then hands two tasks to fetchThenShow: initWebView maps the given address to a local
 * html file, downloading and unpacking a zip over FTP when that file is absent, and a second task
 * loads the page or shows an error dialog when no local file could be produced. Inside the
 * WebView, tel: links are turned into phone calls and every other link is loaded in the same view.
 */
package cn.obsaren.fosun.ui.common;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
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

import com.melsanor.lib.ui.BaseActivity;
import com.melsanor.lib.util.DataConversion;

import java.io.File;

import org.apache.commons.lang.StringUtils;

/**
 * The Activity hosts the WebView; both listener interfaces are implemented here, and the WebView
 * itself is registered as a long-click source.
 */
@SuppressLint({ "DefaultLocale", "NewApi" })
public class WebViewActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener
{
    // Keys of the intent extras read in initData; initView then uses webUrl and webTitle, so a
    // caller supplies them under these names.
    public static final String INTENT_WEB_URL = "webUrl";
    public static final String INTENT_WEB_TITLE = "webTitle";//WEB标题
    public static final String IS_NEED_GO_BACK = "isNeedGoBack";
    public static final String IS_CLOSE_TYPE = "is_close_type";
    public static String SUPPORTJS_PRAM = "SupportJS";
    private RelativeLayout mIncludeLayLeft;
    private RelativeLayout mIncludeLayRight;
    private TextView mIncludeTvTitle;
    private LinearLayout mWebViewLayout;
    private String webUrl;
    // Static, so the value set in afterViewInit is shared by every instance, and the most recently
    // created screen wins.
    public static boolean supportJS;
    private WebView webView;
    private LinearLayout loadingLayout;
    private boolean isCloseType = false;
    private String webTitle;

    @Override
    protected void initWhat()
    {
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_webview;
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
    protected void initData()
    {
        // The raw address given by the caller; initWebView later replaces it with a file URL or
        // with null.
        webUrl = getIntent().getStringExtra(INTENT_WEB_URL);
        isCloseType = getIntent().getBooleanExtra(IS_CLOSE_TYPE, false);
        webTitle = getIntent().getStringExtra(INTENT_WEB_TITLE);
        
    }

    /**
     * Points webUrl at the local html copy; if that file is missing, the
     * zipped page is fetched from the FTP location and unpacked first.
     * 
     * @param webviewuri
     */
    private void initWebView(String webviewuri)
    {
        // With no address there is nothing to fetch, and webUrl stays null, which leads the second
        // task in initView to show the error dialog.
        if (webviewuri == null)
        {
            return;
        }
        String fetchwebui = webviewuri;
        String fileSdPath = Environment.getExternalStorageDirectory().getPath() + "/CustomerService/";
        // Only a backslash is used as the separator here, so the file name is the text after the
        // last backslash, for example guide.zip; the html name drops everything from its first
        // dot, giving guide.html.
        String filename = StringUtils.substringAfterLast(webviewuri, "\\");
        webUrl = "file:////" + fileSdPath + "html/" + StringUtils.substringBefore(filename, ".") + ".html";
        File htmlforlder = new File(fileSdPath + "html/" + StringUtils.substringBefore(filename, ".") + ".html");
        // An existing local html copy is used as is, and no download is attempted.
        if (!htmlforlder.exists())
        {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
            {
                // Lets network and disk calls run on the current thread without StrictMode raising
                // a violation.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            // For an address whose text after the last colon is 21\docs\guide.zip, stbstr becomes
            // 21/docs/guide.zip and the port is 21, with 80 passed as the fallback for the parse.
            String host = StringUtils.substringBetween(fetchwebui, "ftp://", ":");
            String stbstr = StringUtils.substringAfterLast(fetchwebui, ":");
            stbstr = stbstr.replaceAll("\\\\", "/");
            int port = DataConversion.parseInt(StringUtils.substringBefore(stbstr, "/"), 80);

            // Skips the digits of the port and stops before the last slash: in 21/docs/guide.zip
            // that is substring(2, 7), giving /docs as the remote directory.
            String module = StringUtils.substring(stbstr, ("" + port).length(), StringUtils.lastIndexOf(stbstr, "/"));
            MyFtpClient ftpclient = new MyFtpClient(host, port, "anonymous", "guest@mail.example", true);
            try
            {
                boolean isConect = ftpclient.connect();
                if (isConect)
                {
                    // The zip is saved as fileSdPath plus filename, which is the path checked
                    // next.
                    ftpclient.retrieveFile(module, fileSdPath, filename);
                }
                File filezip = new File(fileSdPath + filename);
                // Unpacking also runs when a zip is already there from an earlier attempt, even if
                // the connection failed this time.
                if (filezip.exists())
                {
                    ZipUtils.upZipFile(fileSdPath + filename, fileSdPath + "/html");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Rechecks after unpacking; a null webUrl tells the display step to show the error
            // dialog instead of loading.
            if (!htmlforlder.exists())
            {
                webUrl = null;
            }

        }

    }

    private void initTitleView()
    {
        this.mIncludeLayLeft = (RelativeLayout)findViewById(R.id.activity_header_rl_left);
        this.mIncludeLayLeft.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The left header area simply closes the screen.
                getActivity().finish();
            }
        });
        this.mIncludeLayRight = (RelativeLayout)findViewById(R.id.activity_header_rl_right);
        this.mIncludeLayRight.setVisibility(View.GONE);
        this.mIncludeTvTitle = (TextView)findViewById(R.id.activity_header_tv_center);
        // The title comes from the intent; with no title extra the header text is set to null.
        this.mIncludeTvTitle.setText(webTitle);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView()
    {
        initTitleView();
        loadingLayout = (LinearLayout)findViewById(R.id.view_loading_layout);
        // Kept visible until onProgressChanged reports 100 percent.
        loadingLayout.setVisibility(View.VISIBLE);
        mWebViewLayout = (LinearLayout)findViewById(R.id.activity_webview_ll_webview);
        webView = new WebView(this);
        webView.setOnLongClickListener(this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webView.getSettings().setSupportZoom(true);
        
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                // Any progress value below 100 shows the loading view again, so each new
                // navigation brings it back.
                if(newProgress==100)
                {	
                	loadingLayout.setVisibility(View.GONE);
                }else
                {
                	loadingLayout.setVisibility(View.VISIBLE);
                }
            }

        });
        // Below Android 4.2 a page could reach any method of the bridge by reflection, so it is
        // given only from there on, where just its annotated method is exposed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            webView.addJavascriptInterface(new Object()
            {
                // Pages can call webandroid.webandroid(msg), but the method body is empty, so the
                // call has no effect.
                @JavascriptInterface
                public void webandroid(String msg)
                {

                }
            }, "webandroid");
        }
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // The whole URL is lowercased before the prefix is removed, so TEL:123 and tel:123
                // both dial 123.
                if (url.toLowerCase().startsWith("tel:"))
                {
                    String number = url.toLowerCase();
                    number = number.replaceFirst("tel:", "");
                    getMMBehavior().callPhone(number);
                }
                else
                {
                    view.loadUrl(url);
                    Log.e("WebViewClient", "url:  " + url);
                }
                // Returning true in both branches means the WebView never navigates by itself;
                // other URLs are loaded explicitly through loadUrl.
                return true;
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                // Matches anywhere in the URL, not only at its start; the dialog's button only
                // dismisses it and does not stop the load.
                if (url.indexOf("http://go") != -1)
                {
                    new AlertDialog.Builder(getActivity()).setTitle("noteTitle")// 设置对话框标题
                    .setMessage("sessionInvalidTitle")// 设置显示的内容
                    .setPositiveButton("sureTitle", new DialogInterface.OnClickListener()
                    {// 添加确定按钮
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {// 确定按钮的响应事件
                        }
                    }).show();
                }
            }

            public void onPageFinished(WebView view, String url)
            {
                // JavaScript is switched on again after every page, on top of the setting made in
                // initView.
                view.getSettings().setJavaScriptEnabled(true);
                super.onPageFinished(view, url);
                url.indexOf("#");
            }
        });
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        mWebViewLayout.addView(webView, param);

        // A page that must be fetched and unpacked first is fetched off the UI thread, one
        // download at a time; the screen then loads it or says it failed, unless it has closed.
        fetchThenShow(new Runnable()
        {
            public void run()
            {
                initWebView(webUrl);
            }
        }, new Runnable()
        {
            public void run()
            {
                // Null or empty means initWebView found no local page; confirming the dialog
                // closes the screen.
                if (webUrl == null || "".equals(webUrl))
                {
                    new AlertDialog.Builder(WebViewActivity.this).setTitle("noteTitle")// 设置对话框标题
                    .setMessage("error")// 设置显示的内容
                    .setPositiveButton("sureTitle", new DialogInterface.OnClickListener()
                    {// 添加确定按钮
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {// 确定按钮的响应事件
                            finish();
                        }
                    }).show();
                }
                else
                {
                    webView.loadUrl(webUrl);
                }
            }
        });
    }

    @Override
    protected void afterViewInit()
    {
        // Read after the views exist; nothing in initView depends on it.
        supportJS = getIntent().getBooleanExtra(SUPPORTJS_PRAM, false);
    }

    @Override
    public void handleAction(Message msg)
    {
    }

    @Override
    public void onClick(View v)
    {
    }

    public boolean onLongClick(View v)
    {
        // Returning false leaves the long press unconsumed, so the WebView's own handling still
        // runs.
        return false;
    }

    private Bitmap drawableToBitmap(Drawable drawable)
    {
        // Opaque drawables get the smaller RGB_565 format, and any other drawable gets ARGB_8888
        // to keep alpha; a drawable with no intrinsic size reports -1, and createBitmap throws for
        // a non-positive width or height.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must match the bitmap, or draw would paint at the drawable's old bounds.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
