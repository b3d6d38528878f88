/*
 * Shows a training recommendation screen with two tabs: a WebView page for one item and a paged,
 * pull-to-refresh list of books. afterViewInit sends two requests, a list refresh and a lookup by
 * the intent's ID, and handleAction routes each reply by its what code either into the shared list
 * or into infoZipUrl. loadWeb turns infoZipUrl into a local HTML path under external storage. If
 * that page is missing it downloads and unzips the archive over FTP, then loads the page or shows
 * an error dialog that closes the screen. refreshData resets pageNum to 1, and loadHistoryData
 * advances it, so both work on the same mListData and page count.
 */
package cn.obsaren.fosun.ui.training;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.customer.entity.CWFResponse;
import cn.obsaren.customer.entity.InfoBean;
import cn.obsaren.customer.view.PullToRefreshView;
import cn.obsaren.fosun.ui.common.LogicWebViewActivity;
import cn.obsaren.fosun.utils.GsonUtils;
import cn.obsaren.fosun.utils.MyFtpClient;
import cn.obsaren.fosun.utils.URLUtils;
import cn.obsaren.fosun.utils.ZipUtils;
import cn.obsaren.zanduoduo.R;

import com.google.gson.reflect.TypeToken;
import com.melsanor.lib.ui.BaseActivity;
import com.melsanor.lib.util.DataConversion;
import com.melsanor.lib.util.DialogUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 培训推荐
 * 
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.GINGERBREAD )
public class TrainingRecommendActivity extends BaseActivity implements AdapterView.OnItemClickListener{
    /**请求图书数据*/
	public static int WHAT_GET_URL_LIST;
    /**请求图书历史数据*/
	public static int WHAT_GET_INFO_LIST_HISTORY;
	/**请求图书列表数据*/
	public static int WHAT_GET_INFO_LIST;
	
	/*** 界面标题 */
	private TextView mIncludeTvTitle;
	/*** 左边布局按钮 */
	private RelativeLayout mIncludeLayLeft;
	/*** 右边边布局按钮 */
	private RelativeLayout mIncludeLayRight;

	private LinearLayout mWebViewLayout;
	private Button mbtNew;
	private Button mbtMore;
	/*** 最近 */
	private View mbtNewsIcon;
	/*** 更多 */
	private View mbtMoreIcon;

	private WebView webView;
	/*** 当前显示的页 */
	private int pageNum;
	private String infoId;
	/***加载更多*/
	private PullToRefreshView mPullToRefreshView;
	/***显示列表控件*/
	private ListView mListView;
	/***更多的数据*/
	private List<InfoBean> data;
	/***列表数据*/
	private List<InfoBean> mListData;
	
	private String infoZipUrl;
	private String infoUrl;
	
	private TrainingRecommendAdapter mAdapter;
	public static final String INTENT_INFO_ID = "ID";
	/***是否首次加载*/
	private boolean isFirst;
	/**
	 * handleAction tells replies apart by comparing msg.what with these three codes from
	 * baseBehavior.nextWhat(). The fields are static, so each new instance overwrites them for all
	 * instances.
	 */
	@Override
	protected void initWhat() {
		WHAT_GET_URL_LIST = +baseBehavior.nextWhat();
		WHAT_GET_INFO_LIST = baseBehavior.nextWhat();
		WHAT_GET_INFO_LIST_HISTORY = baseBehavior.nextWhat();
	}	
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_training_recommend;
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
	 * mListData has to exist before initView builds the adapter on it. infoId is used only by
	 * getInfoMsg.
	 */
	@SuppressWarnings("unused")
	@Override
	protected void initData() {
		infoId = getIntent().getStringExtra(INTENT_INFO_ID);
		mListData = new ArrayList<InfoBean>();
	}
	/**
	 * 初始化标题
	 */
	private void initTitleView(){
		//返回按钮
        mIncludeLayLeft = (RelativeLayout) findViewById(R.id.activity_header_rl_left);
        mIncludeLayLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
        //隐藏右边栏 
        mIncludeLayRight = (RelativeLayout) findViewById(R.id.activity_header_rl_right);
        mIncludeLayRight.setVisibility(View.INVISIBLE);
        //设置标题
        mIncludeTvTitle = (TextView) findViewById(R.id.activity_header_tv_center);
        mIncludeTvTitle.setText(R.string.training_recommendTitle);
	}
	@Override
	protected void initView() {
		// 页面布局
		initTitleView();
		mWebViewLayout = (LinearLayout) findViewById(R.id.activity_training_recommand_webview);
		// 添加WebView控件
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		mWebViewLayout.addView(webView, param);
        //设置间隙，增强效果
        mWebViewLayout.setPadding(5, 5, 5, 5);
        
        mListView = (ListView) findViewById(R.id.view_listview_lv_listview);
        mListView.setOnItemClickListener(this);
        mListView.setDivider(null);
        mListView.setDividerHeight(10);
        
        mListView.setVerticalScrollBarEnabled(false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
        params.bottomMargin = 10;
        params.leftMargin = 10;
        params.topMargin = 10;
        params.rightMargin = 10;
        mListView.setLayoutParams(params);
        // The adapter works on mListData itself, so handleAction only adds to the list and calls
        // notifyDataSetChanged.
        mAdapter = new TrainingRecommendAdapter(this, mListView, mListData);
        mListView.setAdapter(mAdapter);
        
        
      //下拉刷新控件
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.view_listview_pulltorefreshview);
		//加载更多
		mPullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// Pulling up asks for the next, older page.
				loadHistoryData();
			}
		});
		//刷新
		mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Pulling down asks for items newer than the first one shown.
				refreshData();
			}
		});
		
		mbtNewsIcon = findViewById(R.id.activity_news_tab);
		mbtNew = (Button) findViewById(R.id.activity_news);
		mbtNew.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Status 1 marks the tapped tab as selected and disables it, and status 0
				// re-enables the other tab; this tab reloads the page on every tap.
				changeSelectView(mbtNew, 1);
				changeSelectView(mbtMore, 0);
				mbtNewsIcon.setVisibility(View.VISIBLE);
				mbtMoreIcon.setVisibility(View.GONE);
				mWebViewLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				loadWeb();
			}
		});
		mbtMoreIcon = findViewById(R.id.activity_more_tab);
		mbtMore = (Button) findViewById(R.id.activity_more);
		mbtMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reloadListData();
				changeSelectView(mbtNew, 0);
				changeSelectView(mbtMore, 1);
				mbtNewsIcon.setVisibility(View.GONE);
				mbtMoreIcon.setVisibility(View.VISIBLE);
				mWebViewLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				// Clearing the list before refreshData makes it send an empty end time and set
				// isFirst, so the reply fills the list afresh.
				pageNum = 1;
				mListData.clear();
				refreshData();
			}
		});

	}
	
	/**
	 * 刷新数据
	 */
	private void refreshData() {
		// With an empty list, no end time is sent and isFirst is true. Otherwise the end time is
		// the first item's LastUpdateTime, and the reply is later appended after the existing
		// items without clearing them.
		pageNum = 1;
        String endTime = "";
        if(mListData.size() > 0){
        	endTime = mListData.get(0).LastUpdateTime;
        	isFirst = false;
        }else{
        	isFirst = true;
        }
        String url = URLUtils.getInfoListJson(4, "", endTime, pageNum, "", "",false);
        netBehavior.startGet4String(url, WHAT_GET_INFO_LIST);
	}
	/**
	 * 加载历史数据
	 */
	private void loadHistoryData() {
		// The start time is the last shown item's LastUpdateTime, or empty when nothing is shown.
		// pageNum goes up before the request, so after a refresh (page 1) the first pull asks for
		// page 2.
		String startTime = "";
		if(mListData.size() > 0){
			startTime = mListData.get(mListData.size() - 1).LastUpdateTime;
		}
		pageNum ++;
		String url = URLUtils.getInfoListJson(4, startTime, "", pageNum, "", "",false);
        netBehavior.startGet4String(url, WHAT_GET_INFO_LIST_HISTORY);
        
	}
	@Override
	protected void afterViewInit() {
		// 获取N条信息
		refreshData();
		// 获取信息数据
		getInfoMsg();		
	}

	@Override
	public void handleAction(final Message msg) {
		final int what = msg.what;
		// Every reply closes the progress dialog that getInfoMsg may have opened.
		DialogUtils.cancelProgressDialog();
		String str = (String)msg.obj;
	
		if(what == WHAT_GET_INFO_LIST){
			//刷新
			try {
				// Parsing, logging or taking the first item can throw; data.get(0) does so for an
				// empty list. The catch only prints the error, and the list update below runs
				// whenever data is non-null.
				CWFResponse<InfoBean> response = (CWFResponse<InfoBean>) GsonUtils.convertCWFresponse(str, new TypeToken<CWFResponse<InfoBean>>() {});
				data = response.getList1();
				Log.i("data", data.toString());
				// The first item's ZipURL also replaces infoZipUrl, which the new tab then uses on
				// its next loadWeb call.
				infoZipUrl = data.get(0).ZipURL;
				//显示图书列表
				reloadListData();
			} catch (Exception e) {
				e.printStackTrace();
			}		
			if(data != null){
				// isFirst was set by the refreshData call that sent this request.
				if(isFirst){
					mListData.clear();
				}
				mListData.addAll(data);
				mAdapter.notifyDataSetChanged();
			}
			// Both indicators are ended because either gesture, or a tab tap, can lead here.
			mPullToRefreshView.onFooterRefreshComplete();
			mPullToRefreshView.onHeaderRefreshComplete();
		}else if(what == WHAT_GET_INFO_LIST_HISTORY){
			//加载更多
			try {
				CWFResponse<InfoBean> response = (CWFResponse<InfoBean>) GsonUtils.convertCWFresponse(str, new TypeToken<CWFResponse<InfoBean>>() {});
				data = response.getList1();
				Log.i("data", data.toString());
				reloadListData();
			} catch (Exception e) {
				e.printStackTrace();
			}		
			if(data != null){
				// Older items go at the end of the list.
				mListData.addAll(data);
				mAdapter.notifyDataSetChanged();
			}
			mPullToRefreshView.onFooterRefreshComplete();
			mPullToRefreshView.onHeaderRefreshComplete();
		}else if(what == WHAT_GET_URL_LIST){
			try {
				CWFResponse<InfoBean> response = (CWFResponse<InfoBean>) GsonUtils.convertCWFresponse(str, new TypeToken<CWFResponse<InfoBean>>() {});
				data = response.getList1();
				Log.i("data", data.toString());
				// Only the first item of the reply for this screen's ID is used, and its ZipURL
				// decides which page loadWeb shows.
				InfoBean infoBean = data.get(0);
				infoZipUrl = infoBean.ZipURL;
				//显示图书文章
				loadWeb();
			} catch (Exception e) {
				e.printStackTrace();
			}		
		}
	}
	private void reloadListData() {
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// String.valueOf turns a null ZipURL into the text "null". The URL and TITLE extras carry
		// the archive URL and the book title to the web view screen.
		InfoBean mBean = (InfoBean) mListView.getItemAtPosition(position);
		Intent intent = new Intent(this, LogicWebViewActivity.class);
		intent.putExtra("URL", String.valueOf(mBean.ZipURL));
		intent.putExtra("TITLE",mBean.BookTitle);
		startActivity(intent);
	}
	
	private void changeSelectView(Button view, int status) {
		// Status 1 is the selected look: disabled with red text. Statuses 0 and 2 give the same
		// enabled look with black text.
		switch (status) {
		case 0:
			view.setEnabled(true);
			view.setTextColor(getResources().getColor(com.melsanor.lib.ui.R.color.black));
			view.setBackgroundResource(getResources().getColor(R.color.transparent));
			view.setGravity(Gravity.CENTER_HORIZONTAL);
			view.setPadding(0, 20, 0, 0);
			break;
		case 1:
			view.setEnabled(false);
			view.setTextColor(getResources().getColor(R.color.red_color));
			view.setBackgroundResource(getResources().getColor(R.color.transparent));
			view.setGravity(Gravity.CENTER_HORIZONTAL);
			view.setPadding(0, 20, 0, 0);
			break;
		case 2:
			view.setEnabled(true);
			view.setTextColor(getResources().getColor(com.melsanor.lib.ui.R.color.black));
			view.setBackgroundResource(getResources().getColor(R.color.transparent));
			view.setGravity(Gravity.CENTER_HORIZONTAL);
			view.setPadding(0, 20, 0, 0);
			break;

		default:
			break;
		}
	}
	@SuppressLint({ "NewApi" })
	/**
	 * 加载网页
	 */
	private void loadWeb() {
		// Archives and their unpacked pages are kept under CustomerService/ on external storage.
		String fileSdPath = Environment.getExternalStorageDirectory().getPath()+"/CustomerService/";
		String fileName = StringUtils.substringAfterLast(infoZipUrl, "\\");
		String htmlName = StringUtils.substringBefore(fileName, ".")+".html";
		// No file name while the page is unknown: the info reply has not come or could not be read.
		boolean nameInFolder = fileName != null && isInsideFolder(fileSdPath, fileName)
				&& isInsideFolder(fileSdPath + "html/", htmlName);
		
		// isInsideFolder rejects names such as ../x.zip, whose path would leave the folder. In
		// that case infoUrl stays null and the error dialog is shown.
		infoUrl = nameInFolder ? "file:////"+fileSdPath + "html/"+htmlName : null;
		// A page not cached yet is fetched and unpacked off the UI thread, one download at a
		// time; the screen then loads it or says it failed, unless it has closed.
		fetchThenShow(new Runnable() {
			// The download runs only when the checked name has no page on storage yet; a book.html
			// that already exists is loaded as it is.
			public void run() {
				File file = new File(fileSdPath + "html/"+htmlName);
				if(nameInFolder && !file.exists()){
					// Relaxing the StrictMode policy of the thread running this keeps the FTP
					// network calls from being refused.
					if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {   
						StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();   
						StrictMode.setThreadPolicy(policy);   
					}   
		
					String host = StringUtils.substringBetween(infoZipUrl, "ftp://", ":");	
					String stbstr = StringUtils.substringAfterLast(infoZipUrl, ":");
					stbstr = stbstr.replaceAll("\\\\","/");
					int port = DataConversion.parseInt(StringUtils.substringBefore(stbstr, "/"), 80);
					String module = StringUtils.substring(stbstr, String.valueOf(port).length(), StringUtils.lastIndexOf(stbstr, "/"));
			
					MyFtpClient ftpclient = new MyFtpClient(host, port, "anonymous", "abc@aa.com", true);		
					try {
						//连接ftp服务器
						boolean isConect = ftpclient.connect();
						if (isConect) {
								ftpclient.retrieveFile(module, fileSdPath, fileName);
						}	
						// The archive is unpacked only if it reached storage, and it goes into the
						// html folder that the page path points at.
						file = new File(fileSdPath+fileName);
						if(file.exists()){
							ZipUtils.upZipFile(fileSdPath+fileName, fileSdPath+"/html");
						}
					} catch (Exception e) {				
					}
					// If the page is still missing after the download or unzip, infoUrl is cleared
					// so that the second runnable shows the error dialog.
					if (!new File(fileSdPath + "html/" + htmlName).exists()) {
						infoUrl = null;
					}
				}
			}
		}, new Runnable() {
			public void run() {
				// The page loads only when infoUrl is set. Otherwise the dialog's button finishes
				// the activity.
				if(infoUrl != null && !"".equals(infoUrl)){
					webView.loadUrl(infoUrl);
				}else{
					// 对话框
					new AlertDialog.Builder(TrainingRecommendActivity.this)
							.setTitle(R.string.noteTitle)
							.setMessage(getString(R.string.website_error))
							.setPositiveButton(
									R.string.sureTitle,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
											finish();
										}
									}).show();
				}
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation inside this WebView.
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
	}
	/**
	 * Comparing canonical paths resolves ".." segments and links first. The target must lie below
	 * the folder, and the added separator stops a sibling such as CustomerService2 from matching.
	 * Any IOException counts as outside the folder.
	 */
	private static boolean isInsideFolder(String folder, String name) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(folder, name).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	/**
	 * 获取信息消息
	 */
	private void getInfoMsg() {
		// Asks for page 1 filtered by infoId. The progress dialog appears only if startGet4String
		// reports that the request was started.
		String url = URLUtils.getInfoListJson(4, "", "", 1, "", infoId,false);
		if (netBehavior.startGet4String(url, WHAT_GET_URL_LIST)) {
			DialogUtils.showProgressDialog(this, getString(R.string.progressDialogMessage));
		}
	}
	@Override
	protected void resumeShow() {
		// When the screen resumes, any progress dialog and both refresh indicators still running
		// are dismissed.
		super.resumeShow();
		DialogUtils.cancelProgressDialog();
		mPullToRefreshView.onFooterRefreshComplete();
		mPullToRefreshView.onHeaderRefreshComplete();
	}

}
