/*
 * Home dashboard fragment for the "消费创业" screen. It shows the session's company and user name and
 * hides the first block with a toast unless some role has code "CustomerService". It sizes six
 * tabs to a third of the usable screen width, and their clicks open the product, event, member and
 * order pages. The manager and analyse tabs are opened only after a gesture check. A receiver for
 * "new_message_action" refreshes the order badge from MyPushMessageReceiver.messageCount; it is
 * registered with the view and unregistered in onDestroyView.
 */
package cn.obsaren.customer.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obsaren.customer.entity.UserBean;
import cn.obsaren.customer.push.MyPushMessageReceiver;
import cn.obsaren.fosun.global.Configuration;
import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.fosun.ui.events.MyWebActivity;
import cn.obsaren.fosun.ui.member.MemberQrcodeActivity;
import cn.obsaren.fosun.ui.order.EventWebViewActivity;
import cn.obsaren.fosun.ui.product.ProductWebViewActivity;
import cn.obsaren.fosun.utils.DensityUtil;
import cn.obsaren.fosun.utils.ImageUtil;
import cn.obsaren.fosun.utils.StringUtil;
import cn.obsaren.zanduoduo.R;

import com.wujay.fund.GestureVerifyActivity;

public class DircterFragment extends Fragment implements OnClickListener{
	private TextView order_info_count;
	/**
	 * Only ever set to true, by the role loop in onCreateView, so on a reused instance it stays
	 * true once a matching role was seen.
	 */
	public boolean isOrder=false;
	/**
	 * Used both as the startActivityForResult request code and as the selector of the target page
	 * in veriGesturePwd and onActivityResult.
	 */
	public static final int TAB_RESULT_MANAGER = 10;
	public static final int TAB_RESULT_ANALYSE = 11;
	LinearLayout layout_first;
	RelativeLayout left;
	TextView mtitle;
	TextView home_main_addr,home_main_user;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View  view = inflater.inflate(R.layout.directer_fragment, container, false);
		layout_first=(LinearLayout)view.findViewById(R.id.layout_first);
		left =(RelativeLayout)view.findViewById(R.id.activity_header_rl_left);
		mtitle=(TextView)view.findViewById(R.id.activity_header_tv_center);
		left.setVisibility(View.GONE);
		mtitle.setText("消费创业");
		home_main_addr=(TextView)view.findViewById(R.id.home_main_addr);
		home_main_user=(TextView)view.findViewById(R.id.home_main_user);
		home_main_addr.setText(SessionApp.getInstance_2().getCusCompanyName());
		home_main_user.setText(SessionApp.getInstance_2().getUserName());
		// Every role is scanned and one match is enough; duplicate matching roles just set the
		// flag again.
		for (int i = 0; i < SessionApp.roleCodeList.size(); i++) {
			
			UserBean.RoleCodeEntity rle= SessionApp.roleCodeList.get(i);
			if(rle.roleCode.equals("CustomerService")){
				isOrder=true;
				
			}
			
		}
		// INVISIBLE rather than GONE keeps the block's space, so the tabs below do not move up.
		// The tabs still get their click listeners.
		if (!isOrder) {
			layout_first.setVisibility(View.INVISIBLE);
			Toast.makeText(getActivity(), "你没有权限", Toast.LENGTH_SHORT).show();
		}
		
		LinearLayout tab_store =  (LinearLayout) view.findViewById(R.id.tab_store);
		LinearLayout tab_event =  (LinearLayout) view.findViewById(R.id.tab_event);
		LinearLayout tab_member =  (LinearLayout) view.findViewById(R.id.tab_member);
		LinearLayout	tab_manager =(LinearLayout)view.findViewById(R.id.tab_manager);
		LinearLayout	tab_analyse =(LinearLayout)view.findViewById(R.id.tab_analyse);
		RelativeLayout	tab_order =(RelativeLayout)view.findViewById(R.id.tab_order);
		order_info_count=(TextView)view.findViewById(R.id.my_order_count);
		
		tab_store.setOnClickListener(this);
		tab_member.setOnClickListener(this);
		tab_manager.setOnClickListener(this);
		tab_event.setOnClickListener(this);
		tab_order.setOnClickListener(this);
		tab_analyse.setOnClickListener(this);
		
		
		
		// 屏幕宽度
		int padding = (int)getResources().getDimension(R.dimen.tab_home_padding);
		// Three tabs per row share the width left after padding on both sides, e.g. 1080 px wide
		// with 30 px padding gives (1080 - 60) / 3 = 340 px per tab.
		int w = (int)((DensityUtil.getWidthInPx(getActivity())-padding*2)/3.0f);
		
		// A single LayoutParams instance is handed to all six tabs, so they share one width and
		// one height. The height is taken from the tab_event bitmap scaled to that width.
		ViewGroup.LayoutParams params = tab_order.getLayoutParams();
		params.width = w;
		Bitmap bitmap = ImageUtil.zoomImgByWidth(getActivity().getBaseContext(), R.drawable.tab_event, params.width); 
		params.height = bitmap.getHeight();
		tab_store.setLayoutParams(params);
		tab_member.setLayoutParams(params);
		tab_manager.setLayoutParams(params);
		tab_event.setLayoutParams(params);
		tab_order.setLayoutParams(params);
		tab_analyse.setLayoutParams(params);
		
		// Registered once per created view and paired with the unregister in onDestroyView.
		registerBoradcastReceiver();
		// Shows the badge at once if messages arrived before this view existed.
		initCount();
		return view;
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Read on every click, so each URL below is built from the current configured root.
		String   root_url=Configuration.getProperty("root_url");
		switch (v.getId()) {
		case R.id.tab_store:
			startActivity(new Intent(getActivity(),ProductWebViewActivity.class));
			break;
		case R.id.tab_event:
			// The session's customer id and user id are appended to the activity list page.
			// isShare=true is passed along to EventWebViewActivity.
			String url = root_url+"/HtmlApps/html/common/activity/activityListNew.html?" + "eventType={eventType}&APP_TYPE=SUBSCIBE&"
					+"&customerId="+SessionApp.getInstance_2().getCustomerId()+"&userId="+SessionApp.getInstance_2().getUserId_2();
			intent.setClass(getActivity(), EventWebViewActivity.class);
			intent.putExtra("url",url);
			intent.putExtra("isShare", true);
			startActivity(intent);
			break;
		case R.id.tab_member:
			startActivity(new Intent(getActivity(), MemberQrcodeActivity.class));
			break;
		case R.id.tab_manager:
			veriGesturePwd("manager_password",TAB_RESULT_MANAGER);
			break;
		case R.id.tab_analyse:
			veriGesturePwd("analy_password",TAB_RESULT_ANALYSE);
			break;
		case R.id.tab_order:
			// The badge is hidden when the order list opens. Only a later broadcast with a nonzero
			// count shows it again, because initCount never hides it.
			order_info_count.setVisibility(View.GONE);
			
			String  order_url= root_url+"/HtmlApps/html/public/AllSales/order_list.html?" + "eventType={eventType}&APP_TYPE=SUBSCIBE&"
					+"&customerId="+SessionApp.getInstance_2().getCustomerId()+"&userId="+SessionApp.getInstance_2().getUserId_2();
			
			// The order list opens in MyWebActivity with show=false.
			intent.setClass(getActivity(), MyWebActivity.class);
			intent.putExtra("url", order_url);
			intent.putExtra("show", false);
			startActivity(intent);
			break;
		}
	}
	/**
	 * An empty stored gesture password skips verification and jumps straight to the target.
	 * Otherwise GestureVerifyActivity receives the password and requestCode as extras, and its
	 * result opens the page.
	 */
	private void veriGesturePwd(String key,int requestCode){
		SharedPreferences preferences = getActivity().getSharedPreferences("user_gesture_pwd", Context.MODE_PRIVATE);
		// One stored pattern guards both the manager and the analyse tab. The default "" means no
		// pattern is set.
		String gesturePwd = preferences.getString("gesture_password", "");
		Intent intent = new Intent();
		if (StringUtil.isEmpty(gesturePwd)) {
			if(requestCode == TAB_RESULT_MANAGER){
				jumpManager();
			}
			if(requestCode == TAB_RESULT_ANALYSE){
				jumpAnaly();
			}
		} else {
			intent.setClass(getActivity(), GestureVerifyActivity.class);
			intent.putExtra("gesturePwd", gesturePwd);
			intent.putExtra("requestCode", requestCode);
			// The request code comes back in onActivityResult, where it picks the page to open.
			startActivityForResult(intent, requestCode);
		}
	}
	/**
	 * With &&, data is read only for RESULT_OK, and a missing or false "isVeri" extra opens
	 * nothing. Request codes other than the two tab codes are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The page opens once the pattern was drawn right.
		if (resultCode == Activity.RESULT_OK && data.getBooleanExtra("isVeri", false)) {
			if (requestCode == TAB_RESULT_MANAGER) {
				jumpManager();
			} else if (requestCode == TAB_RESULT_ANALYSE) {
				jumpAnaly();
			}
		}
	}
	private void jumpAnaly() {
		// The analyse tab opens PriceCollectActivity, which is told by flag "analy" which view to
		// show.
		Intent intent = new Intent(getActivity(), PriceCollectActivity.class);
		intent.putExtra("flag", "analy");
		startActivity(intent);
	}
	private void jumpManager() {
		Intent intent = new Intent(getActivity(), MyWebActivity.class);
		String   manager_url=Configuration.getProperty("root_url");
		// The manager URL adds openId= app after the same customer and user ids from the session,
		// and MyWebActivity is given flag "manager".
		String m_url=manager_url
				+"/HtmlApps/html/public/AllSales/customer_management.html?"
				+ "customerId="+SessionApp.getInstance_2().getCustomerId()+
				"&userId="+SessionApp.getInstance_2().getUserId_2()
				+"&openId= app";
		intent.putExtra("url", m_url);
		intent.putExtra("flag", "manager");
		startActivity(intent);
	}
	
	//注册广播
	public void registerBoradcastReceiver() {
	      IntentFilter myIntentFilter = new IntentFilter();
	      // Must match the action string that senders broadcast for new messages, or the badge is
	      // never refreshed.
	      myIntentFilter.addAction("new_message_action");	     
	      getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	  }

	/**
	 * Created once with the fragment, so the same instance is both registered and unregistered;
	 * unregisterReceiver needs the instance that was registered.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			 if(intent.getAction().equals("new_message_action")){
					initCount();
			}
		}
	};

	
	
	private void initCount(){
		// Reads the shared static count without resetting it. A count of 0 leaves the badge in
		// whatever state it is already in.
		if(MyPushMessageReceiver.messageCount!=0){
			order_info_count.setVisibility(View.VISIBLE);
			order_info_count.setText(MyPushMessageReceiver.messageCount+"");
		}
		
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Without this, each recreated view would add another registration, and a receiver still
		// registered when the activity is destroyed is reported as leaked.
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}
	
}
