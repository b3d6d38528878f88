package cn.obsaren.fosun.ui.communication;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.customer.entity.CWFResponse;
import cn.obsaren.customer.entity.PirvateCharUser;
import cn.obsaren.customer.entity.UserBean;
import cn.obsaren.customer.view.PullToRefreshView;
import cn.obsaren.fosun.global.Constants;
import cn.obsaren.fosun.service.DataService;
import cn.obsaren.fosun.service.IChatInstance;
import cn.obsaren.fosun.ui.user.UserFriendListActivity;
import cn.obsaren.fosun.utils.GsonUtils;
import cn.obsaren.fosun.utils.ToastUtil;
import cn.obsaren.fosun.utils.URLUtils;
import cn.obsaren.zanduoduo.R;

import com.google.gson.reflect.TypeToken;
import com.mmi.sdk.qplus.api.session.QPlusSingleChatListener;
import com.mmi.sdk.qplus.api.session.RecordError;
import com.mmi.sdk.qplus.api.session.beans.QPlusMessage;
import com.mmi.sdk.qplus.api.session.beans.QPlusVoiceMessage;
import com.melsanor.lib.ui.BaseActivity;
import com.melsanor.lib.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ChatListActivity extends BaseActivity implements AdapterView.OnItemClickListener, QPlusSingleChatListener, AdapterView.OnItemLongClickListener
{
    public static final String INTENT_SEARCH_CHAR_LIST = "userid";
    private static int WHAT_GET_CHAT_USER_LIST;
    private static int WHAT_GET_CHAT_USER_LIST_MORE;
    private int WHAT_SUBMIT_PRIVATE_LETTER_DELETE;
    public String SEARCH_CHAR_LIST;
    private List<PirvateCharUser> listData;
    private List<PirvateCharUser> mListData;
    private ImageView mIvPrompt;
    private ListView mListView;
    private int location;
    private ChatListAdapter mAdapter;
    private RelativeLayout mIncludeLayLeft;
    private RelativeLayout mIncludeLayRight;
    private TextView mIncludeTvTitle;
    private LinearLayout mLayPrompt;
    private PullToRefreshView mPullToRefreshView;

    @Override
    protected void initWhat()
    {
        WHAT_GET_CHAT_USER_LIST = baseBehavior.nextWhat();
        WHAT_GET_CHAT_USER_LIST_MORE = baseBehavior.nextWhat();
        WHAT_SUBMIT_PRIVATE_LETTER_DELETE = baseBehavior.nextWhat();
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_chatlist;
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
        mListData = new ArrayList<PirvateCharUser>();
        SEARCH_CHAR_LIST = getIntent().getStringExtra(INTENT_SEARCH_CHAR_LIST);
        IChatInstance.registerListener(ChatListActivity.this);
    }

    private void initTitleView()
    {
        this.mIncludeLayLeft = (RelativeLayout)findViewById(R.id.activity_header_rl_left);
        this.mIncludeLayLeft.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                getActivity().finish();
            }
        });

        this.mIncludeLayRight = (RelativeLayout)findViewById(R.id.activity_header_rl_right);
        ((ImageView)findViewById(R.id.image_right_button1)).setImageResource(R.drawable.icon_chat_rightbutton);
        this.mIncludeLayRight.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                //点击朋友列表圈
              Intent intent = new Intent(ChatListActivity.this,UserFriendListActivity.class);
              startActivity(intent);
            }
        });
        
        this.mIncludeTvTitle = (TextView)findViewById(R.id.activity_header_tv_center);
        this.mIncludeTvTitle.setText(R.string.chat_ChatTitle);
    }
    
    @Override
    protected void initView()
    {
        initTitleView();
        mLayPrompt = (LinearLayout)findViewById(R.id.view_textview_ll_prompt);
        mIvPrompt = (ImageView)findViewById(R.id.view_textview_iv_prompt);
        mIvPrompt.setImageResource(R.drawable.icon_emptymsg);
        mListView = (ListView)findViewById(R.id.view_listview_lv_listview);
        mAdapter = new ChatListAdapter(this,mListView,mListData);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mPullToRefreshView = (PullToRefreshView)findViewById(R.id.view_listview_pulltorefreshview);
        mPullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener(){
        	public void onFooterRefresh(PullToRefreshView view){
        		loadHistoryData();
        	}
        });
        mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener(){
        	public void onHeaderRefresh(PullToRefreshView view){
        		page++;
        		refreshData();
        	}
        });
        
        View view = new View(this);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0);
        view.setLayoutParams(params);
        mListView.setHeaderDividersEnabled(false);
        mListView.addHeaderView(view);
        mListView.setAdapter(mAdapter);
    }
    
    int page = 1 ;
    protected void refreshData()
    {
		page = 1 ;
		String url = URLUtils.getPrivateLetterUserListJson(page, "0");
        if (netBehavior.startGet4String(url, WHAT_GET_CHAT_USER_LIST)){
        		DialogUtils.showProgressDialog(getActivity(),getString(R.string.loadingTitle));
        }
	}
    protected void loadHistoryData()
    {
    	page ++ ;
		String url = URLUtils.getPrivateLetterUserListJson(page, "0");
        if (netBehavior.startGet4String(url, WHAT_GET_CHAT_USER_LIST_MORE)){
    		DialogUtils.showProgressDialog(getActivity(),getString(R.string.loadingTitle));
        }
	}

    @Override
    protected void afterViewInit()
    {
    	refreshData();
    }
    
    protected void deleteChat(int p)
    {
    	location = p;
    	PirvateCharUser bean = mListData.get(p);
    	String body = URLUtils.submitPrivateLetter(bean.userId,"3");
    	netBehavior.startPost4JsonString(Constants.SUBMIT_PRIVATE_LETTER(), WHAT_SUBMIT_PRIVATE_LETTER_DELETE, body);
    }
    
    @SuppressWarnings("unchecked")
	@Override
    public void handleAction(Message msg)
    {
        DialogUtils.cancelProgressDialog();
        String text = (String)msg.obj;
        int what = msg.what;
        if (what == WHAT_GET_CHAT_USER_LIST)
        {

            try
            {
                CWFResponse resDate = GsonUtils.convertCWFresponse(text, new TypeToken<CWFResponse<PirvateCharUser>>()
                {

                });
                listData = resDate.getList2();
                if (listData != null && listData.size() > 0)
                {
                    setUserPriveteBean(listData);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                listData = null;
            }
            if (listData != null)
            {
                mListData.clear();
                mListData.addAll(listData);
                refreshGroupMsgStatus(mListData);
                mLayPrompt.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
                if(mListData.size() == 0)
                {
                	mLayPrompt.setVisibility(View.VISIBLE);
                }
            }
            else{
            	mLayPrompt.setVisibility(View.VISIBLE);
            }
            mPullToRefreshView.onFooterRefreshComplete();
            mPullToRefreshView.onHeaderRefreshComplete();
        }
        else if(what == WHAT_GET_CHAT_USER_LIST_MORE)
        {
            try
            {
                CWFResponse resDate = GsonUtils.convertCWFresponse(text, new TypeToken<CWFResponse<PirvateCharUser>>()
                {

                });
                listData = resDate.getList2();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                listData = null;
            }
            if (listData != null)
            {
                mListData.addAll(listData);
                refreshGroupMsgStatus(mListData);
                mAdapter.notifyDataSetChanged();
            }
            mPullToRefreshView.onFooterRefreshComplete();
            mPullToRefreshView.onHeaderRefreshComplete();
        }
        else if(what == WHAT_SUBMIT_PRIVATE_LETTER_DELETE){
        	 try
             {
                 CWFResponse resDate = GsonUtils.convertCWFresponse(text, new TypeToken<CWFResponse<PirvateCharUser>>()
                 {

                 });
                 if(!resDate.code.equals("200")){
                	 ToastUtil.showToast(getActivity(), "删除聊天失败，请重试", ToastUtil.LENGTH_SHORT);
                	 return;
                 }
                 mListData.remove(location);
                 mAdapter.notifyDataSetChanged();
             }
             catch (Exception e)
             {
                 e.printStackTrace();
             }
        }
    }

    private void setUserPriveteBean(List<PirvateCharUser> listData)
    {
        String userids = "";
        for (PirvateCharUser bean : listData)
        {
            if (StringUtils.isBlank(userids))
            {
                userids += bean.userId;
            }
            else
            {
                userids += "," + bean.userId;
            }
        }
        List<UserBean> userlist = DataService.getInstance().getUserListByIds(userids);

        for (PirvateCharUser bean : listData)
        {
            for (UserBean bean1 : userlist)
            {
                if (bean.userId.equals(bean1.Id))
                {
                    bean.company = bean1.Company;
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        IChatInstance.unRegisterListener(ChatListActivity.this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        IChatInstance.registerListener(ChatListActivity.this);
        refreshGroupMsgStatus(mListData);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onReceiveMessage(QPlusMessage message)
    {
        String senderId = message.getSenderID();
        boolean isHaveUserList = false;
        for (PirvateCharUser bean : mListData)
        {
            if (bean.userId.equals(senderId))
            {
                isHaveUserList = true;
            }
        }
        if (isHaveUserList)
        {
            refreshGroupMsgStatus(mListData);
            mAdapter.notifyDataSetChanged();
        }
        else
        {
        	page =1;
			String url = URLUtils.getPrivateLetterUserListJson(page, "0");
            netBehavior.startGet4String(url, WHAT_GET_CHAT_USER_LIST);
        }
    }

    private void refreshGroupMsgStatus(List<PirvateCharUser> data)
    {
        for (PirvateCharUser bean : data)
        {
            PirvateCharUser bean3 = DataService.getInstance().getNoReadUserMsg(bean.userId);
            if (bean3 != null)
            {
                bean.NewMsgCount = bean3.NewMsgCount;
                bean.ExsistNewMsg = "0".equals(bean3.NewMsgCount) ? false : true;
            }
            else
            {
                bean.NewMsgCount = 0;
                bean.ExsistNewMsg = false;
            }
            bean3 = DataService.getInstance().getUserLastMsg(bean.userId);
            if (bean3 != null)
            {
                bean.lastMsg = bean3.lastMsg;
                bean.lastMsgBy = bean3.lastMsgBy;
                bean.lastTime = bean3.lastTime;
            }
        }

    }

    @Override
    public void onRecordError(RecordError arg0)
    {
    }

    @Override
    public void onRecording(QPlusVoiceMessage arg0, int arg1, long arg2)
    {
    }

    @Override
    public void onSendMessage(boolean arg0, QPlusMessage arg1)
    {
    }

    @Override
    public void onStartVoice(QPlusVoiceMessage arg0)
    {

    }

    @Override
    public void onStopVoice(QPlusVoiceMessage arg0)
    {
    }

    @Override
    protected void resumeShow()
    {
        super.resumeShow();
        DialogUtils.cancelProgressDialog();
        mPullToRefreshView.onFooterRefreshComplete();
        mPullToRefreshView.onHeaderRefreshComplete();
    }

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		new AlertDialog.Builder(this).setTitle(R.string.noteTitle)// 设置对话框标题
	    .setMessage("确定要删除此私信吗？")// 设置显示的内容
	    .setPositiveButton(R.string.sureTitle, new DialogInterface.OnClickListener()
	    {// 添加确定按钮
	        @Override
	        public void onClick(DialogInterface dialog, int which)
	        {// 确定按钮的响应事件
	        	// the list has a header view, so list positions are shifted by one
	        	deleteChat(position -1);
	        }
	    }).setNegativeButton(R.string.cancelTitle, new DialogInterface.OnClickListener()
	    {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
	    })
	    .create().show();
		
		return false;
	}
}
