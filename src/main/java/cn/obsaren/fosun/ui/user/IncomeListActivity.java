/*
 * Shows an income ranking list loaded from the sale service. initData, when the network is
 * available, shows a progress dialog and requests the first page of 15 accounts through
 * GetVipAccount. handleAction closes the dialog, reads ResultCode, and on 0 turns
 * Data.UserAccountList into a new adapter for the list view, otherwise showing the server's
 * Message.
 */
package cn.obsaren.fosun.ui.user;

import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.customer.entity.IncomeMember;
import cn.obsaren.fosun.adapter.IncomeListAdapter;
import cn.obsaren.fosun.global.Configuration;
import cn.obsaren.fosun.ui.base.BaseActivity;
import cn.obsaren.fosun.ui.product.ProductUrlUtil;
import cn.obsaren.zanduoduo.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melsanor.lib.util.CommonUtils;
import com.melsanor.lib.util.DialogUtils;
import com.melsanor.lib.util.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class IncomeListActivity extends BaseActivity {
    /**
     * Fixed code; initWhat is empty, so this value is not taken from nextWhat.
     */
    private static final int WHAT_GET_INCOME_LIST = 100;

    private ListView mListView;

    private List<IncomeMember> mList;

    private IncomeListAdapter mAdapter;

    @Override
    protected void initWhat() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_income_list;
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
        // Without a network no request is sent and no dialog appears, so the list stays empty with
        // no notice.
        if (CommonUtils.isNetworkAvailable(this)) {
            DialogUtils.showProgressDialog(this, getString(R.string.loadingTitle), false);
            Map<String, Object> specialMap = new HashMap<String, Object>();
            // Paging values are sent as strings: 15 rows, page index 1.
            specialMap.put("PageSize", "15");
            specialMap.put("PageIndex", "1");
            String url = ProductUrlUtil.generateReqUrl(Configuration.getProperty("sale_url"), "GetVipAccount",
                    specialMap);
            netBehavior.startGet4String(url, WHAT_GET_INCOME_LIST);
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
        ((TextView) findViewById(R.id.activity_header_tv_center)).setText("收入榜");
        mListView = (ListView) findViewById(R.id.income_list);
    }

    @Override
    protected void afterViewInit() {

    }

    @Override
    public void handleAction(Message msg) {
        // The dialog is closed for every message before msg.what is checked.
        DialogUtils.cancelProgressDialog();
        String result = (String) msg.obj;
        switch (msg.what) {
            case WHAT_GET_INCOME_LIST:
                try {
                    JSONObject obj = new JSONObject(result);
                    int resultCode = obj.getInt("ResultCode");
                    // ResultCode 0 means success; each success builds a fresh adapter, replacing
                    // any earlier one.
                    if (resultCode == 0) {
                        String array = obj.getJSONObject("Data").getJSONArray("UserAccountList").toString();
                        mList = new Gson().fromJson(array, new TypeToken<List<IncomeMember>>() {
                        }.getType());
                        mAdapter = new IncomeListAdapter(this, mList);
                        mListView.setAdapter(mAdapter);
                    } else {
                        ToastUtil.show(this, obj.getString("Message"));
                    }
                } catch (Exception e) {
                    // JSON errors are logged and told, and the list keeps whatever it showed before.
                    e.printStackTrace();
                    ToastUtil.show(this, "数据加载失败");
                }
                break;
        }
    }
}
