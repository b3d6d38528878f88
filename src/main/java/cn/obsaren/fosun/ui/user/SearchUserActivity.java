/*
 * Hosts a search page in a WebView and turns a search key entered in that page into a user list
 * screen. The page calls webandroid on the bridge object registered as jsObj; that call hops to
 * the UI thread, stores the key in searchKey and starts a GET under WHAT_GET_USER_LIST.
 * handleAction then converts the reply into a list of UserTag, boxes it and opens UserListActivity
 * with the list, the key and a viewfor value. A second bridge named webandroid only shows the
 * page's text as a toast, and the WebViewClient routes tel: links to a phone call while loading
 * every other link in place.
 */
package cn.obsaren.fosun.ui.user;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Message;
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
import android.widget.Toast;

import cn.obsaren.customer.entity.CWFResponse;
import cn.obsaren.customer.entity.ConvertBeanByResponseUtil;
import cn.obsaren.customer.entity.EntityBox;
import cn.obsaren.customer.entity.UserTag;
import cn.obsaren.fosun.utils.GsonUtils;
import cn.obsaren.fosun.utils.URLUtils;
import cn.obsaren.zanduoduo.R;

import com.google.gson.reflect.TypeToken;
import com.melsanor.lib.ui.BaseActivity;
import com.melsanor.lib.util.DialogUtils;

import java.util.List;

/**
 * 搜索用户界面
 * 
 */
public class SearchUserActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener{

    /**
     * Intent extra key read in afterViewInit into the static supportJS flag, which all instances
     * share and which keeps the value from the last screen that set it.
     */
    public static String SUPPORTJS_PRAM = "SupportJS";
    public static boolean supportJS;
    // 跳转类型
    public static final String IS_CLOSE_TYPE = "is_close_type";// 关闭类型
    public static final String IS_NEED_GO_BACK = "isNeedGoBack";

    private WebView webView;
    private LinearLayout loadingLayout;

    private RelativeLayout mIncludeLayLeft;
    private TextView mIncludeTvTitle;
    private RelativeLayout mIncludeLayRight;

    private TextView mtvTitle;
    private boolean isCloseType = false;

    private LinearLayout mWebViewLayout;
    private List<UserTag> data;
    
    /**
     * Static, so every instance shares it and each initWhat overwrites it with a fresh code from
     * baseBehavior; handleAction matches replies against the latest value.
     */
    private static int WHAT_GET_USER_LIST;
    private String searchKey;

    @Override
    protected void initWhat() {
        WHAT_GET_USER_LIST = baseBehavior.nextWhat();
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
        isCloseType = getIntent().getBooleanExtra(IS_CLOSE_TYPE, false);
    }

    private void initTitleView() {
        mIncludeLayLeft = (RelativeLayout) findViewById(R.id.activity_header_rl_left);
        mIncludeLayLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mIncludeLayRight = (RelativeLayout) findViewById(R.id.activity_header_rl_right);
        mIncludeLayRight.setVisibility(View.GONE);
        mIncludeTvTitle = (TextView) findViewById(R.id.activity_header_tv_center);
        mIncludeTvTitle.setText(R.string.searchUser);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView() {
        initTitleView();
        loadingLayout = (LinearLayout) findViewById(R.id.view_loading_layout);
        // The loading layout shows from the start and is hidden only when the chrome client below
        // reports progress of 100.
        loadingLayout.setVisibility(View.VISIBLE);
        mWebViewLayout = (LinearLayout) findViewById(R.id.comon_webview_ll_webview);
        // The WebView is created in code and added further down to comon_webview_ll_webview with
        // MATCH_PARENT in both directions.
        webView = new WebView(this);
        webView.setOnLongClickListener(this);
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // Exposes the object from getHtmlObject to page scripts as jsObj; JavaScript is enabled
        // just above so the page can reach it.
        webView.addJavascriptInterface(getHtmlObject(), "jsObj");
        webView.getSettings().setSupportZoom(true);
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {

                if (newProgress == 100) {

                    loadingLayout.setVisibility(View.GONE);
                } else {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            }

        });

        // A second bridge under the name webandroid; its method only shows the given text as a
        // long toast.
        webView.addJavascriptInterface(new Object() {
            // 页面调用：弹出提示信息
            public void webandroid(String msg) {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
            }
        }, "webandroid");
        webView.setWebViewClient(new WebViewClient() {


            // Always returns true, so no link is handed to another app: "tel:123" becomes the
            // number "123" for callPhone, and any other URL is loaded again in this same view.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.toLowerCase().startsWith("tel:")) {
                    // 打客服电话
                    String number = url.toLowerCase().replaceFirst("tel:", "");
                    getMMBehavior().callPhone(number);
                } else {
                    view.loadUrl(url);
                    Log.e("WebViewClient", "url:  " + url);
                }
                return true;
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (url.indexOf("http://go") != -1) {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                            .setTitle("noteTitle").setMessage("sessionInvalidTitle")
                            .setPositiveButton("sureTitle", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).show();
                }

            }

            public void onPageFinished(WebView view, String url) {
                // JavaScript is switched on again after each page finishes.
                view.getSettings().setJavaScriptEnabled(true);
                super.onPageFinished(view, url);
                if (url.indexOf("#") != -1) {

                }

            }
        });
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mWebViewLayout.addView(webView, param);
        String url = URLUtils.getSearchUserJson();
        Log.i("Web_URL =", url);
        // A null or empty search URL shows an error dialog whose button closes the screen, and
        // nothing is loaded.
        if (url == null || "".equals(url)) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("noteTitle")
                    .setMessage("error")
                    .setPositiveButton("sureTitle", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                        }
                    }).show();
        } else {
            webView.loadUrl(url);
        }

    }

    @Override
    protected void afterViewInit() {
        supportJS = getIntent().getBooleanExtra(SUPPORTJS_PRAM, false);
    }

    private Object getHtmlObject() {

        Object insertObj = new Object() {
            // The annotation makes the method callable from page scripts; it hands the received
            // key back to the page at once, while the search is queued for the UI thread.
            @JavascriptInterface
            public String webandroid(final String msg) {
                Log.i("JS msg = ", msg);
                // The page calls on its bridge thread; the search and its dialog run on the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        // searchKey is stored here so that handleAction can pass the same key on
                        // to UserListActivity.
                        searchKey=msg;
                        getUserList(searchKey);
                    }
                });
                return msg;
            }

        };
        return insertObj;
    }
    /**
     * 获取用户列表
     */
    private void getUserList(String searchUserKey) {
        
        String url = URLUtils.getUserListJson("3",searchUserKey,1);
        // The progress dialog opens only when startGet4String reports that the request was
        // started, so a request that is not sent leaves no dialog to close.
        if (netBehavior.startGet4String(url, WHAT_GET_USER_LIST)) {
            DialogUtils.showProgressDialog(getActivity(), getString(R.string.loadingTitle));
        }
    }
    @Override
    public void handleAction(Message msg) {
        CWFResponse<UserTag> resDate;
        int what = msg.what;
        // The dialog is closed for every message, before the request code is checked.
        DialogUtils.cancelProgressDialog();
        if (what == WHAT_GET_USER_LIST) {
            DialogUtils.cancelProgressDialog();
            String text = (String) msg.obj;
            try {
                resDate = GsonUtils.convertCWFresponse(text, new TypeToken<CWFResponse<UserTag>>() {
                });
                // ConvertBeanByResponseUtil.getUserBeanList runs on the list before the list is
                // stored in data and boxed.
                ConvertBeanByResponseUtil.getUserBeanList(resDate.getList2());
                data = resDate.getList2();
                Intent intent = new Intent(getActivity(),UserListActivity.class);
                // The list travels inside an EntityBox as one extra named searchUserList,
                // alongside viewfor "0" and the searchUserKey used for the query.
                EntityBox<UserTag> box = new EntityBox<UserTag>();
                box.list = data;
                intent.putExtra("searchUserList", box);
                intent.putExtra("viewfor", "0");
                intent.putExtra("searchUserKey", searchKey);
                startActivity(intent);
            } catch (Exception e) {
                // A reply that cannot be converted is only logged; the user stays on the search
                // page with no message.
                e.printStackTrace();
            }
        }
    }
    /**
     * Draws the drawable at its intrinsic size onto a new bitmap, using ARGB_8888 when it is not
     * opaque and the smaller RGB_565 when it is, since an opaque image needs no alpha channel.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap
                .createBitmap(
                        drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(),
                        drawable.getOpacity() != PixelFormat.OPAQUE ? android.graphics.Bitmap.Config.ARGB_8888
                                : android.graphics.Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    public void onClick(View v) {

    }

	@Override
	public boolean onLongClick(View arg0) {
		// Returning false leaves the long press unconsumed, so the WebView's own long-press
		// handling still runs.
		return false;
	}

}
