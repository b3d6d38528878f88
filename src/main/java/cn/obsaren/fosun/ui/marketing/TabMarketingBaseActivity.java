/*
 * Shared base for the marketing screens: it builds the header and the list, shows cached marketing
 * JSON at once, then requests fresh data and re-renders when it arrives. afterViewInit reads the
 * cache, sends the request and parses the cached text. handleAction accepts only a reply with code
 * 200 and a non-empty list, stores it in the cache and parses it the same way. Parsing goes
 * through handelNetResult, which calls the subclass hooks setMarkingData and handleCallBack and
 * then copies data into mListData. Subclasses supply the layout, adapter and list setup.
 */
package cn.obsaren.fosun.ui.marketing;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.customer.entity.BusinessBean;
import cn.obsaren.customer.entity.CWFResponse;
import cn.obsaren.customer.view.PullToRefreshView;
import cn.obsaren.fosun.service.DataService;
import cn.obsaren.fosun.utils.GsonUtils;
import cn.obsaren.fosun.utils.URLUtils;
import cn.obsaren.zanduoduo.R;

import com.google.gson.reflect.TypeToken;
import com.melsanor.lib.ui.BaseActivity;
import com.melsanor.lib.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class TabMarketingBaseActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /***主列表数据*/
    protected List<BusinessBean> data;
    /**
     * Protected so that subclasses can replace its click listener after initView.
     */
    protected RelativeLayout mIncludeLayLeft;
    private RelativeLayout mIncludeLayRight;
    private TextView mIncludeTvTitle;

    /**
     * 网络请求标记
     */
    public int WHAT_GET_MARKET_LIST;
    private int pageNum;
    /**
     * Static, so the last accepted reply text is shared by every instance of every subclass.
     */
    public static String netResult;
    /**
     * 底部刷新控件
     */
    private PullToRefreshView mPullToRefreshView;

    protected ListView mListView;
    protected ArrayAdapter<?> mAdapter;
    protected List<BusinessBean> mListData;

    @Override
    protected abstract int getLayoutId();

    @Override
    protected void initWhat() {
        // Request ids come from baseBehavior, and handleAction matches replies against this one.
        WHAT_GET_MARKET_LIST = baseBehavior.nextWhat();
    }

    public void setListView() {

    }

    @Override
    protected int getTitleType() {
        return 0;
    }

    @Override
    protected int getTitleLayout() {
        return 0;
    }

    private boolean isFirst;

    @Override
    protected void initData() {
        // handelNetResult clears and refills this same list instead of replacing it, so the
        // adapter built on it keeps seeing the data.
        mListData = new ArrayList<BusinessBean>();
    }

    private void initTitleView() {
        // header title
        mIncludeLayLeft = (RelativeLayout) findViewById(R.id.activity_header_rl_left);
        mIncludeLayLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mIncludeLayRight = (RelativeLayout) findViewById(R.id.activity_header_rl_right);
        mIncludeLayRight.setVisibility(View.GONE);
        mIncludeTvTitle = (TextView) findViewById(R.id.activity_header_tv_center);
        mIncludeTvTitle.setText(R.string.marketing_titleText);
    }

    protected void setAdpter() {

    }

    @Override
    protected void initView() {
        // Builds the header first; TabMarketing5Activity replaces the back listener after calling
        // this method.
        initTitleView();

        mListView = (ListView) findViewById(R.id.view_listview_lv_listview);

        // List settings are applied before the adapter is attached.
        setListView();
        setAdpter();
    }

    private void refreshData() {
        // Each refresh starts again at page 1.
        pageNum = 1;
        String url = URLUtils.getBusinessListJson("", null, pageNum);
        netBehavior.startGet4String(url, WHAT_GET_MARKET_LIST);
    }

    @Override
    protected void afterViewInit() {
        // The cached text is rendered right after the request is sent, so the screen fills without
        // waiting; a later reply renders again through handleAction.
        netResult = DataService.getInstance().getAloneMarketingStr();
        refreshData();
        handelNetResult(netResult);
    }

    /**
     * 网络接口完成的回调
     *
     * @param jsonData 数据
     */
    protected void handleCallBack(CWFResponse<BusinessBean> jsonData) {
    }

    @Override
    public void handleAction(Message msg) {
        int what = msg.what;
        String text = (String) msg.obj;
        // Replies for other ids, or replies with no text, are ignored.
        if (what == WHAT_GET_MARKET_LIST && text != null) {
            CWFResponse<BusinessBean> resDate = GsonUtils.convertCWFresponse(
                    text, new TypeToken<CWFResponse<BusinessBean>>() {
                    });
            // Only code 200 with at least one entry replaces the cache and netResult; any other
            // reply leaves the cached view on screen.
            if (resDate.code.equals("200")
                    && resDate.getList1() != null
                    && resDate.getList1().size() > 0) {
                //缓存数据
                DataService.getInstance().insertAloneMarketing(text, resDate.timestamp);
                DataService.getInstance().updateNetRequest("aloneMarketing", resDate.timestamp);
                netResult = text;
                handelNetResult(text);
            }
        }
    }

    public void handelNetResult(String text) {
        // Any exception from parsing or from the hooks is printed and swallowed, and the copy
        // below still runs with whatever data the hooks left.
        try {
            CWFResponse<BusinessBean> jsonData = GsonUtils.convertCWFresponse(
                    text, new TypeToken<CWFResponse<BusinessBean>>() {
            });
            setMarkingData(jsonData);

            // 回调接口
            handleCallBack(jsonData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When data is null, the displayed list keeps its previous rows.
        if (data != null) {
            mListData.clear();
            mListData.addAll(data);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }

        if (mPullToRefreshView != null) {
            mPullToRefreshView.onFooterRefreshComplete();
            mPullToRefreshView.onHeaderRefreshComplete();
        }
    }

    /**
     * 初始化主列表数据
     * @param jsonData 数据
     */
    public void setMarkingData(CWFResponse<BusinessBean> jsonData) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    protected void resumeShow() {
        super.resumeShow();

        // 屏幕取消指示器
        DialogUtils.cancelProgressDialog();
        // 底部刷新初始化
        if (mPullToRefreshView != null) {
            mPullToRefreshView.onFooterRefreshComplete();
            mPullToRefreshView.onHeaderRefreshComplete();
        }
    }
}
