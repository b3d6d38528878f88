/*
 * Shows the users who applied to one event as a grid. initData reads the event id from the intent,
 * and afterViewInit requests page 1 of the applicant list. handleAction parses the reply and
 * appends its users to the grid's backing list before notifying the adapter.
 */
package cn.obsaren.fosun.ui.events;

import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obsaren.customer.entity.CWFResponse;
import cn.obsaren.customer.entity.EventApplyUser;
import cn.obsaren.fosun.utils.GsonUtils;
import cn.obsaren.fosun.utils.URLUtils;
import cn.obsaren.zanduoduo.R;

import com.google.gson.reflect.TypeToken;
import com.melsanor.lib.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动申请用户列表
 *
 */
public class EventsApplyUserListActivity extends BaseActivity {

	public static final String INTENT_EVENT_ID = "eventId";
	/**
	 * Event id from the intent extras; getExtras() must be non-null.
	 */
	public String EVENTID;

	private RelativeLayout mIncludeLayLeft;
	private RelativeLayout mIncludeLayRight;
	private TextView mIncludeTvTitle;

	private GridView mGridView;

	/**
	 * Static, so all instances share it, and each initWhat overwrites it with the id from the
	 * latest instance's nextWhat.
	 */
	private static int WHAT_GET_APPLY_USER_LIST;

	private List<EventApplyUser> mGridListData = new ArrayList<EventApplyUser>();
	private EventsApplyUserListAdpter mGridAdapter;
	
	private List<EventApplyUser> listData;
	
	@Override
	protected void initWhat() {
		WHAT_GET_APPLY_USER_LIST = baseBehavior.nextWhat();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_event_apply_userlist;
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
		EVENTID = getIntent().getExtras().getString(INTENT_EVENT_ID);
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
		mIncludeTvTitle.setText(R.string.events_apply_user);
	}

	@Override
	protected void initView() {
		initTitleView();
		mGridView = (GridView) findViewById(R.id.activity_event_apply_userlist_gridview);
		mGridAdapter = new EventsApplyUserListAdpter(getActivity(), mGridView, mGridListData);
		mGridView.setAdapter(mGridAdapter);
	}

	@Override
	protected void afterViewInit() {
		refreshData();
	}

	private void refreshData() {
		// Only page 1 is requested, and no progress dialog is shown for it.
		String url = URLUtils.GetEventApplyUserListJson(EVENTID, 1);
		netBehavior.startGet4String(url, WHAT_GET_APPLY_USER_LIST);
	}

	@Override
	public void handleAction(Message msg) {
		int what = msg.what;
		if (what == WHAT_GET_APPLY_USER_LIST) {
			String text = (String) msg.obj;
			try {
				// Gson builds the generic response type from the TypeToken; the cast is unchecked.
				CWFResponse<EventApplyUser> resDate = (CWFResponse<EventApplyUser>) GsonUtils.convertCWFresponse(text,
						new TypeToken<CWFResponse<EventApplyUser>>() {
						});
				// A null code throws here and lands in the catch, which shows the same toast as a
				// non-"200" code.
				if (resDate.code.equals("200")) {
					// The user list comes from getList2, not from getEventList as on the vote list
					// screen.
					listData = resDate.getList2();
				} else {
					Toast.makeText(EventsApplyUserListActivity.this, "获取列表失败", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(EventsApplyUserListActivity.this, "获取列表失败", Toast.LENGTH_SHORT).show();
			}
			// On failure listData keeps its earlier value, which is null on the first reply;
			// addAll appends rather than replacing, so each successful reply adds rows.
			if (listData != null) {
				mGridListData.addAll(listData);
				mGridAdapter.notifyDataSetChanged();
			}

		}
	}
}
