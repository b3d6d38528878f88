/*
 * Shows one information item as a local HTML page in a video-capable WebView, with read and
 * comment counts and share and comment actions below it. The intent supplies a URL, a title and an
 * InfoBean; afterViewInit maps the URL to a local html path and either starts DownloadZipThread or
 * posts WHAT_UNZIP_SUCCESS at once. Handling that message closes the progress dialog, loads the
 * file and fills in the counts. When a page finishes loading, submitRead sends a single GET whose
 * reply comes back as WHAT_SUBMIT_READ_INFO. The WebView is built in code, added to its container
 * in initView and torn down in onDestroy.
 */
package cn.obsaren.fosun.ui.info;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obsaren.customer.entity.CWFResponse;
import cn.obsaren.customer.entity.InfoBean;
import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.fosun.ui.common.VideoEnabledWebChromeClient;
import cn.obsaren.fosun.ui.common.VideoEnabledWebView;
import cn.obsaren.fosun.ui.events.EventDiscussActivity;
import cn.obsaren.fosun.utils.DownloadZipThread;
import cn.obsaren.fosun.utils.GsonUtils;
import cn.obsaren.fosun.utils.URLUtils;
import cn.obsaren.zanduoduo.R;

import com.melsanor.lib.ui.BaseActivity;
import com.melsanor.lib.util.DialogUtils;
import com.melsanor.lib.weixin.WeixinUtils;

import java.io.File;
import java.util.List;

import org.apache.commons.lang.StringUtils;

@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
public class InfoWebViewActivity extends BaseActivity implements
		View.OnClickListener {
	public static final String INTENT_URL = "URL";
	public static final String INTENT_TITLE = "TITLE";
	public static final String INTENT_INFO="info";
	public static final String INTENT_WEB_URL="webUrl";
	
	private VideoEnabledWebView mVideoWebView;
	private FrameLayout mVideoFrame;
	private RelativeLayout mIncludeLayLeft, mIncludeLayRight;
	private TextView mIncludeTvTitle;
	private String infoUrl;
	private String webUrl;
	private String title;
	private Dialog moreDialog;
	private LinearLayout mWebViewLayout;
	private LinearLayout mbtShare;
	private LinearLayout mLayBottom;
	private View mViwwHead;
	private TextView mTvReadCount;
	private TextView mTvCommentCount;
	private LinearLayout mLayComment;

	public static int WHAT_SUBMIT_READ_INFO;
	public static int WHAT_UNZIP_SUCCESS;

	private List<InfoBean> data;
	private InfoBean infoBean;
	private String infoId;
	private boolean readSubmitted;

	@Override
	protected void initWhat() {
		// Message codes come from baseBehavior.nextWhat() and go into static fields that
		// handleAction compares against; WHAT_UNZIP_SUCCESS must be set before getLocalUrl posts
		// it or hands it to the download thread.
		WHAT_SUBMIT_READ_INFO = baseBehavior.nextWhat();
		// onResume and onPause call enable and disable on this field without a null check.
		orien = new MyOrientationDetector( this );
		WHAT_UNZIP_SUCCESS=baseBehavior.nextWhat();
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
		// At this point infoUrl is only the download address; afterViewInit replaces it with the
		// local html path.
		infoUrl = this.getIntent().getStringExtra(INTENT_URL);
		title = this.getIntent().getStringExtra(INTENT_TITLE);
		infoBean = (InfoBean) this.getIntent().getSerializableExtra(INTENT_INFO);
		// The read mark and the share link name the item by its ID.
		if (infoBean != null) {
			infoId = infoBean.ID;
		}
	}

	private void initTitleView() {
		/**
		 * 返回按钮
		 */
		mIncludeLayLeft = (RelativeLayout) findViewById(R.id.activity_header_rl_left);
		mIncludeLayLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mVideoWebView.loadUrl("");
				getActivity().finish();
			}
		});
		/**
		 * 右边按钮
		 */
		mIncludeLayRight = (RelativeLayout) findViewById(R.id.activity_header_rl_right);
		mIncludeLayRight.setVisibility(View.INVISIBLE);
		/**
		 * 标题
		 */
		mIncludeTvTitle = (TextView) findViewById(R.id.activity_header_tv_center);
		mIncludeTvTitle.setText(R.string.info_IndustryDetailTitle);
	}

	@Override
	protected void initView() {
		initTitleView();
		// 底部布局
		mLayBottom = (LinearLayout) findViewById(R.id.activity_infowebview_ll_bottom);
		// 标题下横线
		mViwwHead = findViewById(R.id.acivity_infowebview_head);
		// 分享按钮
		mbtShare = (LinearLayout) findViewById(R.id.activity_infowebview_ll_Share);
		mbtShare.setOnClickListener(this);
		// WebView布局
		mWebViewLayout = (LinearLayout) findViewById(R.id.activity_infowebview_ll_webview);
		mVideoFrame=(FrameLayout)findViewById(R.id.videoLayout);
		// WebView
		mVideoWebView=new VideoEnabledWebView(getActivity());
		VideoEnabledWebChromeClient webChromClient = new VideoEnabledWebChromeClient(
				this, mWebViewLayout, mVideoFrame, null, mVideoWebView);
		mVideoWebView.setWebChromeClient(webChromClient);

		// 布局设置
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mWebViewLayout.addView(mVideoWebView, param);
		// 设置WebViewClient，此时打开网页时不调用系统浏览器，而是在本WebView中显示；
		mVideoWebView.setWebViewClient(new WebViewClient() {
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
				// JavaScript is switched on once a page has finished, so it applies to pages
				// loaded after that one.
				view.getSettings().setJavaScriptEnabled(true);
				super.onPageFinished(view, url);
				// Runs on every finished page, including links followed inside the WebView;
				// submitRead sends the read submission only once.
				submitRead();
			}

		});
		// 阅读数
		mTvReadCount = (TextView) findViewById(R.id.activity_infowebview_tv_Read);
		// 评论数
		mLayComment = (LinearLayout) findViewById(R.id.activity_infowebview_ll_Comment);
		mTvCommentCount = (TextView) findViewById(R.id.activity_infowebview_tv_Comment);
		mLayComment.setOnClickListener(this);
	}

	@Override
	protected void afterViewInit() {
		// getLocalUrl also starts the loading path, and infoUrl now holds the local file path that
		// loadWeb checks once WHAT_UNZIP_SUCCESS is handled.
		infoUrl = getLocalUrl(infoUrl);
	}

	private void loadWeb() {
		// A null or empty path, or one with no file on disk, leads to the error dialog, whose only
		// button finishes the activity.
		if (infoUrl == null || "".equals(infoUrl) || !new File(infoUrl).exists()) {
			new AlertDialog.Builder(InfoWebViewActivity.this)
					.setTitle(R.string.noteTitle)
					.setMessage(getString(R.string.website_error))
					.setPositiveButton(R.string.sureTitle,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									InfoWebViewActivity.this.finish();
								}
							}).show();
		} else {
			mVideoWebView.loadUrl("file:////" + infoUrl);

		}
		// 设置WebViewClient，此时打开网页时不调用系统浏览器，而是在本WebView中显示；
		mVideoWebView.setWebViewClient(new WebViewClient() {
			// This client replaces the one set in initView and behaves the same way: links open
			// inside the WebView and submitRead runs on each finished page.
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
				submitRead();
			}

		});
	}

	@SuppressLint("NewApi")
	@Override
	public void handleAction(Message msg) {
		int what = msg.what;
		if (what == WHAT_SUBMIT_READ_INFO) {// 提交阅读数
			String result = (String) msg.obj;
			CWFResponse response;
			try {
				// Any exception while parsing the reply is caught and printed, so a bad response
				// only shows up in the log.
				response = GsonUtils.convertBeanFromJson(result,
						CWFResponse.class);

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (what == WHAT_UNZIP_SUCCESS) {
			// Closes the dialog that getLocalUrl shows when a download is needed; the same message
			// also arrives when the file already existed and no dialog was opened.
			DialogUtils.cancelProgressDialog();
			loadWeb();
			showBottomInfo(infoBean);
		}
	}

	private void showBottomInfo(InfoBean infoBean) {
		if(infoBean!=null){
			mTvReadCount.setText("阅读："+infoBean.Reader);
			mTvCommentCount.setText("评论："+infoBean.Comment);
		}
	}

	// Both branches dereference infoBean, so clicks do nothing when it was not passed in the intent.
	@Override
	public void onClick(View v) {
		if (infoBean == null) {
			return;
		}
		if (v.equals(mLayComment)) {
			Intent intent = new Intent(this, EventDiscussActivity.class);
			intent.putExtra("eventId", infoBean.ID);
			intent.putExtra("eventType", 1);
			startActivity(intent);
		} else if (v.equals(mbtShare)) {
			// 第三方分享
			Log.e("share", SessionApp.getInstance_2().getInformationShareUrl()+infoBean.ID);
			// The share link is the session's information share URL with the item ID appended, and
			// it is logged first. The logo thumbnail is decoded again on every click.
			WeixinUtils.sendWebToWeixin(this, "资讯分享", " ", SessionApp.getInstance_2().getInformationShareUrl()+infoBean.ID,
					BitmapFactory.decodeResource(getResources(),
							R.drawable.logo));
		}
	}

	// Builds a vertical layout with an SMS button and a Weixin button; each one cancels
	// moreDialog, if one exists, before sharing.
	private View getMoreView() {
		LinearLayout moreLayout = new LinearLayout(this);
		String content = new StringBuffer("GoHigh Android").toString();
		moreLayout.setOrientation(LinearLayout.VERTICAL);

		Button share = new Button(this);
		share.setText(getResources().getString(R.string.shareBySMS));
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (moreDialog != null)
					moreDialog.cancel();
				try {
					// A failure to send is caught and reported with a short toast.
					mmBehavior.sendSMS(content);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(InfoWebViewActivity.this,
							"couldNotSendEmail", Toast.LENGTH_SHORT).show();
				}
			}
		});

		Button weixin = new Button(this);
		weixin.setText(getResources().getString(R.string.shareByWeixin));
		weixin.setOnClickListener(new View.OnClickListener() {
			private String weiXinContent = "";

			@Override
			public void onClick(View v) {
				if (moreDialog != null)
					moreDialog.cancel();
				String title = "Title";
				// Titles over 60 characters are cut to their first 60 plus "...", so a
				// 70-character title becomes 63 characters.
				if (title.length() > 60)
					title = title.substring(0, 60) + "...";

				// weiXinContent is a field of this listener, so the cut text is kept between
				// clicks; a 40-character text becomes 32 characters plus "...", 35 in all.
				if (weiXinContent.length() > 32)
					weiXinContent = weiXinContent.substring(0, 32) + "...";

				// 初始化微信
				WeixinUtils.initWeiXinApi(InfoWebViewActivity.this,
						"YOUR_WEIXIN_APP_ID");
				// Uses infoId from initData, so the link ends in "null" when the intent carried no
				// InfoBean.
				String url = SessionApp.getInstance_2().getInformationShareUrl()+infoId;
				Bitmap thumb = BitmapFactory.decodeResource(getResources(),
						com.melsanor.lib.ui.R.drawable.ic_launcher);
				WeixinUtils.sendWebToWeixin(InfoWebViewActivity.this, title,
						weiXinContent, url, thumb);
			}
		});

		moreLayout.addView(share);
		moreLayout.addView(weixin);

		return moreLayout;
	}

	// The flag is set before the request is sent and is never cleared, so later page loads, and a
	// request that failed, never send it again for this activity.
	public void submitRead() {
		if (readSubmitted) {
			return;
		}
		readSubmitted = true;
		String submitReadUrl = URLUtils.getSumitInfoJson(infoId);
		// The reply is delivered to handleAction under WHAT_SUBMIT_READ_INFO.
		netBehavior.startGet4String(submitReadUrl, WHAT_SUBMIT_READ_INFO);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back steps through the WebView history first and finishes the activity only when
			// there is no history left; other keys are ignored here.
			if (!mVideoWebView.canGoBack()) {
				getActivity().finish();
			} else {
				mVideoWebView.goBack();
			}
		}
		return false;
	}

	/**
	 * 判断本地文件是否存在，存在就发送消息进行下一步，不存在就开启线程去下载解压
	 * 
	 * @param url
	 *            下载地址
	 * @return 本地文件路径
	 */
	@SuppressLint("NewApi")
	private String getLocalUrl(String url) {
		//解压路径
		String fileSdPath = Environment.getExternalStorageDirectory().getPath()
				+ "/CustomerService/";
		//获取文件全名
		String fileName = StringUtils.substringAfterLast(url, "\\");
		//返回文件路径
		String localUrl= fileSdPath + "html/"
				+ StringUtils.substringBefore(fileName, ".") + ".html";
		//文件路径不存在
		if (!new File(localUrl).exists()) {
			//显示对话框
			DialogUtils.showProgressDialog(getActivity(),getString(R.string.loadingTitle));
			//开启线程解压
			new DownloadZipThread(url, WHAT_UNZIP_SUCCESS, baseBehavior.getHandler()).start();
		} else {
			//发送消息，进行下一步操作
			Message message = Message.obtain();
			// The file already exists, so the success message is posted at once. sendMessage only
			// queues it, so when the handler runs on this thread, handleAction reads infoUrl after
			// afterViewInit has assigned it.
			message.what = WHAT_UNZIP_SUCCESS;
			baseBehavior.getHandler().sendMessage(message);
		}
		// The path is returned whether or not the file exists yet, and loadWeb checks again when
		// the message arrives. Only a backslash separates the file name, so a url ending in
		// \news\a12.zip maps to <external storage>/CustomerService/html/a12.html.
		return localUrl;
	}
	
	MyOrientationDetector orien;
	
	// Listens to the device orientation only to log each reported angle; it is enabled in onResume
	// and disabled in onPause, so it stops while the activity is not in the foreground.
	public class MyOrientationDetector extends OrientationEventListener {  
	    
	    public MyOrientationDetector(Context context) {  
	        super( context );  
	    }  
	  
	    @Override  
	    public void onOrientationChanged(int orientation) {  
	 
	        Log.i("MyOrientationDetector ", "onOrientationChanged:" + "" + orientation);  
	  
	    }  
	}  
	
	@Override
	protected void onResume() {
		super.onResume();
		orien.enable();
	}

	@Override
	protected void onPause() {
		super.onPause();
		orien.disable();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is paused and detached from the container it was added to in initView before
		// destroy() is called.
		mVideoWebView.onPause();
		mWebViewLayout.removeView(mVideoWebView);
		mVideoWebView.destroy();
	}

}
