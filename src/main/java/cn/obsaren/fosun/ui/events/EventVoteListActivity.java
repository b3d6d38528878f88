/*
 * Lists the votes of one event and opens a vote's detail screen when a row is tapped. initData
 * reads the event id from the intent, and afterViewInit starts the list request. handleAction then
 * replaces the adapter's backing list with the parsed votes and switches between the list and the
 * empty prompt. The detail screen is started for a result under SUBMIT_VOTE_REFEASH, and
 * onActivityResult reloads the list whenever that request code comes back.
 */
package cn.obsaren.fosun.ui.events;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.customer.entity.CWFResponse;
import cn.obsaren.customer.entity.EventVote;
import cn.obsaren.fosun.utils.GsonUtils;
import cn.obsaren.fosun.utils.URLUtils;
import cn.obsaren.zanduoduo.R;

import com.google.gson.reflect.TypeToken;
import com.melsanor.lib.ui.BaseActivity;
import com.melsanor.lib.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动投票列表
 *
 */
public class EventVoteListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	public static final String INTENT_EVENT_ID = "eventId";

	private RelativeLayout mIncludeLayLeft;
	private RelativeLayout mIncludeLayRight;
	private TextView mIncludeTvTitle;

	private TextView mTextPrompt;
	private ListView mListView;

	/**
	 * Both ids come from nextWhat in initWhat; SUBMIT_VOTE_REFEASH serves as the request code for
	 * startActivityForResult rather than as a message id.
	 */
	private int WHAT_GET_EVNET_VOTE_LIST;
	private int SUBMIT_VOTE_REFEASH;

	/**
	 * Backing list shared with mAdapter; it is only changed in place so the adapter keeps seeing
	 * it.
	 */
	private List<EventVote> mListData = new ArrayList<EventVote>();

	private String EVENT_ID;
	private int pageNum;
	private EventVoteListAdpter mAdapter;
	/**
	 * Holds the last parsed list, and keeps its earlier value when parsing throws before the
	 * assignment.
	 */
	private List<EventVote> listData;

	@Override
	protected void initWhat() {
		WHAT_GET_EVNET_VOTE_LIST = baseBehavior.nextWhat();
		SUBMIT_VOTE_REFEASH = baseBehavior.nextWhat();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_event_votelist;
	}

	// 标题
	private void initTitleView() {

		mIncludeLayLeft = (RelativeLayout) findViewById(R.id.activity_header_rl_left);
		mIncludeLayLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		mIncludeLayRight = (RelativeLayout) findViewById(R.id.activity_header_rl_right);
		mIncludeLayRight.setVisibility(View.GONE);

		mIncludeTvTitle = (TextView) findViewById(R.id.activity_header_tv_center);
		mIncludeTvTitle.setText(R.string.vote_eventVote);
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
		pageNum = 1;
		// getExtras() must be non-null, so this screen has to be started with the event id extra.
		EVENT_ID = getIntent().getExtras().getString(INTENT_EVENT_ID);
	}

	@Override
	protected void initView() {
		initTitleView();

		mTextPrompt = (TextView) findViewById(R.id.activity_event_votelist_tv_prompt);
		mListView = (ListView) findViewById(R.id.activity_event_votelist_lv_listview);
		mListView.setDivider(getResources().getDrawable(R.drawable.event_detail_line));

		mAdapter = new EventVoteListAdpter(getActivity(), mListView, mListData);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void afterViewInit() {
		refreshData();
	}

	/**
	 * 刷新数据
	 */
	protected void refreshData() {
		String url = URLUtils.getGetEventVoteListJson(EVENT_ID);
		// The loading dialog is shown only when the request was started; handleAction cancels it.
		if (netBehavior.startGet4String(url, WHAT_GET_EVNET_VOTE_LIST)) {
			DialogUtils.showProgressDialog(getActivity(), getString(R.string.loadingTitle));
		}
	}

	/**
	 * 加载历史数据
	 */
	protected void loadHistoryData() {
		String url = URLUtils.getEventListJson(EVENT_ID, ++pageNum);
		netBehavior.startGet4String(url, WHAT_GET_EVNET_VOTE_LIST);
	}

	@Override
	public void handleAction(Message msg) {
		int what = msg.what;
		// Cancelled for every message before its what is checked.
		DialogUtils.cancelProgressDialog();
		String text = (String) msg.obj;
		if (what == WHAT_GET_EVNET_VOTE_LIST) {
			try {
				CWFResponse<EventVote> resDate = GsonUtils.convertCWFresponse(text, new TypeToken<CWFResponse<EventVote>>() {
				});
				// If getEventList returns null, listData becomes null and the toString call below
				// throws; the catch swallows that and the empty prompt is shown further down.
				listData = resDate.getEventList();
				Log.i("data", listData.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (listData != null) {

				// clear then addAll replaces the content instead of appending, so a reload after
				// voting does not duplicate rows.
				mListData.clear();
				mListData.addAll(listData);
				mAdapter.notifyDataSetChanged();
				mTextPrompt.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				// A successful reply with zero votes shows the prompt just as a failed one does.
				if (mListData.size() == 0) {
					mTextPrompt.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
			} else {
				mTextPrompt.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent=new Intent(this,EventVoteDetailActivity.class);
		Bundle mBundle=new Bundle();
		// position indexes mListData directly, because the list has no header views.
		mBundle.putSerializable(EventVoteDetailActivity.SER_VOTE_DETAIL, mListData.get(position));
		intent.putExtras(mBundle);
		startActivityForResult(intent, SUBMIT_VOTE_REFEASH);

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code, including a back press with no vote sent, triggers a reload.
		if(SUBMIT_VOTE_REFEASH==requestCode){
			refreshData();
		}
	}

}
