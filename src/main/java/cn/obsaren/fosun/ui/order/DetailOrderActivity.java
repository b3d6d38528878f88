/*
 * Loads and shows one order's details. It reads orderId and groupType from the launching intent,
 * and groupType decides which bottom button bar is visible. When the network is available, it
 * sends a GET request for the order detail, and handleAction fills the views from the JSON reply.
 * initView reads groupType, which initData sets, so initData must run before initView for the bar
 * choice to apply. Every field the reply fills is found in initView, so initView must also have
 * run before the reply is handled.
 */
package cn.obsaren.fosun.ui.order;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.obsaren.customer.entity.DetailOrderEntity;
import cn.obsaren.fosun.adapter.DetailOrderProductAdapter;
import cn.obsaren.fosun.global.Configuration;
import cn.obsaren.fosun.ui.base.BaseActivity;
import cn.obsaren.fosun.ui.product.ProductUrlUtil;
import cn.obsaren.fosun.ui.widget.MyListView;
import cn.obsaren.fosun.utils.StringUtil;
import cn.obsaren.zanduoduo.R;

import com.google.gson.Gson;
import com.melsanor.lib.util.CommonUtils;
import com.melsanor.lib.util.DialogUtils;

import java.util.HashMap;
import java.util.Map;

public class DetailOrderActivity extends BaseActivity {

    /**
     * Request code given to startGet4String; handleAction matches msg.what against it to route the
     * order-detail reply.
     */
    private static final int WHAT_GET_DETAIL_ORDER = 100;

    private TextView mOrderStatus;
    private TextView mOrderDate;
    private TextView mOrderPrice;

    private MyListView mListView;
    private DetailOrderProductAdapter mAdapter;

    private TextView mTotalPrice;
    private TextView mTotalQty;

    private TextView mReceiptName;
    private TextView mReceiptMobile;
    private TextView mReceiptAddress;
    private TextView mReceiptNote;
    private TextView mRemark;

    private TextView mRealPrice;
    private TextView mOrderMonpey;
    private TextView mDeliveryFee;
    private TextView mCouponCut;
    private TextView mIntegralCut;
    private TextView mAccountBalance;
    private View mPayLayout;
    private Button mCancelOrder;
    private Button mPayOrder;
    private View mConfirmReceiptLayout;
    private Button mConfirmReceiptBtn;

    /**
     * Parsed reply, kept after handleAction runs; it is null until the first reply arrives.
     */
    private DetailOrderEntity orderEntity;
    private String orderId;

    /**
     * 1 shows the pay/cancel bar, 2 shows the confirm-receipt bar and 3 hides both. Any other
     * value leaves both bars as the layout declares them.
     */
    private int groupType;

    @Override
    protected void initWhat() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detail_order;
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

        // A missing extra gives a null orderId, and that null is still put into the request
        // parameters.
        orderId = getIntent().getStringExtra("orderId");
        // Defaults to 1, the pay/cancel bar, when the intent carries no groupType.
        groupType = getIntent().getIntExtra("groupType", 1);

        // Without a network nothing is requested and no progress dialog appears, so the views keep
        // their layout contents.
        if (CommonUtils.isNetworkAvailable(this)) {
            DialogUtils.showProgressDialog(this, getString(R.string.loadingTitle), false);
            String url;
            Map<String, Object> specialMap = new HashMap<String, Object>();
            specialMap.put("orderId", orderId);
            // Every "?" is stripped from the configured base URL before generateReqUrl combines it
            // with the method name and orderId.
            url = ProductUrlUtil.generateReqUrl(Configuration.getProperty("dev_base_url_2").replace("?",
                    ""),
                    "Order.Order.GetOrderDetail", specialMap);

            // The reply comes back through handleAction with what set to WHAT_GET_DETAIL_ORDER,
            // and the progress dialog is closed there.
            netBehavior.startGet4String(url, WHAT_GET_DETAIL_ORDER);
        }

    }

    @Override
    protected void initView() {

        findViewById(R.id.image_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView centerText = (TextView) findViewById(R.id.activity_header_tv_center);
        centerText.setText("订单详情");

        mOrderStatus = (TextView) findViewById(R.id.order_status);
        mOrderDate = (TextView) findViewById(R.id.order_date);
        mOrderPrice = (TextView) findViewById(R.id.order_price);

        mListView = (MyListView) findViewById(R.id.products);

        mTotalPrice = (TextView) findViewById(R.id.order_total_price);
        mTotalQty = (TextView) findViewById(R.id.order_total_quantity);

        mReceiptName = (TextView) findViewById(R.id.receipt_name);
        mReceiptMobile = (TextView) findViewById(R.id.receipt_phone);
        mReceiptAddress = (TextView) findViewById(R.id.receipt_address);
        mReceiptNote = (TextView) findViewById(R.id.receipt_time);
        mRemark = (TextView) findViewById(R.id.remark);

        mRealPrice = (TextView) findViewById(R.id.real_price);
        mOrderMonpey = (TextView) findViewById(R.id.order_money);
        mDeliveryFee = (TextView) findViewById(R.id.delivery_fee);
        mCouponCut = (TextView) findViewById(R.id.coupon_cut);
        mIntegralCut = (TextView) findViewById(R.id.integral_cut);
        mAccountBalance = (TextView) findViewById(R.id.account_balance);

        mPayLayout = findViewById(R.id.detail_order_pay_bottom_layout);
        mCancelOrder = (Button) findViewById(R.id.cancel_order_btn);
        mPayOrder = (Button) findViewById(R.id.pay_order_btn);

        mConfirmReceiptLayout = findViewById(R.id.detail_order_receive_bottom_layout);
        mConfirmReceiptBtn = (Button) findViewById(R.id.detail_order_receive_btn);

        // Uses the groupType read in initData; if it is still 0, no branch matches.
        if (groupType == 1) {
            mPayLayout.setVisibility(View.VISIBLE);
            mConfirmReceiptLayout.setVisibility(View.GONE);

        } else if (groupType == 2) {
            mPayLayout.setVisibility(View.GONE);
            mConfirmReceiptLayout.setVisibility(View.VISIBLE);
        } else if (groupType == 3) {
            mPayLayout.setVisibility(View.GONE);
            mConfirmReceiptLayout.setVisibility(View.GONE);
        }

    }

    @Override
    protected void afterViewInit() {

    }

    @Override
    public void handleAction(Message msg) {
        // Closes the dialog before the switch, so it also goes away for an unmatched what or an
        // unparsable reply.
        DialogUtils.cancelProgressDialog();
        // Assumes the network layer delivers the body as a String in msg.obj.
        String result = (String) msg.obj;
        switch (msg.what) {
            case WHAT_GET_DETAIL_ORDER:

                // Gson returns null for a null or empty body, which the check below catches.
                orderEntity = new Gson().fromJson(result, DetailOrderEntity.class);
                if (orderEntity == null || orderEntity.getData() == null) {
                    break;
                }
                // Only the entity and its data are null-checked; info is used as returned.
                DetailOrderEntity.DetailOrder detailOrder = orderEntity.getData().getInfo();
                mOrderStatus.setText(detailOrder.getStatusDesc());
                mOrderDate.setText(detailOrder.getOrderDate());
                // The header price, total price and real price all show the same total amount.
                mOrderPrice.setText("￥" + StringUtil.createTwoDigits(detailOrder.getTotalAmount()));

                mAdapter = new DetailOrderProductAdapter(DetailOrderActivity.this, orderEntity.getData().getInfo()
                        .getOrderDetailInfo());
                mListView.setAdapter(mAdapter);

                mTotalPrice.setText("￥" + StringUtil.createTwoDigits(detailOrder.getTotalAmount()));
                // The quantity is cast to int, which drops any fraction, so 2.9 shows as 2.
                mTotalQty.setText(String.valueOf((int) detailOrder.getTotalQty()));

                mReceiptName.setText(detailOrder.getReceiverName());
                mReceiptMobile.setText(detailOrder.getPhone());
                mReceiptAddress.setText(detailOrder.getDeliveryAddress());
                mReceiptNote.setText(detailOrder.getDeliveryTime());
                // A null or empty remark shows the placeholder text instead of a blank.
                if (!TextUtils.isEmpty(detailOrder.getRemark())) {
                    mRemark.setText(detailOrder.getRemark());
                } else {
                    mRemark.setText("暂无备注");
                }

                mRealPrice.setText("￥" + StringUtil.createTwoDigits(detailOrder.getTotalAmount()));
                // Goods amount before delivery fee and the coupon, points and balance deductions
                float orderMonpey = detailOrder.getTotalAmount() - detailOrder.getDeliveryAmount()
                        + detailOrder.getCouponAmount() + detailOrder.getUseIntegralToAmount() + detailOrder.getVipEndAmount();
                // Worked example: a total of 50, delivery of 5, coupon of 10, points of 3 and
                // balance of 2 give 50 - 5 + 10 + 3 + 2 = 60.
                mOrderMonpey.setText("￥" + StringUtil.createTwoDigits(orderMonpey));
                // Each breakdown amount is formatted by createTwoDigits and prefixed with the yen
                // sign, like the totals above.
                mDeliveryFee.setText("￥" + StringUtil.createTwoDigits(detailOrder.getDeliveryAmount()));
                mCouponCut.setText("￥" + StringUtil.createTwoDigits(detailOrder.getCouponAmount()));
                mIntegralCut.setText("￥" + StringUtil.createTwoDigits(detailOrder.getUseIntegralToAmount()));
                mAccountBalance.setText("￥" + StringUtil.createTwoDigits(detailOrder.getVipEndAmount()));

                break;

            // Any other message only closes the progress dialog.
            default:
                break;
        }

    }

}
