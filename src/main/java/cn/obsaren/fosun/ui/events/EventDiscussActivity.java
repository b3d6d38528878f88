/*
 * Shows the comments of one event in a pull-to-refresh list and lets the user post a new one. The
 * first display and a pull down call refreshData, which resets the paging cursors and asks for the
 * first page. A pull up calls loadMoreData, which sends the cursors taken from the last comment
 * received. Every response reaches handleAction, which tells the three requests apart by the codes
 * reserved in initWhat, fills mListData for the adapter and moves the cursors on. A successful
 * post hides the input panel and reloads from the first page.
 */
package cn.obsaren.fosun.ui.events;

import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obsaren.customer.entity.CWFResponse;
import cn.obsaren.customer.entity.EventComment;
import cn.obsaren.customer.view.PullToRefreshView;
import cn.obsaren.fosun.global.Constants;
import cn.obsaren.fosun.utils.GsonUtils;
import cn.obsaren.fosun.utils.URLUtils;
import cn.obsaren.zanduoduo.R;

import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.melsanor.lib.ui.BaseActivity;
import com.melsanor.lib.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class EventDiscussActivity extends BaseActivity implements View.OnClickListener
{

    //header
    private RelativeLayout mIncludeLayLeft;
    private RelativeLayout mIncludeLayRight;
    private TextView mIncludeTvTitle;
    //-header

    private ListView mListView;
    private DiscussAapter mAdapter;
    private PullToRefreshView mPullToRefreshView;

    private RelativeLayout mRlsubmitDiscuss;
    private LinearLayout mllDiscuss;
    private Button mBtCanel;
    private Button mBtConfirm;
    private EditText mEdContext;

    /**
     * Page parsed from the latest list response, or null when there was none or parsing failed.
     */
    private List<EventComment> listData;
    /**
     * Backing list handed to the adapter; it is only changed in place, never replaced, so the
     * adapter always reads the current contents.
     */
    private List<EventComment> mListData = new ArrayList<EventComment>();

    private String eventId;
    private int eventType;
    /**
     * Paging cursors taken from the last comment received and sent with the next page request;
     * empty strings ask for the first page.
     */
    private String displayIndexLast;
    private String timestamp;

    public static final String INTENT_EVENT_ID = "eventId";
    public static final String INTENT_EVENT_TYPE = "eventType";
    //返回的reqType
    private int WHAT_GET_DISCUSS_LIST;
    private int WHAT_GET_DISCUSS_LIST_MORE;
    private int WHAT_SUBMIT_DISCUSS;
    private IWXAPI api;

    @Override
    protected void initWhat()
    {
        // Each request code is a fresh value from baseBehavior, so handleAction can tell the three
        // responses apart.
        WHAT_GET_DISCUSS_LIST = baseBehavior.nextWhat();
        WHAT_GET_DISCUSS_LIST_MORE = baseBehavior.nextWhat();
        WHAT_SUBMIT_DISCUSS = baseBehavior.nextWhat();
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_discusslist;
    }

    private void initTitleView()
    {
        mIncludeLayLeft = (RelativeLayout) findViewById(R.id.activity_header_rl_left);
        mIncludeLayLeft.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getActivity().finish();
            }
        });
        mIncludeLayRight = (RelativeLayout) findViewById(R.id.activity_header_rl_right);
        mIncludeLayRight.setVisibility(View.GONE);
        mIncludeTvTitle = (TextView) findViewById(R.id.activity_header_tv_center);
        mIncludeTvTitle.setText(R.string.events_discuss);

        // Looked up here because initView calls initTitleView before it registers the refresh
        // listeners on this view.
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.view_listview_pulltorefreshview);
        mllDiscuss = (LinearLayout) findViewById(R.id.activity_discusslist_layout);
        mllDiscuss.setOnClickListener(this);

    }

    @Override
    protected int getTitleType()
    {
        return 0;
    }

    @Override
    protected int getTitleLayout()
    {
        return 0;
    }

    @Override
    protected void initData()
    {
        eventId = getIntent().getStringExtra(INTENT_EVENT_ID);
        // The type defaults to 1 when the intent carries none; eventId is null if absent.
        eventType = getIntent().getIntExtra(INTENT_EVENT_TYPE, 1);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
    }

    @Override
    protected void initView()
    {
        initTitleView();

        mListView = (ListView) findViewById(R.id.view_listview_lv_listview);
        mAdapter = new DiscussAapter(this, mListView, mListData);
        mListView.setVerticalScrollBarEnabled(false);
        // A color resource loaded as a drawable gives a solid divider, one pixel high by the next
        // line.
        mListView.setDivider(this.getResources().getDrawable(R.color.comment_diverColor));
        mListView.setDividerHeight(1);
        mListView.setAdapter(mAdapter);
        mPullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener()
        {

            @Override
            public void onFooterRefresh(PullToRefreshView view)
            {

                loadMoreData();

            }
        });
        mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener()
        {

            @Override
            public void onHeaderRefresh(PullToRefreshView view)
            {

                refreshData();
            }
        });

        mRlsubmitDiscuss = (RelativeLayout) findViewById(R.id.activity_discusslist_rl_submitdiscuss);
        mBtCanel = (Button) findViewById(R.id.view_discuss_submit_bt_cancel);
        mBtConfirm = (Button) findViewById(R.id.view_discuss_submit_bt_confirm);
        mEdContext = (EditText) findViewById(R.id.view_discuss_submit_ed_discusscontext);
        mRlsubmitDiscuss.setOnClickListener(this);
        mBtCanel.setOnClickListener(this);
        mBtConfirm.setOnClickListener(this);
    }

    @Override
    protected void afterViewInit()
    {
        // Loads the first page; this uses mAdapter, so initView must already have run.
        refreshData();
    }

    protected void refreshData()
    {
        timestamp = "";
        displayIndexLast = "";
        // Empties the list at once so old comments are not shown while the first page loads.
        mListData.clear();
        mAdapter.notifyDataSetChanged();
        String url = URLUtils.getEventCommentListJson(eventId, timestamp, displayIndexLast, eventType);
        // The progress dialog appears only if the request started; handleAction cancels it on
        // every response.
        if (netBehavior.startGet4String(url, WHAT_GET_DISCUSS_LIST))
        {
            DialogUtils.showProgressDialog(getActivity(), getString(R.string.loadingTitle));
        }
    }

    protected void loadMoreData()
    {

        // Sends the cursors left by the previous response. After a failed or empty page they are
        // unchanged, so the same page is requested again.
        String url = URLUtils.getEventCommentListJson(eventId, timestamp, displayIndexLast, eventType);
        if (netBehavior.startGet4String(url, WHAT_GET_DISCUSS_LIST_MORE))
        {
            DialogUtils.showProgressDialog(getActivity(), getString(R.string.loadingTitle));
        }
    }

    @Override
    public void handleAction(Message msg)
    {

        int what = msg.what;
        // Cancels the dialog first for any response, even one with an unknown what.
        DialogUtils.cancelProgressDialog();
        String text = (String) msg.obj;
        if (what == WHAT_GET_DISCUSS_LIST)
        {

            try
            {
                CWFResponse<EventComment> resDate = GsonUtils.convertCWFresponse(text, new TypeToken<CWFResponse<EventComment>>()
                {});

                listData = resDate.getEventList();
                // Cursors come from the page's last comment and reset to empty when the response
                // has no list. An empty list makes get(-1) throw, so the catch sets listData to
                // null and the cursors keep their earlier values.
                displayIndexLast = listData != null ? listData.get(listData.size() - 1).DisplayIndex : "";
                timestamp = listData != null ? listData.get(listData.size() - 1).Timestamp : "";
                Log.i("data", String.valueOf(listData));

            }
            catch (Exception e)
            {
                e.printStackTrace();
                listData = null;
            }
            if (listData != null)
            {
                // Clearing again drops anything appended since refreshData cleared the list, so
                // only this first page is shown.
                mListData.clear();
                mListData.addAll(listData);
                mAdapter.notifyDataSetChanged();

            }

            // Both indicators are reset, whichever pull started the request.
            mPullToRefreshView.onFooterRefreshComplete();
            mPullToRefreshView.onHeaderRefreshComplete();
        }
        else if (what == WHAT_GET_DISCUSS_LIST_MORE)
        {
            try
            {
                CWFResponse<EventComment> resDate = GsonUtils.convertCWFresponse(text, new TypeToken<CWFResponse<EventComment>>()
                {});

                listData = resDate.getEventList();
                // Unlike the refresh branch, a null list keeps the current cursors instead of
                // clearing them.
                displayIndexLast = listData != null ? listData.get(listData.size() - 1).DisplayIndex : displayIndexLast;
                timestamp = listData != null ? listData.get(listData.size() - 1).Timestamp : timestamp;
                Log.i("data", String.valueOf(listData));

            }
            catch (Exception e)
            {
                e.printStackTrace();
                listData = null;
            }
            if (listData != null)
            {

                // Appends the page after the comments already shown.
                mListData.addAll(listData);
                mAdapter.notifyDataSetChanged();

            }

            mPullToRefreshView.onFooterRefreshComplete();
            mPullToRefreshView.onHeaderRefreshComplete();
        }
        else if (what == WHAT_SUBMIT_DISCUSS)
        {
            try
            {
                // Parsed as a raw CWFResponse; a missing code makes equals throw, which lands in
                // the catch and shows the same failure toast.
                CWFResponse resDate = GsonUtils.convertBeanFromJson(text,CWFResponse.class);
                if(resDate.code.equals("200")){
                    timestamp = resDate.timestamp;
                    mEdContext.setText("");
                    mRlsubmitDiscuss.setVisibility(View.GONE);
                    // Clears the input, hides the panel and reloads from the first page so the new
                    // comment is fetched with the rest.
                    refreshData();
                }else{
                    Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void onClick(View v)
    {
        // A tap on the discussion bar opens the input panel; a tap on the panel itself matches no
        // branch and does nothing.
        if (v.equals(mllDiscuss))
        {
            mEdContext.requestFocus();
            mRlsubmitDiscuss.setVisibility(View.VISIBLE);
        }
        else if (v.equals(mBtCanel))
        {
            hideKeyborad();
            mEdContext.setText("");
            mRlsubmitDiscuss.setVisibility(View.GONE);

        }
        else if (v.equals(mBtConfirm))
        {
            String content = mEdContext.getText().toString();
            // Only an exactly empty string is rejected; text of just spaces is still posted.
            if (content.equals(""))
            {
                showOneButtonDialog(getString(R.string.noteTitle), getString(R.string.discuss_nullTitle), getString(R.string.sureTitle));
                return;
            }
            String body = URLUtils.submitEventComment(eventId, eventType, content);

            // Posts the JSON body built from the event and the text; the keyboard is hidden
            // whether or not the request started.
            if (netBehavior.startPost4JsonString(Constants.SUBMIT_EVENT_COMMENT_URL(), WHAT_SUBMIT_DISCUSS, body))
            {
                DialogUtils.showProgressDialog(getActivity(), getString(R.string.submitting));
            }

            hideKeyborad();
        }
    }

    @Override
    protected void resumeShow()
    {
        // Closes any progress dialog and pull indicators still showing when BaseActivity calls
        // resumeShow, so none stays stuck.
        super.resumeShow();
        DialogUtils.cancelProgressDialog();
        mPullToRefreshView.onFooterRefreshComplete();
        mPullToRefreshView.onHeaderRefreshComplete();
    }
}
