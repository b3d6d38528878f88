/*
 * Builds the home screen: it reads the user's role codes from SessionApp to decide which of the
 * sale and store toggle buttons show and which panel is selected first. It also sizes the grid of
 * tab tiles to a third of the screen width and routes each tile click to another activity or web
 * page. A broadcast receiver, registered in initData and unregistered in onDestroy, copies
 * MyPushMessageReceiver.messageCount into two badge views whenever "new_message_action" arrives;
 * afterViewInit does the same once. The manager and analysis tiles check a stored gesture password
 * first and, when one exists, open only after GestureVerifyActivity returns a verified result to
 * onActivityResult.
 */
package cn.obsaren.fosun.ui.tabhome;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obsaren.customer.entity.UserBean;
import cn.obsaren.customer.push.MyPushMessageReceiver;
import cn.obsaren.fosun.global.Configuration;
import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.fosun.ui.base.EasyWebViewActivity;
import cn.obsaren.fosun.ui.cashback.CashQrcodeActivity;
import cn.obsaren.fosun.ui.events.MyWebActivity;
import cn.obsaren.fosun.ui.member.MemberQrcodeActivity;
import cn.obsaren.fosun.ui.order.CollectMoneyScanActivity;
import cn.obsaren.fosun.ui.order.EventWebViewActivity;
import cn.obsaren.fosun.ui.product.ProductWebViewActivity;
import cn.obsaren.fosun.ui.set.SetActivity;
import cn.obsaren.fosun.utils.DensityUtil;
import cn.obsaren.fosun.utils.ImageUtil;
import cn.obsaren.fosun.utils.StringUtil;
import cn.obsaren.fosun.utils.ToastUtil;
import cn.obsaren.zanduoduo.R;

import com.melsanor.lib.ui.BaseActivity;
import com.wujay.fund.GestureVerifyActivity;

/**
 * 主页
 */
public class TabHomeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView declare_copyright;
    private TextView home_main_addr;
    private TextView home_main_user;
    private TextView main_sale;
    private TextView main_store;
    private RelativeLayout tab_header;
    private TextView text_slogan_one;
    private TextView text_slogan_two;

    private TextView order_info_count;
    private TextView order_count;

    private RelativeLayout info_class;
    private LinearLayout layout_first;
    private LinearLayout layout_second;
    private LinearLayout main_info;

    /**
     * Set in initView when a role code equals "CustomerService"; together with isservice it
     * decides which toggle buttons are shown and which one is clicked first.
     */
    private boolean isorder = false;
    /**
     * Set in initView when a role code equals "CustomerOrders".
     */
    private boolean isservice = false;

    private TextView txt_login_out;

    /**
     * Never assigned in this class, so it keeps the default 0; onActivityResult compares request
     * codes against it.
     */
    private static int REQUEST_SCAN_RESULT;

    /**
     * Request codes for gesture verification; veriGesturePwd and onActivityResult use them to
     * choose which page opens after the check.
     */
    public static final int TAB_RESULT_MANAGER = 10;
    public static final int TAB_RESULT_ANALYSE = 11;

    @Override
    protected void initWhat() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected int getTitleType() {
        return 0;   //0不需要标题界面

    }

    @Override
    protected int getTitleLayout() {
        return 0;

    }

    @Override
    protected void initData() {

        // This registration is undone in onDestroy, so each registration pairs with exactly one
        // unregister.
        registerBoradcastReceiver();//注册接收通知消息广播
    }

    /**
     * Shows both badges with the pending push message count when it is nonzero. A zero count
     * leaves their visibility unchanged; within this class only a click on the order tile hides
     * them.
     */
    private void initCount() {
        if (MyPushMessageReceiver.messageCount != 0) {
            order_info_count.setVisibility(View.VISIBLE);
            order_count.setVisibility(View.VISIBLE);
            // Concatenating with "" turns the int into text, because setText(int) would treat the
            // number as a string resource id.
            order_info_count.setText("" + MyPushMessageReceiver.messageCount);
            order_count.setText("" + MyPushMessageReceiver.messageCount);
        }
    }

    public void registerBoradcastReceiver() {
        // 注册接收消息广播
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("new_message_action");
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The filter admits only this action, so this check matches the one action added in
            // registerBoradcastReceiver.
            if (intent.getAction().equals("new_message_action")) {
                initCount();
            }
        }
    };

    @Override
    protected void initView() {
        // Scans every role of the logged-in user; a duplicate role just sets the same flag again,
        // and an empty list leaves both flags false.
        for (int i = 0; i < SessionApp.roleCodeList.size(); i++) {
            UserBean.RoleCodeEntity rle = SessionApp.roleCodeList.get(i);
            if (rle.roleCode.equals("CustomerService")) {

                isorder = true;
            }
            if (rle.roleCode.equals("CustomerOrders")) {

                isservice = true;
            }
        }


        home_main_addr = (TextView) findViewById(R.id.home_main_addr);
        home_main_user = (TextView) findViewById(R.id.home_main_user);

        home_main_addr.setText(SessionApp.getInstance().getCusCompanyName());
        home_main_user.setText(SessionApp.getInstance().getUserName());

        tab_header = (RelativeLayout) findViewById(R.id.tab_header);

        layout_first = (LinearLayout) findViewById(R.id.layout_first);
        layout_second = (LinearLayout) findViewById(R.id.layout_second);
        main_info = (LinearLayout) findViewById(R.id.main_info);
        info_class = (RelativeLayout) findViewById(R.id.info_class);

        layout_first.setOnClickListener(this);
        layout_second.setOnClickListener(this);
        main_info.setOnClickListener(this);
        info_class.setOnClickListener(this);

        // Starts with the second panel hidden; a performClick on main_store further down may show
        // it again.
        layout_second.setVisibility(View.GONE);

        text_slogan_one = (TextView) findViewById(R.id.text_slogan_one);
        text_slogan_two = (TextView) findViewById(R.id.text_slogan_two);
        order_info_count = (TextView) findViewById(R.id.my_order_count);
        order_count = (TextView) findViewById(R.id.order_count);
        txt_login_out = (TextView) findViewById(R.id.txt_set);
        declare_copyright = (ImageView) findViewById(R.id.declare_copyright);
        main_sale = (TextView) findViewById(R.id.main_sale);
        main_store = (TextView) findViewById(R.id.main_store);

        txt_login_out.setOnClickListener(this);
        declare_copyright.setOnClickListener(this);

        main_sale.setOnClickListener(this);
        main_store.setOnClickListener(this);

        // Worked cases: with only the first flag set, only sale shows and is selected; with only
        // the second, only store shows and is selected; with both, both show and sale is selected.
        // With neither, the toggles keep their layout visibility and no panel switch runs.
        if (isorder && !isservice) {
            main_sale.setVisibility(View.VISIBLE);
            main_store.setVisibility(View.GONE);

            // performClick runs onClick right away, which only works because the listeners were
            // set just above.
            main_sale.performClick();
        }

        if (!isorder && isservice) {
            main_sale.setVisibility(View.GONE);
            main_store.setVisibility(View.VISIBLE);

            main_store.performClick();
        }
        if (isorder && isservice) {
            main_sale.setVisibility(View.VISIBLE);
            main_store.setVisibility(View.VISIBLE);

            main_sale.performClick();
        }

        LinearLayout tab_store = (LinearLayout) findViewById(R.id.tab_store);
        LinearLayout tab_event = (LinearLayout) findViewById(R.id.tab_event);
        LinearLayout tab_member = (LinearLayout) findViewById(R.id.tab_member);
        LinearLayout tab_manager = (LinearLayout) findViewById(R.id.tab_manager);
        LinearLayout tab_analyse = (LinearLayout) findViewById(R.id.tab_analyse);
        RelativeLayout tab_order = (RelativeLayout) findViewById(R.id.tab_order);
        RelativeLayout tab_service = (RelativeLayout) findViewById(R.id.tab_order_service);
        LinearLayout tab_store_order = (LinearLayout) findViewById(R.id.tab_store_service);
        LinearLayout tab_money = (LinearLayout) findViewById(R.id.tab_money);
        LinearLayout tab_stock_check = (LinearLayout) findViewById(R.id.tab_stock);
        LinearLayout tab_stock_manager = (LinearLayout) findViewById(R.id.tab_stock_manager);
        LinearLayout test1 = (LinearLayout) findViewById(R.id.test1);

        tab_store.setOnClickListener(this);
        tab_member.setOnClickListener(this);
        tab_manager.setOnClickListener(this);
        tab_event.setOnClickListener(this);
        tab_order.setOnClickListener(this);
        tab_analyse.setOnClickListener(this);
        tab_service.setOnClickListener(this);
        tab_store_order.setOnClickListener(this);
        tab_money.setOnClickListener(this);
        tab_stock_check.setOnClickListener(this);
        tab_stock_manager.setOnClickListener(this);

        // 计算图标宽高
        int padding = (int) getResources().getDimension(R.dimen.tab_home_padding);// 自定义的获得dimens.xml中的值

        // Three tiles fit per row: for a 1080 px width with 30 px padding, (1080 - 60) / 3 = 340
        // px per tile, truncated to an int.
        int w = (int) ((DensityUtil.getWidthInPx(this) - padding * 2) / 3.0F);

        // A single LayoutParams object taken from tab_order is shared by all twelve tiles below,
        // so every tile gets the same width and height.
        ViewGroup.LayoutParams params = tab_order.getLayoutParams();
        params.width = w;

        // The height comes from scaling the tab_event drawable to the tile width, so each tile
        // keeps that image's aspect ratio; the bitmap is used only for its height.
        Bitmap bitmap = ImageUtil.zoomImgByWidth(getBaseContext(), R.drawable.tab_event, params.width);
        params.height = bitmap.getHeight();

        tab_store.setLayoutParams(params);
        tab_member.setLayoutParams(params);
        tab_manager.setLayoutParams(params);
        tab_event.setLayoutParams(params);
        tab_order.setLayoutParams(params);
        tab_analyse.setLayoutParams(params);
        tab_service.setLayoutParams(params);
        tab_store_order.setLayoutParams(params);

        tab_stock_check.setLayoutParams(params);
        tab_money.setLayoutParams(params);
        tab_stock_manager.setLayoutParams(params);
        test1.setLayoutParams(params);
    }



    @Override
    protected void afterViewInit() {
        // Shows the badge for any count MyPushMessageReceiver already holds when the view is first
        // built, without waiting for a broadcast.
        initCount();
    }


    @Override
    public void handleAction(Message msg) {

    }

    @Override
    public void onClick(View v) {
        // One Intent is prepared for each click, and only the cases that call setClass use it.
        // root_url is read on every click, even for cases that don't need it.
        Intent intent = new Intent();
        String root_url = Configuration.getProperty("root_url");
        String urlStr =null;
        switch (v.getId()) {
            // The two toggles act as a segmented control: the chosen one gets white text on its
            // pressed background, the other gets black text on its normal background, and the
            // matching panel is shown.
            case R.id.main_sale:
                main_store.setTextColor(getResources().getColor(com.melsanor.lib.ui.R.color.black));
                main_store.setBackgroundResource(R.drawable.ac_tab_button_right_normal);

                main_sale.setTextColor(getResources().getColor(com.melsanor.lib.ui.R.color.white));
                main_sale.setBackgroundResource(R.drawable.ac_tab_button_left_press);
                layout_first.setVisibility(View.VISIBLE);
                layout_second.setVisibility(View.GONE);

                break;
            case R.id.main_store:
                //店面
                main_sale.setTextColor(getResources().getColor(com.melsanor.lib.ui.R.color.black));
                main_sale.setBackgroundResource(R.drawable.ac_tab_button_left_normal);

                main_store.setTextColor(getResources().getColor(com.melsanor.lib.ui.R.color.white));
                main_store.setBackgroundResource(R.drawable.ac_tab_button_right_press);
                layout_first.setVisibility(View.GONE);
                layout_second.setVisibility(View.VISIBLE);
                break;
            case R.id.txt_set: //设置
                startActivity(new Intent(TabHomeActivity.this, SetActivity.class));
                break;
            case R.id.tab_store:
                startActivity(new Intent(TabHomeActivity.this, ProductWebViewActivity.class));
                break;
            case R.id.tab_event:
                // The {eventType} placeholder is sent as literal text; the customer and user ids
                // come from the current SessionApp session.
                urlStr = root_url + "/HtmlApps/html/common/activity/activityListNew.html?" + "eventType={eventType}&APP_TYPE=SUBSCIBE&" + "&customerId="
                        + SessionApp.getInstance().getCustomerId() + "&userId=" + SessionApp.getInstance().getUserId_2();
                intent.setClass(this, EventWebViewActivity.class);
                intent.putExtra("url", urlStr);
                intent.putExtra("isShare", true);
                startActivity(intent);
                break;
            case R.id.tab_member:
                startActivity(new Intent(TabHomeActivity.this, MemberQrcodeActivity.class));

                break;
            case R.id.tab_manager:
                // The key argument is not read by veriGesturePwd, which always checks the shared
                // "gesture_password" entry; only the request code decides which page opens.
                veriGesturePwd("manager_password", TAB_RESULT_MANAGER);

                break;
            case R.id.tab_analyse:
                veriGesturePwd("analy_password", TAB_RESULT_ANALYSE);

                break;
            case R.id.tab_order:
                // Tapping orders hides both unread badges before the order list opens; the count
                // in MyPushMessageReceiver is not reset here.
                order_info_count.setVisibility(View.GONE);
                order_count.setVisibility(View.GONE);

                String order_url = root_url + "/HtmlApps/html/public/AllSales/order_list.html?" + "eventType={eventType}&APP_TYPE=SUBSCIBE&" + "&customerId="
                        + SessionApp.getInstance().getCustomerId() + "&userId=" + SessionApp.getInstance().getUserId_2();

                intent.setClass(this, MyWebActivity.class);
                intent.putExtra("url", order_url);
                intent.putExtra("show", false);
                startActivity(intent);

                break;
            case R.id.tab_order_service:
                startActivity(new Intent(TabHomeActivity.this, TabOrderActivity.class));

                break;
            case R.id.tab_store_service:

                startActivity(new Intent(TabHomeActivity.this, CashQrcodeActivity.class));

                break;
            case R.id.tab_money:
                startActivity(new Intent(TabHomeActivity.this, CollectMoneyScanActivity.class));

                break;
            case R.id.tab_stock:
                // Both stock tiles only show a short toast and open nothing.
                ToastUtil.showToast(this, "此模块敬请期待", Toast.LENGTH_SHORT);
                break;
            case R.id.tab_stock_manager:
                ToastUtil.showToast(this, "此模块敬请期待", Toast.LENGTH_SHORT);

                break;
            case R.id.info_class:
                intent.setClass(this, EasyWebViewActivity.class);
                // Both info links are built from the book_url property plus a fixed path and
                // opened in EasyWebViewActivity.
                intent.putExtra("url", Configuration.getProperty("book_url") + "/manage/book/3vsv32/ ");
                startActivity(intent);
                break;
            case R.id.declare_copyright:
                intent.setClass(this, EasyWebViewActivity.class);
                intent.putExtra("url", Configuration.getProperty("book_url") + "/manage/book/5ptklr/");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * When no gesture password is stored (missing or empty), the requested page opens at once;
     * otherwise the page opens later from onActivityResult. Request codes other than 10 and 11
     * open nothing on the direct path.
     */
    private void veriGesturePwd(String key, int requestCode) {
        SharedPreferences sPrefs = this.getSharedPreferences("user_gesture_pwd", Context.MODE_PRIVATE);
        String gesturePwd = sPrefs.getString("gesture_password", "");
        Intent intent = new Intent();
        if (StringUtil.isEmpty(gesturePwd)) {
            if (requestCode == TAB_RESULT_MANAGER) {
                jumpManager();
            }

            if (requestCode == TAB_RESULT_ANALYSE) {
                jumpAnaly();
            }
        } else {

            // GestureVerifyActivity gets the stored password; its result, under the request code,
            // opens the page that was asked for.
            intent.setClass(TabHomeActivity.this, GestureVerifyActivity.class);
            intent.putExtra("gesturePwd", gesturePwd);
            intent.putExtra("requestCode", requestCode);
            startActivityForResult(intent, requestCode);
        }

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent intent = new Intent();
        // A cancelled verification returns something other than RESULT_OK, so nothing opens.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {

                case TAB_RESULT_MANAGER:
                    // REQUEST_SCAN_RESULT is 0, so for request codes 10 and 11 this check passes.
                    if (requestCode != REQUEST_SCAN_RESULT) {

                        // A RESULT_OK reply is expected to carry an Intent. A missing "isVeri"
                        // extra defaults to false, so the page opens only on an explicit true.
                        boolean isVeri = data.getBooleanExtra("isVeri", false);
                        if (isVeri) {
                            jumpManager();

                        }
                    }
                    break;
                case TAB_RESULT_ANALYSE:
                    if (requestCode != REQUEST_SCAN_RESULT) {

                        boolean isVeri = data.getBooleanExtra("isVeri", false);
                        if (isVeri) {
                            jumpAnaly();

                        }
                    }
                    break;
            }

        }
    }

    private void jumpAnaly() {

        Intent intent = new Intent(this, MyWebActivity.class);
        String root_urlStr = Configuration.getProperty("root_url");
        // The analysis page gets customerId and userId from the session and a fixed openId value;
        // "analy" travels as the "flag" extra next to the url.
        String urlStr = root_urlStr + "/HtmlApps/html/public/AllSales/sales_statistics.html?" + "customerId=" + SessionApp.getInstance().getCustomerId() + "&userId=" + SessionApp.getInstance().getUserId_2() + "&openId= app";
        intent.putExtra("url", urlStr);
        intent.putExtra("flag", "analy");
        startActivity(intent);
    }

    private void jumpManager() {

        Intent intent = new Intent(this, MyWebActivity.class);

        String manager_url = Configuration.getProperty("root_url");
        // Built the same way as the analysis URL in jumpAnaly, but for the customer management
        // page and with the "manager" flag.
        String m_url = manager_url + "/HtmlApps/html/public/AllSales/customer_management.html?" + "customerId=" + SessionApp.getInstance().getCustomerId() + "&userId=" + SessionApp.getInstance().getUserId_2() + "&openId= app";

        intent.putExtra("url", m_url);
        intent.putExtra("flag", "manager");
        startActivity(intent);
    }

    /**
     * 捕捉返回键的方法
     */
    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {

        // For the back key, a confirmation dialog is shown first. On confirm it calls
        // SessionApp.killStage and then finishes this activity; the cancel button only closes the
        // dialog.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) // 按了返回键，则询问是否退出
        {
            new AlertDialog.Builder(this).setTitle(R.string.noteTitle).setMessage(getString(R.string.SureQuit)).setPositiveButton(R.string.sureTitle, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {

                    // 完全退出应用程序
                    SessionApp.killStage();

                    TabHomeActivity.this.finish();
                }
            }).setNegativeButton(R.string.cancelTitle, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();

        }
        return false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData; without it the receiver would stay registered
        // after this activity is gone.
        unregisterReceiver(mBroadcastReceiver);  // 删除广播监听器
    }
}
