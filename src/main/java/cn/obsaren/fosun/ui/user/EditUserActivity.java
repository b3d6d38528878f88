/*
 * Hosts a web page for editing the user's profile inside a WebView and links it to native actions.
 * The page calls the jsObj bridge to save profile JSON, open password reset or pick a new avatar.
 * Network replies come back through handleAction, matched by the message ids set in initWhat. A
 * save triggers a user-details fetch, and that reply stores the user data and reloads the page. A
 * new avatar goes from camera or gallery to the clip screen, then to an upload, and the returned
 * image URL is handed to the page's script.
 */
package cn.obsaren.fosun.ui.user;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obsaren.customer.entity.CWFResponse;
import cn.obsaren.customer.entity.ConvertBeanByResponseUtil;
import cn.obsaren.customer.entity.UserTag;
import cn.obsaren.fosun.global.Configuration;
import cn.obsaren.fosun.global.Constants;
import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.fosun.service.DataService;
import cn.obsaren.fosun.ui.common.ClipPictureActivity;
import cn.obsaren.fosun.utils.GsonUtils;
import cn.obsaren.fosun.utils.URLUtils;
import cn.obsaren.zanduoduo.R;

import com.google.gson.reflect.TypeToken;
import com.melsanor.lib.ui.BaseActivity;
import com.melsanor.lib.util.DialogUtils;
import com.melsanor.lib.util.ImageUtils;
import com.melsanor.lib.util.JsonHelper;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class EditUserActivity  extends BaseActivity  implements View.OnClickListener {
	
	public static final String IS_NEED_GO_BACK = "isNeedGoBack";

	/**
	 * Filled by initWhat from baseBehavior before any request is sent; handleAction tells replies
	 * apart only by these values, so they must differ from each other.
	 */
	private static int WHAT_GET_USER_MSG;
	private static int WHAT_UPDATE_USER_MSG ;
	private static int WHAT_POST_UPLOAD_IMAGE ;
	/**
	 * Taken from the same nextWhat sequence as the message ids and checked in onActivityResult to
	 * recognise the clip screen's result.
	 */
	private int INTENT_REQUEST_CODE_CLIP_PICTURE;
	
	private WebView webView;
	private LinearLayout mWebViewLayout;
	private Bitmap bitmap;
	private boolean isCloseType=false;
	public static final String IS_CLOSE_TYPE = "is_close_type";
	
	 //标题部分
    private RelativeLayout mIncludeLayLeft;
    private RelativeLayout mIncludeLayRight;
    private TextView mIncludeTvTitle;
    private TextView mtvTitle;
    
	
	private LinearLayout loadingLayout;//网页加载框
	
	/**
	 * Static, so the flag read from the launching intent in afterViewInit is shared by every
	 * instance of this screen.
	 */
	public static boolean supportJS=false;
	public static String SUPPORTJS_PRAM = "SupportJS";
	
	@Override
	protected void initWhat() {
		WHAT_GET_USER_MSG = baseBehavior.nextWhat();
		WHAT_UPDATE_USER_MSG = baseBehavior.nextWhat();
		WHAT_POST_UPLOAD_IMAGE = baseBehavior.nextWhat();
		INTENT_REQUEST_CODE_CLIP_PICTURE = baseBehavior.nextWhat();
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
	
	private void initTitleView(){
		//左部分
	        mIncludeLayLeft = (RelativeLayout)findViewById(R.id.activity_header_rl_left);
	        mIncludeLayLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {// 返回
				getActivity().finish();
			}
		});
        //中间部分
	        mIncludeTvTitle = (TextView)findViewById(R.id.activity_header_tv_center);
        //右部分
        	mIncludeLayRight = (RelativeLayout)findViewById(R.id.activity_header_rl_right);
            mIncludeLayRight.setVisibility(View.GONE);
            mIncludeTvTitle.setText(R.string.userCard);
	}
	
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void initView() {
		
        initTitleView();
		
		loadingLayout = (LinearLayout) findViewById(R.id.view_loading_layout);
		// Stays visible until the WebChromeClient reports progress 100 and reappears whenever a
		// later load reports less.
		loadingLayout.setVisibility(View.VISIBLE);
		
		mWebViewLayout = (LinearLayout)findViewById(R.id.comon_webview_ll_webview);
		webView = new WebView(this); 
		// The page reaches the methods of getHtmlObject as jsObj.webeditpwd, jsObj.webandroid and
		// jsObj.webedithead.
		webView.addJavascriptInterface(getHtmlObject(), "jsObj");
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setSupportZoom(true);
		
		
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				 if (newProgress == 100) {
			            // 网页加载完成
				   loadingLayout.setVisibility(View.GONE);
			        } else {
			            // 加载中
				   loadingLayout.setVisibility(View.VISIBLE);
			        }
			}
		});
		// These objects only show a toast with the message. On Android 4.2 and later, script can
		// call only methods marked @JavascriptInterface, and these methods carry no such mark.
		webView.addJavascriptInterface(new Object(){
			
			public void webandroid(String msg){
				Toast.makeText(EditUserActivity.this, msg, Toast.LENGTH_LONG).show();
			};
			
		}, "webandroid");
		
		webView.addJavascriptInterface(new Object(){
			
			public void webeditpwd(String msg){
				Toast.makeText(EditUserActivity.this, msg, Toast.LENGTH_LONG).show();
			};
			
		}, "webeditpwd");
		
		webView.addJavascriptInterface(new Object(){
			
			public void webedithead(String msg){
				Toast.makeText(EditUserActivity.this, msg, Toast.LENGTH_LONG).show();
			};
			
		}, "webedithead");
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				// Returning true tells the WebView that the host handled the link, so clicked
				// links never load in place of the profile page.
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
				
				url.indexOf("#");
			}
		});
		 
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);   
		mWebViewLayout.addView(webView,param);
		String url ="";
		url = URLUtils.getEditUserJson();
		Log.i("Web_URL", url);
		// A null or empty URL loads nothing and shows a dialog whose button closes the screen.
		if(url!=null && !"".equals(url) ){
			webView.loadUrl(url);
		}else{
			AlertDialog alertDialog = new AlertDialog.Builder(this)   
		    .setTitle("noteTitle")   
		    .setMessage("error")   
		    .setPositiveButton("sureTitle", new DialogInterface.OnClickListener() {  
		        public void onClick(DialogInterface dialog, int whichButton) {   
		        	 finish();
		        }   
		    }).show();
		}
	}
	
	@Override
	protected void afterViewInit() {
		supportJS=getIntent().getBooleanExtra(SUPPORTJS_PRAM, false);
	}
	

	
	@SuppressLint("JavascriptInterface")
	private Object getHtmlObject(){
		// Each method hands its argument straight back to the page. The outcome of the native
		// action reaches the page later, through handleAction, a reload or the image callback.
		Object insertObj = new Object(){
			@JavascriptInterface
			public String webeditpwd(String msg){
				changePswd();
				return msg;
			};
			
			@JavascriptInterface
			public String webandroid(String msg){
				// msg is the profile JSON from the page; it is sent by updateUserMsg, and the
				// reply arrives as WHAT_UPDATE_USER_MSG.
				updateUserMsg(msg);	
				return msg;
			};
			
			@JavascriptInterface
			public String webedithead(String msg){
				// The page calls on its bridge thread; the dialog is shown on the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						changeAvtor();
					}
				});
				return msg;
			};
		};
		return insertObj;
	}
	
	
	private void changeAvtor() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.pleaseSelectTitle);
		builder.setItems(new String[] {getString(R.string.takePhotoTitle), getString(R.string.chooseExistingPhotoTitle), getString(R.string.cancelTitle) },
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// Index 2 is the cancel entry and matches neither branch, so choosing it
						// only closes the dialog. The inherited camera and gallery actions report
						// back through onCaptureFinish and onPicturenPichFinish.
						if (item == 0) {
							mmBehavior.startCamera4Photo();
						}
						else if (item == 1) {
							mmBehavior.startPhotoGallary();
						} 
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	
	@Override
	public void handleAction(Message msg) {
		int what = msg.what;
		// Runs for every reply, so it also closes the progress dialog opened by uploadImageData.
		DialogUtils.cancelProgressDialog();
		String result = (String) msg.obj;
		if(what==WHAT_GET_USER_MSG){
			try {
				CWFResponse resDate = GsonUtils.convertCWFresponse(result, new TypeToken<CWFResponse<UserTag>>() {});		
				// User data is stored only when the code is "200" and the list is non-empty; the
				// reply timestamp is then recorded under alluserIncrement.
				if ("200".equals(resDate.code) && resDate.getList2().size() > 0) {
					ConvertBeanByResponseUtil.getUserBeanList(resDate.getList2());
					DataService.getInstance().updateNetRequest("alluserIncrement", resDate.timestamp);
				} 
				// The reload and RESULT_OK happen for any parsed reply, including a non-200 code;
				// only a parsing exception skips them.
				webView.reload();
				Intent intent = getIntent();
				setResult(RESULT_OK, intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(what==WHAT_UPDATE_USER_MSG){
			try {
				CWFResponse jsonData = GsonUtils.convertBeanFromJson(result, CWFResponse.class);
				String code = jsonData.code;
				if(code!=null && "200".equals(code)) {
					Toast.makeText(this, "保存用户信息成功", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this,jsonData.description, Toast.LENGTH_LONG).show();
				}
				// The fetch follows both success and failure, so every save ends with a details
				// request whose reply reloads the page.
				getUserMsg();
			} catch (Exception e) {
				e.printStackTrace();
			}
			loadingLayout.setVisibility(View.INVISIBLE);
			loadingLayout.setFocusable(false);
		}else if (what == WHAT_POST_UPLOAD_IMAGE) {
			try {
				JsonHelper<HashMap> helper = new JsonHelper<HashMap>();
				HashMap hashMap = helper.fromJsonByClass(result, HashMap.class);
				// Expects a reply shaped like {"originalImage":{"imageUrl":...}}. If either key is
				// missing, the exception lands in the catch below and the page gets no callback.
				LinkedHashMap hashMap2 = (LinkedHashMap) hashMap.get("originalImage");
				String imageUrl = (String) hashMap2.get("imageUrl");
				Log.i("imageUrl =", imageUrl);
				// escape for use inside a single-quoted JS string
				String safeImageUrl = imageUrl.replace("\\", "\\\\").replace("'", "\\'");
				webView.loadUrl("javascript:SearchJS.CallbackBack('"+ safeImageUrl + "')");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
	}
	
	private void changePswd(){
		Intent intent = new Intent(this, ResetPasswordActivity.class);
		startActivity(intent);
	}
	@Override
	public void onClick(View v) {
		
	}
	
	private void updateUserMsg(String parmJSONString){
		
		// The page's JSON goes into a GET URL built by URLUtils together with the fixed argument
		// "4".
		String url = URLUtils.getSaveUserJson("4",parmJSONString);
		Log.i("updateUserMsg", url);
		netBehavior.startGet4String(url, WHAT_UPDATE_USER_MSG);
		
	}
	
	private void getUserMsg(){
		// Requests the details of the signed-in user, whose id comes from SessionApp; the reply is
		// handled as WHAT_GET_USER_MSG.
		String url = URLUtils.getUserDetailsJson(SessionApp.getInstance_2().getUserId_2());
		netBehavior.startGet4String(url, WHAT_GET_USER_MSG);
	}
	
	@Override
	protected void onCaptureFinish(String fileName, Bitmap bitmap) {
		super.onCaptureFinish(fileName, bitmap);
		// A captured file is decoded through the inherited decodeBitmap with the argument 800. A
		// bitmap passed in directly is used as it is.
		if(fileName != null && !"".equals(fileName)) {
			this.bitmap = decodeBitmap(fileName, 800);
			goToClipPictureActivity(this.bitmap);
		}
		if(bitmap != null) {
			this.bitmap = bitmap;
			goToClipPictureActivity(bitmap);
		}
	}

	@Override
	protected void onPicturenPichFinish(Uri uri){
		super.onPicturenPichFinish(uri);
		try {
			// A missing file leaves bitmap null, so the clip screen is not opened.
			bitmap = decodeBitmap(uri, 800);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			bitmap = null;
		}
		if (bitmap != null) {
			goToClipPictureActivity(bitmap);
		}
	}
	
	private void goToClipPictureActivity(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Encoded as JPEG at quality 100. ClipPictureActivity receives the bytes under the key
		// "bitmap" and returns the cropped image under the same key.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] bitmapByte = baos.toByteArray();
		Intent intent = new Intent(this, ClipPictureActivity.class);
		intent.putExtra("bitmap", bitmapByte);
		startActivityForResult(intent, INTENT_REQUEST_CODE_CLIP_PICTURE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code, or a cancelled clip, is ignored. The cropped image replaces the
		// bitmap field, which uploadImageData reads.
		if(requestCode==INTENT_REQUEST_CODE_CLIP_PICTURE && resultCode==RESULT_OK){
			byte[] bis = data.getByteArrayExtra("bitmap");
			bitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
			uploadImageData();
		}
	}
	
	/**
	 * Shows a preview overlay of the current bitmap. Each tap on rotate turns the bitmap right and
	 * replaces it, and confirm hides the overlay and uploads whatever rotation is current.
	 */
	private void rotationBitmap() {
		
		RelativeLayout photo = (RelativeLayout) findViewById(R.id.nearby_photo_layout);
		photo.setVisibility(View.VISIBLE);
		photo.setOnClickListener(this);
		final ImageView img = (ImageView) findViewById(R.id.nearby_photo);
		final Button rotate = (Button) findViewById(R.id.nearby_whirl_button);
		final Button define = (Button) findViewById(R.id.nearby_define_button);
		img.setImageBitmap(bitmap);
		define.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				photo.setVisibility(View.GONE);
				uploadImageData();
			}
		});

		rotate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bitmap = ImageUtils.makeImage().turnRight(bitmap);
				img.setImageBitmap(bitmap);
			}
		});

	}
	
	private void uploadImageData() {
		// Posts the bitmap field to the configured upload_url, so the field must be set first. The
		// progress dialog appears only when the post was started, and handleAction closes it when
		// the reply arrives.
		boolean canPost = netBehavior.startPost4String(Configuration.getProperty("upload_url"),WHAT_POST_UPLOAD_IMAGE, URLUtils.uploadImage(Constants.MODULE_ID.USER_MOD_ID.toString(),bitmap));
		if (canPost)DialogUtils.showProgressDialog(this, getString(R.string.submitting));
	}
	
}
