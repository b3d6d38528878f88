/*
 * Shows one event's details and lets the user sign up for it, open related screens and share it to
 * a WeChat chat. initData takes the event id from the intent, or from a serialized bean when the
 * id extra is blank, and then looks the event up in DataService. afterViewInit draws any cached
 * event at once and always requests fresh details. handleAction tells replies apart by the two
 * message codes from initWhat. initDialog rebuilds the sign-up form rows (one ViewHolder per apply
 * item in holderList) and the image pager, and the confirm button posts the typed answers.
 */
package cn.obsaren.fosun.ui.events;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obsaren.customer.entity.CWFResponse;
import cn.obsaren.customer.entity.CWFResponseByBean;
import cn.obsaren.customer.entity.EventBean;
import cn.obsaren.customer.entity.EventVoteApply;
import cn.obsaren.customer.view.CustomIndicator;
import cn.obsaren.fosun.global.Constants;
import cn.obsaren.fosun.service.DataService;
import cn.obsaren.fosun.utils.GsonUtils;
import cn.obsaren.fosun.utils.URLUtils;
import cn.obsaren.zanduoduo.R;

import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.melsanor.lib.ui.BaseActivity;
import com.melsanor.lib.util.CommonUtils;
import com.melsanor.lib.util.DataConversion;
import com.melsanor.lib.util.DialogUtils;
import com.melsanor.lib.util.ImageManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;

public class EventsDetailActivity extends BaseActivity implements OnClickListener,
		IWXAPIEventHandler{

	/**
	 * Intent extra for the event id; a non-blank value here wins over the id inside the OBJECT_KEY
	 * bean.
	 */
	public static final String INTENT_EVENT_ID = "eventId";
	/**
	 * Extra holding a serialized EventBean; initData uses only its EventId, because event is
	 * replaced by the DataService lookup right after.
	 */
	public static final String OBJECT_KEY = "eventbean";
	private RelativeLayout mIncludeLayLeft;
	private RelativeLayout mIncludeLayRight;
	private TextView mIncludeTvTitle;
	private RelativeLayout mRlObjectives, mRlParticipants,mRlSignup,mRlRegistration;
	private LinearLayout mBt_Vote, mBt_discuss,mBt_Share,mllResistand;
	private Button mBtRegistration;
	private TextView mTvEventName, mTvName, mTvRegistrationNum, mTvDate,
			mTvAddress, mTvObjectives, mTvParticipants, mTvMoreEvent;
	private CustomIndicator indicator;
	/**
	 * Message codes set in initWhat; handleAction uses them to tell a detail reply from a sign-up
	 * submit reply.
	 */
	private int WHAT_GET_EVNET_DETAIL;
	private int WHAT_SUBMIT_EVENT;
	private ViewPager mIvPhoto;
	/**
	 * Image views the pager shows; initDialog rebuilds them on each draw and MyPageAdapter reads
	 * them by position.
	 */
	private List<View> pageViews = new ArrayList<View>();
	/**
	 * Image count, also used by the page listener as the modulus for the indicator position.
	 */
	private int totalCount;
	MyPageAdapter adapter = new MyPageAdapter();
	private List<View> listViews = new ArrayList<View>();
	private View view;
	private ViewHolder holder;
	/**
	 * Null until the DataService cache or a code "200" detail reply supplies it; while it is null,
	 * onClick ignores every view but the registration button.
	 */
	private EventBean event;
	private String eventId;
	/**
	 * Link put in the shared message; set from event.eventUrl in initData and replaced on share
	 * when the event's url is non-blank.
	 */
	private String shareUrl;
	LinearLayout dailogLayout;

	@Override
	protected void initWhat() {
		// Two separate codes are drawn from baseBehavior, so the two replies never share a code.
		WHAT_GET_EVNET_DETAIL = baseBehavior.nextWhat();
		WHAT_SUBMIT_EVENT = baseBehavior.nextWhat();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_event_detail;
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
		eventId = getIntent().getStringExtra(INTENT_EVENT_ID);
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		// 将该app注册到微信
		api.registerApp("YOUR_WECHAT_APP_ID");
		// The bean is only a fallback for the id: with no eventId extra and a bean whose EventId
		// is "7", eventId becomes "7".
		event = (EventBean) getIntent().getSerializableExtra(OBJECT_KEY);
		if (StringUtils.isBlank(eventId) && event != null) {
			eventId = event.EventId;
		}
		// Replaces event with the cached copy for this id; when this returns null, getEventDetail
		// fetches behind a progress dialog instead of drawing first.
		event = DataService.getInstance().getEventById(eventId);
		if(event!=null){
			shareUrl = event.eventUrl;
		}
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
		mIncludeTvTitle.setText(R.string.events_details);
	}

	@Override
	protected void initView() {
		initTitleView();
		mTvEventName = (TextView) findViewById(R.id.activity_eventlist_detail_tv_eventName);
		mRlRegistration = (RelativeLayout) findViewById(R.id.activity_eventlist_detail_rl_registration);
		mBtRegistration = (Button) findViewById(R.id.activity_eventlist_detail_bt_registration);
		mTvName = (TextView) findViewById(R.id.activity_eventlist_detail_tv_name);
		mTvRegistrationNum = (TextView) findViewById(R.id.activity_eventlist_detail_tv_registration_num);
		mTvDate = (TextView) findViewById(R.id.activity_eventlist_detail_tv_date);
		mTvAddress = (TextView) findViewById(R.id.activity_eventlist_detail_tv_address);
		mTvObjectives = (TextView) findViewById(R.id.activity_eventlist_detail_tv_objectives);
		mTvMoreEvent = (TextView) findViewById(R.id.activity_eventlist_detail_tv_viewMore);
		mRlObjectives = (RelativeLayout) findViewById(R.id.activity_eventlist_detail_rl_objectives);
		mRlParticipants = (RelativeLayout) findViewById(R.id.activity_eventlist_detail_rl_participants);
		mTvParticipants = (TextView) findViewById(R.id.activity_eventlist_detail_tv_participants);
		mBt_Vote = (LinearLayout) findViewById(R.id.activity_eventlist_detail_bt_vote);
		mBt_discuss = (LinearLayout) findViewById(R.id.activity_eventlist_detail_ll_discuss);
		mRlSignup = (RelativeLayout) findViewById(R.id.activity_event_detail_rl_signup);
		mBt_Share = (LinearLayout) findViewById(R.id.activity_eventlist_detail_bt_share);
		mllResistand = (LinearLayout) findViewById(R.id.activity_eventlist_detail_ll_registandcheckin);
		// Runs last because bindListener uses every field found above.
		bindListener();
	}

	private void initPage() {
		
	}

	private void bindListener() {
		mRlRegistration.setOnClickListener(this);
		mBt_Vote.setOnClickListener(this);
		mBtRegistration.setOnClickListener(this);
		mTvMoreEvent.setOnClickListener(this);
		mBt_discuss.setOnClickListener(this);
		mRlSignup.setOnClickListener(this);
		mBt_Share.setOnClickListener(this);
	}

	@Override
	protected void afterViewInit() {
		getEventDetail();
	}

	/**
	 * With no event, the fetch runs behind a progress dialog. With a cached event, the page is
	 * drawn at once and the same fetch refreshes it without a dialog. Both replies reach
	 * handleAction under WHAT_GET_EVNET_DETAIL.
	 */
	private void getEventDetail() {
		if(event==null){
			String url = URLUtils.getGetEventDetailJson(eventId);
			if (netBehavior.startGet4String(url, WHAT_GET_EVNET_DETAIL)) {
				// The dialog appears only when startGet4String reports the request started;
				// handleAction cancels it on the reply.
				DialogUtils.showProgressDialog(getActivity(), getString(R.string.loadingTitle));
			}
		}else{
			initDialog(event);
			setDate();
			String url = URLUtils.getGetEventDetailJson(eventId);
			netBehavior.startGet4String(url, WHAT_GET_EVNET_DETAIL);
		}
	}

	@Override
	public void handleAction(Message msg) {
		int what = msg.what;
		if (what == WHAT_GET_EVNET_DETAIL) {
			DialogUtils.cancelProgressDialog();
			String text = (String) msg.obj;
			try {
				CWFResponseByBean<EventBean> jsonData = GsonUtils
						.convertBeanFromJson(text,
								new TypeToken<CWFResponseByBean<EventBean>>() {
								});
				String code = jsonData.code;
				// Only code "200" replaces event. Otherwise the earlier event is drawn again. Any
				// exception from parsing or drawing is printed and a short message is shown.
				if(code!=null&&"200".equals(code)){
					event = jsonData.bean;
				}
				// Runs even when event is still null, so old sign-up rows and pager images are
				// cleared.
				initDialog(event);
				if (event != null) {
					setDate();
				} else {
					// Reached only when neither the cache nor this reply gave an event; the
					// server's message is shown instead.
					Toast.makeText(EventsDetailActivity.this, jsonData.message,
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(EventsDetailActivity.this, "加载失败",
						Toast.LENGTH_LONG).show();
			}
		} else if (what == WHAT_SUBMIT_EVENT) {
			DialogUtils.cancelProgressDialog();
			// The sign-up panel is hidden whatever the reply code is.
			mRlSignup.setVisibility(View.GONE);
			String text = (String) msg.obj;
			try {
				CWFResponse jsonData = GsonUtils.convertBeanFromJson(text,
						CWFResponse.class);
				String code = jsonData.code;
				if(code!=null&&"200".equals(code)){
					// Shows the stored count plus one without changing event.ApplyCount. For
					// example, ApplyCount "12" shows 13人, and a non-numeric count parses as 0 and
					// shows 1.
					mTvRegistrationNum.setText(String.valueOf(DataConversion.parseInt(
							event.ApplyCount, 0)+1)+"人");
					// applyStatus becomes "1" when the event status is "1", else "2"; either way
					// it is no longer "0", so a later setDate keeps the button disabled.
					if("1".equals(event.status)){
						event.applyStatus = "1";
					}else{
						event.applyStatus = "2";
					}
					mBtRegistration.setText("已报名");
					mBtRegistration.setEnabled(false);
				}else{
					mRlSignup.setVisibility(View.GONE);
				}
				// Called for failure codes as well as for success.
				DataService.getInstance().updateEventApplyStatus(eventId);
				Toast.makeText(EventsDetailActivity.this, jsonData.description,
						Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Needs a non-null event. A blank Objectives hides only its text view, while a blank
	 * Participants hides the whole participants row.
	 */
	private void setDate() {
		mTvName.setText(event.Topics);
		mTvRegistrationNum.setText(event.ApplyCount + "人");
		mTvDate.setText(event.StartTimeStr + " 至 " + event.EndTimeStr);
		mTvAddress.setText(event.EventAddress);
		mTvEventName.setText(event.EventTitle);
		if (StringUtils.isNotBlank(event.Objectives)) {
			mTvObjectives.setText(event.Objectives);
		} else {
			mTvObjectives.setVisibility(View.GONE);
		}
		if (StringUtils.isNotBlank(event.Participants)) {
			mTvParticipants.setText(event.Participants);
		} else {
			mRlParticipants.setVisibility(View.GONE);
		}
		// eventsType "1" hides the registration and check-in block. Otherwise the button is
		// enabled only while applyStatus is "0".
		if("1".equals(event.eventsType)){
			mllResistand.setVisibility(View.GONE);
		}else{
			if("0".equals(event.applyStatus)){//未报名
				mBtRegistration.setEnabled(true);
				mBtRegistration.setBackgroundColor(getResources().getColor(R.color.eventdetail_signupBg));
			}else{
				mBtRegistration.setEnabled(false);
				mBtRegistration.setText("已报名");
			}
		}
	}

	/**
	 * Clears the old rows and holderList first, so the cached draw followed by the refreshed reply
	 * does not duplicate rows. The cancel and confirm listeners are set again on each call, and a
	 * null event leaves the form and pager empty.
	 */
	private void initDialog(EventBean event) {
		dailogLayout = (LinearLayout) findViewById(R.id.view_event_signup_ll_layout);
		dailogLayout.removeAllViews();
		holderList.clear();
		if(event!=null&&event.ApplyList!=null){
			for (EventVoteApply apply : event.ApplyList) {
				view = getLayoutInflater()
						.inflate(R.layout.view_event_signup_item, null);
				holder = new ViewHolder();
				holder.tvTitle = (TextView) view
						.findViewById(R.id.view_event_signup_tv_applyTitle);
				holder.etResult = (EditText) view
						.findViewById(R.id.view_event_signup_et_applyResult);
				holder.tvTitle.setText(apply.ApplyTitle+":");
				holder.etResult.setText(apply.ApplyResult);
				dailogLayout.addView(view);
				// Keeps the apply object so confirm can write the typed answer back into it.
				holder.apply = apply;
				holderList.add(holder);
			}
		}
		Button btCancel = (Button) findViewById(R.id.view_event_signup_bt_cancel);
		Button btConfirm = (Button) findViewById(R.id.view_event_signup_bt_confirm);
		btCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mRlSignup.setVisibility(View.GONE);
			}
		});
		btConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				List<EventVoteApply> list = new ArrayList<EventVoteApply>();
				for (ViewHolder holder : holderList) {
					// Writes the answer into the apply objects of event.ApplyList itself, so the
					// typed values also stay on the event.
					holder.apply.ApplyResult = holder.etResult.getText().toString();
					list.add(holder.apply);
				}
				try {
					// If building the JSON body throws, the error is printed and nothing is
					// posted.
					String body = URLUtils.SubmitEventApplyInfoJSON(eventId, list);
					if(netBehavior.startPost4JsonString(Constants.SUBMIT_EVENT_APPLY_INFO_URL(), WHAT_SUBMIT_EVENT, body)){
						DialogUtils.showProgressDialog(getActivity(), getString(R.string.submitting));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// Reset first, so a reply without images leaves the pager empty.
		pageViews.clear();
		totalCount = 0;
		// Like the check above, a null event is skipped here.
		if (event != null && event.ImageList != null && event.ImageList.size() > 0) {
			totalCount = event.ImageList.size();
			for (int i = 0; i < totalCount; i++) {
				ImageView imageview = new ImageView(this);
				imageview.setScaleType(ScaleType.FIT_XY);
				ImageManager.from(this).displayImage(imageview,
						event.ImageList.get(i).ImageUrl,
						R.drawable.defaultloadingimage_2x);
				pageViews.add(imageview);
			}
			// The indicator and pager are set up only when there are images, and only then does
			// the page listener run its modulus; notifyDataSetChanged below runs in every case.
			indicator = (CustomIndicator) findViewById(R.id.indicator);
			indicator.setCount(totalCount);
			mIvPhoto  = (ViewPager) findViewById(R.id.activity_eventlist_detail_iv_photo);
			mIvPhoto.setAdapter(adapter);
			mIvPhoto.setOnPageChangeListener(listener);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * One page per view in pageViews: the view is added on instantiate and removed on destroy.
	 * Each view is its own page key, which is why isViewFromObject compares identity.
	 */
	class MyPageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Keeps the default answer, so notifyDataSetChanged does not ask for existing pages to
			// be rebuilt.
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		public void setPosition(int position) {

		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}
	}

	private OnPageChangeListener listener = new OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// With 3 images, positions 0 to 2 map to indicator dots 0 to 2.
			indicator.setCurrentPosition(position % totalCount);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	@Override
	public void onClick(View v) {
		// Every other view reads fields of event, so clicks on them do nothing until an event is
		// loaded.
		if (event == null && !v.equals(mBtRegistration)) {
			return;
		}
		if (v.equals(mRlRegistration)) {// 跳转报名名单
			Intent intent = new Intent(this, EventsApplyUserListActivity.class);
			intent.putExtra("eventId",
					event.EventId);
			startActivity(intent);
		} else if (v.equals(mBt_Vote)) {// 跳转到投票界面
			Intent intent = new Intent(this, EventVoteListActivity.class);
			intent.putExtra("eventId", event.EventId);
			startActivity(intent);
		} else if (v.equals(mBtRegistration)) {// 报名操作
			// Opens the sign-up panel whose rows initDialog filled; cancel or a submit reply hides
			// it again.
			if(!mRlSignup.isShown()){
				mRlSignup.setVisibility(View.VISIBLE);
			}
			
		} else if (v.equals(mTvMoreEvent)) {// 跳转到更多活动详情界面
			Intent intent = new Intent(this, EventsDetailMoreActivity.class);
			intent.putExtra(EventsDetailMoreActivity.INTENT_EVENT_DESC,
					String.valueOf(event.EventDescription));
			startActivity(intent);
		} else if (v.equals(mBt_discuss)) {
			Intent intent = new Intent(this, EventDiscussActivity.class);
			intent.putExtra("eventId",event.EventId);
			intent.putExtra("eventType",2);
			startActivity(intent);
		}else if(v.equals(mBt_Share)) {
			// 初始化一个WXWebpageObject对象
			WXWebpageObject webpage = new WXWebpageObject();
			// Prefers the event's current url, else keeps the one saved in initData.
			if(StringUtils.isNotBlank(event.eventUrl)){
				shareUrl = event.eventUrl;
			}
			webpage.webpageUrl = shareUrl;

			// 用WXWebpageObject对象初始化一个WXMediaMessage对象
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.description = event.Topics;
			msg.title = event.EventTitle;
			msg.thumbData = CommonUtils.bmpToByteArray(
					BitmapFactory.decodeResource(getResources(),
							R.drawable.icon_2x), true);

			// 构造一个Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The type followed by the current milliseconds; a null type gives just the
			// milliseconds.
			req.transaction = buildTransaction("webpage"); // transaction字段用于唯一标识一个请求
			req.message = msg;
			// Sends the page to a chat session.
			req.scene = SendMessageToWX.Req.WXSceneSession;
			// 调用api接口发送数据到微信
			api.sendReq(req);
		}
	}

	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	private IWXAPI api;

	// 生成缩略图
	public static byte[] bmpToByteArray(final Bitmap bmp,
			final boolean needRecycle) {
		// Compresses to PNG before any recycle, since compress needs a live bitmap. The bytes are
		// copied out before the stream is closed, and a close failure is only printed.
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();

		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	public void onReq(BaseReq req) {
		// Only request types 3 and 4 are logged; others are ignored.
		switch (req.getType()) {
		case 3:
			System.out.println("aa");
			break;
		case 4:
			System.out.println("bb");
			break;
		default:
			break;
		}
	
	}
	@Override
	public void onResp(BaseResp resp) {
		String result;

		// Each branch sets the same empty text, so the toast reads alike for success, cancel,
		// denial and other codes.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = "";
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = "";
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = "";
			break;
		default:
			result = "";
			break;
		}

		Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
	
	}

	/**
	 * One per sign-up row, linking the row's EditText to the apply item its answer belongs to.
	 */
	public class ViewHolder {
		public LinearLayout layout;
		public TextView tvTitle;
		public EditText etResult;
		public EventVoteApply apply;
	}
	
	/**
	 * Rows of the current sign-up form; initDialog fills it and the confirm button reads it.
	 */
	List<ViewHolder> holderList = new ArrayList<ViewHolder>();
}
