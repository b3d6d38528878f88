/*
 * Builds the service tab: it inflates a grid of tiles and fills the header with the session's
 * company name and user name. Unless the session's role list contains "CustomerOrders", it hides
 * the second tile row and shows a toast. Tile widths split the screen width, minus padding, into
 * three, and tile heights follow a scaled drawable. A broadcast receiver is registered in
 * onCreateView and unregistered in onDestroyView; each "new_message_action" broadcast refreshes
 * the unread badge from the push receiver's static count. Only the order tile and the store tile
 * respond to clicks, opening the order screen or the cash QR code screen.
 */
package cn.obsaren.customer.ui;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obsaren.customer.entity.UserBean;
import cn.obsaren.customer.push.MyPushMessageReceiver;
import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.fosun.ui.cashback.CashQrcodeActivity;
import cn.obsaren.fosun.ui.tabhome.TabOrderActivity;
import cn.obsaren.fosun.utils.DensityUtil;
import cn.obsaren.fosun.utils.ImageUtil;
import cn.obsaren.zanduoduo.R;

public class ServiceFragment extends Fragment implements View.OnClickListener{

	/**
	 * Becomes true when any role code equals CustomerOrders; nothing in this class sets it back to
	 * false.
	 */
	private boolean isService=false;
	RelativeLayout left;
	TextView mtitle;
	LinearLayout layout_second;
	TextView home_main_addr;
	TextView home_main_user;
	
	private TextView order_count;
	
	 // 消息广播接收者
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                  if (intent.getAction().equals("new_message_action")) {
                           // 刷新新消息数量
                	  initCount();
                  }
            }
    };
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.service_fragment, container,false);
		layout_second=(LinearLayout) view.findViewById(R.id.layout_second);
		order_count=(TextView) view.findViewById(R.id.order_count);
		left=(RelativeLayout) view.findViewById(R.id.activity_header_rl_left);
		mtitle= (TextView)view.findViewById(R.id.activity_header_tv_center);
		left.setVisibility(View.GONE);
		mtitle.setText("服务");
		home_main_addr=(TextView) view.findViewById(R.id.home_main_addr);
		home_main_user=(TextView) view.findViewById(R.id.home_main_user);
		home_main_addr.setText(SessionApp.getInstance_2().getCusCompanyName());
		home_main_user.setText(SessionApp.getInstance_2().getUserName());
		// Scans every role; one match is enough, and later entries do not change the result.
		for(int i=0;i<SessionApp.roleCodeList.size();i++){
			UserBean.RoleCodeEntity rle=SessionApp.roleCodeList.get(i);
			if(rle.roleCode.equals("CustomerOrders")){
				isService=true;
			}
		}

		if(!isService){
			layout_second.setVisibility(View.INVISIBLE);
			Toast.makeText(getActivity(), "你没有权限", Toast.LENGTH_SHORT).show();
		}
		final RelativeLayout tab_service = (RelativeLayout) view.findViewById(R.id.tab_order_service);
		final LinearLayout tab_store_order = (LinearLayout)view.findViewById(R.id.tab_store_service);
		final LinearLayout tab_money =(LinearLayout) view.findViewById(R.id.tab_money);
		final LinearLayout tab_stock_check=(LinearLayout) view.findViewById(R.id.tab_stock);
		final LinearLayout tab_stock_manager=(LinearLayout) view.findViewById(R.id.tab_stock_manager);
		final LinearLayout test1=(LinearLayout) view.findViewById(R.id.test1);
		tab_service.setOnClickListener(this);
		tab_store_order.setOnClickListener(this);

		 /**
		 * 动态设置首页列表项 单个 宽高
		 */
		int padding = (int)getResources().getDimension(R.dimen.tab_home_padding);
		// Example: a 1080px screen with 30px padding gives (1080 - 60) / 3 = 340px per tile.
		int w = (int)((DensityUtil.getWidthInPx(getActivity()) - padding*2) / 3.0f);
		ViewGroup.LayoutParams params = 	tab_service.getLayoutParams();
		params.width = w;
		// The tab_event drawable scaled to the tile width supplies the height, so tiles keep that
		// image's aspect ratio. One LayoutParams object is shared by all six tiles, so they all
		// get the same size.
		Bitmap bitmap = ImageUtil.zoomImgByWidth(getActivity().getBaseContext(), R.drawable.tab_event, params.width);
		params.height = bitmap.getHeight();			
		tab_service.setLayoutParams(params);
		tab_store_order.setLayoutParams(params);
		tab_stock_check.setLayoutParams(params);
		tab_money.setLayoutParams(params);
		tab_stock_manager.setLayoutParams(params);
		test1.setLayoutParams(params);
		
		// Registered here because onReceive updates a view that exists only after inflation;
		// onDestroyView undoes the registration.
		registerBoradcastReceiver();
		initCount();
		return view;
	}

    @Override
	  public void onClick(View v) {
	    // Dispatches by view id; only the two tiles given this listener in onCreateView can reach
	    // here.
	    switch (v.getId()) {
	    	
	     
	      case R.id.tab_order_service :
	    	
	    	startActivity(new Intent(getActivity(),TabOrderActivity.class));
	    	
	    	 break;
	      case R.id.tab_store_service:
	    	  Intent intent = new Intent(getActivity(), CashQrcodeActivity.class);
	    	  
	    	  startActivity(intent);
	    	
	      default :  
	        break;
	    }
	  }
    
    public void registerBoradcastReceiver(){
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("new_message_action");
        //注册广播        
        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
    }
    
    private void initCount(){
        // The badge is shown and updated only when the count is non-zero; a zero count leaves its
        // visibility and text as they were.
        if(0!=MyPushMessageReceiver.messageCount){
                 order_count.setVisibility(View.VISIBLE);
                 order_count.setText(MyPushMessageReceiver.messageCount+"");
        }
    }
    
    @Override
    public void onDestroyView() {
          super.onDestroyView();
          //注销广播
          getActivity().unregisterReceiver(mBroadcastReceiver);
    }
  
}
