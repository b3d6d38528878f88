/*
 * Shows sales and income statistics pages in one WebView, switched by two tab buttons. Each tab
 * recolours the buttons and loads its page with the session's customer and user ids. initView sets
 * up the WebView and then simulates a tap on the profit tab, so the sales page is shown first.
 * Back handling, from both the header button and the hardware back key, closes the activity when
 * the current page is either tab's page, and otherwise steps back in the WebView history.
 */
package cn.obsaren.customer.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.fosun.global.Configuration;
import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.fosun.ui.base.BaseActivity;
import cn.obsaren.zanduoduo.R;

import com.wujay.fund.GestureEditActivity;

/**
 * 收益和营业 统计
 */
public class PriceCollectActivity extends BaseActivity implements View.OnClickListener{
	RelativeLayout activity_header_rl_left,image_right_button;
	TextView profit,income;
	WebView webview;
	private String flag;
	/**
	 * urlStr and urlStrs hold the two tab page URLs and are rebuilt on every tab tap.
	 */
	private String urlStr;
	private String urlStrs;
	@Override
	protected void initWhat() {
		
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_price_collect;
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
		activity_header_rl_left=(RelativeLayout) findViewById(R.id.activity_header_rl_left);
		image_right_button=(RelativeLayout) findViewById(R.id.image_right_button);
		profit=(TextView)findViewById(R.id.profit);
		income=(TextView)findViewById(R.id.income);
		webview=(WebView) findViewById(R.id.webview);
		
		profit.setOnClickListener(this);
		income.setOnClickListener(this);
		activity_header_rl_left.setOnClickListener(this);
		image_right_button.setOnClickListener(this);
		
		flag=getIntent().getStringExtra("flag");
		webSet();
		// performClick runs the profit case of onClick, which selects that tab and loads its page.
		// webSet must run before it so the first page loads with these settings.
		profit.performClick();
	}

	@Override
	protected void afterViewInit() {
		
	}

	@Override
	public void handleAction(Message msg) {
		
	}

	/**
	 * Puts both tabs back to black text on the unselected background, then gives the passed tab
	 * white text on the selected background, so exactly one tab looks selected.
	 */
	private void resetBtn(TextView tv) {
		profit.setTextColor(getResources().getColor(com.melsanor.lib.ui.R.color.black));
		profit.setBackgroundResource(R.drawable.mark_selector);
		income.setTextColor(getResources().getColor(com.melsanor.lib.ui.R.color.black));
		income.setBackgroundResource(R.drawable.mark_selector);
		tv.setTextColor(getResources().getColor(com.melsanor.lib.ui.R.color.white));
		tv.setBackgroundResource(R.drawable.mark_no_secletor);
	}
	@SuppressLint("NewApi") @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_header_rl_left:
			 // Tab switches load pages into the same history, so going back from a tab page would
			 // reach the other tab's page. When the current URL is either tab page the activity
			 // closes instead; only deeper pages step back.
			 if (webview.canGoBack()) {
				 if(webview.getUrl().contains("sales_statistics.html")||webview.getUrl().contains("recIncomeStat.html")){
				 	terminate(v);
				 } else {
					 webview.goBack();
				 }
			 }else{
				 terminate(v);
			 }
			break;
		case R.id.image_right_button:
			Bundle b=new Bundle();
			// GestureEditActivity is opened with flag set to analy.
			b.putString("flag", "analy");
			jumpActivityWithBundle(GestureEditActivity.class, b);
			break;
		case R.id.profit:
			resetBtn(profit);
			String root_urlStr = Configuration.getProperty("root_url");
			urlStr = root_urlStr+ "/HtmlApps/html/public/AllSales/sales_statistics.html?"
					+"customerId="+SessionApp.getInstance().getCustomerId()
					+"&userId="+SessionApp.getInstance().getUserId_2() + "&openId= app";
			webview.loadUrl(urlStr);
			break;
		case R.id.income:
			resetBtn(income);
			String root_urlStrs=Configuration.getProperty("root_url");
			urlStrs=root_urlStrs+"/HtmlApps/html/public/recIncome/recIncomeStat.html?"
					+"customerId="+SessionApp.getInstance().getCustomerId()
					+"&userId="+SessionApp.getInstance().getUserId_2() + "&openId= app";
			webview.loadUrl(urlStrs);
			break;
		}
		
	}
	
	/**
	 * Turns off saved passwords and form data, enables JavaScript and DOM storage, fits pages to
	 * the screen without zoom, and installs the back-key rule.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public void webSet() {
        WebSettings webSettings = webview.getSettings();
        // 给settings设置些参数
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        // 设置不支持缩放
        webSettings.setSupportZoom(false);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webview.setOnKeyListener(new View.OnKeyListener() {
            // 设置webView里面的按钮执行网页回退
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the back key's key-down is handled. It is consumed with true, even after
                // terminate; when there is no history it returns false so the activity handles
                // back normally.
                if ((event.getAction() == MotionEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    if (webview.canGoBack()) {
                    	if(webview.getUrl().contains("sales_statistics.html")||webview.getUrl().contains("recIncomeStat.html")){
						 	terminate(v);
						 } else {
							 webview.goBack();
						 }
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
