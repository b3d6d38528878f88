/*
 * Shows an event description, passed in as HTML through the intent, in a zoomable WebView under a
 * header whose left area closes the screen. initData reads the extra before initView loads it, so
 * the content is set by the time the WebView renders.
 */
package cn.obsaren.fosun.ui.events;

import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.zanduoduo.R;

import com.melsanor.lib.ui.BaseActivity;

import java.io.ByteArrayInputStream;

public class EventsDetailMoreActivity extends BaseActivity{

	/**
	 * Key for the description HTML; EventsDetailActivity fills it with String.valueOf of the event
	 * description.
	 */
	public static final String INTENT_EVENT_DESC = "eventDesc";
	private RelativeLayout mIncludeLayLeft;
	private RelativeLayout mIncludeLayRight;
	private TextView mIncludeTvTitle;
	private WebView mtvHtml;
	String eventDesc ; 

	@Override
	protected void initWhat() {
		
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_event_more;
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
		eventDesc = getIntent().getStringExtra(INTENT_EVENT_DESC);
	}

	private void initTitleView() {
		mIncludeLayLeft = (RelativeLayout) findViewById(R.id.activity_header_rl_left);
		mIncludeLayLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		mIncludeLayRight = (RelativeLayout) findViewById(R.id.activity_header_rl_right);
		mIncludeLayRight.setVisibility(View.GONE);
		mIncludeTvTitle = (TextView) findViewById(R.id.activity_header_tv_center);
		mIncludeTvTitle.setText(R.string.events_spheres);
	}
	@Override
	protected void initView() {
		initTitleView();
		mtvHtml = (WebView) findViewById(R.id.activity_event_more_tv_html);
		mtvHtml.getSettings().setSupportZoom(true);
		mtvHtml.getSettings().setBuiltInZoomControls(true);
		String content = eventDesc;

		// Sets the WebView's default encoding to utf-8 as well, to match the charset given when
		// the content is loaded.
		mtvHtml.getSettings().setDefaultTextEncodingName("utf-8");
		// The charset is passed separately, and the content is taken as is, without URL or
		// base64 decoding.
		mtvHtml.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
	}
	
	
	/**
	 * Wraps the bytes in a stream for Drawable.createFromStream; a null array passes a null
	 * stream.
	 */
	public static Drawable byteToDrawable(byte[] byteArray){
		ByteArrayInputStream ins = null;
		if(byteArray != null){
			ins = new ByteArrayInputStream(byteArray);
		}
		return Drawable.createFromStream(ins, null);
	}

	@Override
	protected void afterViewInit() {
		
		
	}

	@Override
	public void handleAction(Message msg) {
	
		
	}

}
