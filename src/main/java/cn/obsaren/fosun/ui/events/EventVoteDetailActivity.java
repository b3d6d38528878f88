/*
 * Shows one vote's title and its options, lets the user pick one option, and posts the choice to
 * the server. The vote arrives as a Serializable extra that initData reads into currVote, and
 * initView builds one tappable row per option from it, so initView depends on initData having run.
 * Each row's OptoinClickListener recolours all rows and stores the tapped option's id in
 * selectedOption. The submit button posts that id, and handleAction finishes with RESULT_OK on a
 * "200" reply or shows a failure toast otherwise.
 */
package cn.obsaren.fosun.ui.events;

import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obsaren.customer.entity.CWFResponse;
import cn.obsaren.customer.entity.EventVote;
import cn.obsaren.customer.entity.EventVoteOption;
import cn.obsaren.fosun.global.Constants;
import cn.obsaren.fosun.utils.GsonUtils;
import cn.obsaren.fosun.utils.URLUtils;
import cn.obsaren.zanduoduo.R;

import com.melsanor.lib.ui.BaseActivity;
import com.melsanor.lib.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动投票详情
 *
 */
public class EventVoteDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Extra key for the EventVote; EventVoteListActivity puts the tapped vote under it.
	 */
	public static final String SER_VOTE_DETAIL = "vote";

	private RelativeLayout mIncludeLayLeft;
	private RelativeLayout mIncludeLayRight;
	private TextView mIncludeTvTitle;
	private TextView mtvTitle;
	private LinearLayout mllOptions;
	private Button mBtSubmit;

	/**
	 * Message id taken from nextWhat in initWhat; handleAction compares msg.what with it to pick
	 * out the vote-submit reply.
	 */
	private int WHAT_SUBMIT_VOTE;
	private EventVote currVote;

	/**
	 * Parallel lists filled in option order, so index i in both refers to the same row;
	 * OptoinClickListener depends on that alignment to recolour the matching label.
	 */
	private List<LinearLayout> mRloptionList=new ArrayList<LinearLayout>();
	private List<TextView> mTvoptionList=new ArrayList<TextView>();
	/**
	 * Id of the option tapped last. It stays null until an option is tapped, and submit only asks
	 * for a choice while it is null.
	 */
	String selectedOption;

	@Override
	protected void initWhat() {
		WHAT_SUBMIT_VOTE = baseBehavior.nextWhat();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_event_votedetail;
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
		mIncludeTvTitle.setText(R.string.vote_editVote);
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
		// The extra must be present, because initView reads currVote.VoteTitle without a null
		// check.
		currVote = (EventVote) getIntent().getSerializableExtra(SER_VOTE_DETAIL);
	}

	@Override
	protected void initView() {
		initTitleView();
		mtvTitle = (TextView) findViewById(R.id.activity_event_votedetail_tv_title);
		mBtSubmit = (Button) findViewById(R.id.acitvity_event_votedetail_submit);
		mllOptions = (LinearLayout) findViewById(R.id.activity_event_votedetail_ll_OptionsLayout);

		mtvTitle.setText(currVote.VoteTitle);
		// With a null OptionList no rows are added, so no option can be chosen and submit only asks for one.
		if (currVote.OptionList != null) {
			for (EventVoteOption option : currVote.OptionList) {
				View view = getLayoutInflater().inflate(R.layout.view_vote_item, null);
				LinearLayout mrlOpt = (LinearLayout) view.findViewById(R.id.view_vote_item_rl_option);
				TextView tvOption = (TextView) view.findViewById(R.id.view_vote_item_tv_option);
				tvOption.setText(option.OptionTitle);

				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// LayoutParams margins are in pixels, so the gap between rows is 10 px whatever
				// the screen density.
				p.topMargin = 10;
				mRloptionList.add(mrlOpt);
				mTvoptionList.add(tvOption);
				mllOptions.addView(view, p);

				// Every listener gets the same two list objects rather than copies, so the
				// listener made for the first row also sees rows appended later in this loop.
				mrlOpt.setOnClickListener(new OptoinClickListener(option.OptionId, mRloptionList, mTvoptionList));
			}
		}

		mBtSubmit.setOnClickListener(this);

	}

	@Override
	protected void afterViewInit() {

	}

	@Override
	public void handleAction(Message msg) {
		int what = msg.what;
		// The progress dialog is cancelled for every message, before the what check.
		DialogUtils.cancelProgressDialog();
		String text = (String) msg.obj;
		if (what == WHAT_SUBMIT_VOTE) {
			try {
				// Unparseable text, or a reply whose code is null, throws and falls into the catch
				// below, which shows the same failure toast as a non-"200" code.
				CWFResponse resDate = GsonUtils.convertBeanFromJson(text, CWFResponse.class);
				if (resDate.code.equals("200")) {// 成功
					Toast.makeText(getActivity(), R.string.submitSuccess, Toast.LENGTH_SHORT).show();
					// The result is set before finish so the caller's onActivityResult receives
					// RESULT_OK.
					setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(EventVoteDetailActivity.this, R.string.submitFailure, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(EventVoteDetailActivity.this, R.string.submitFailure, Toast.LENGTH_SHORT).show();
			}

		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mBtSubmit)) {
			// selectedOption is set only by tapping a row, so with no rows or no tap the user gets
			// a one-button prompt and nothing is sent.
			if (selectedOption == null) {
				showOneButtonDialog(getString(R.string.noteTitle), getString(R.string.pleaseSelectTitle), getString(R.string.sureTitle));
				return;
			}
			String body = URLUtils.submitEventVoteOption(currVote.EventId, currVote.VoteId, selectedOption);
			// The progress dialog appears only if the post was actually started; handleAction
			// cancels it when the reply arrives.
			if (netBehavior.startPost4JsonString(Constants.SUBMIT_EVENT_VOTE_OPTION_URL(), WHAT_SUBMIT_VOTE, body)) {
				DialogUtils.showProgressDialog(getActivity(), getString(R.string.submitting));
			}
		}
	}
	
	/**
	 * 活动选项
	 */
	public class OptoinClickListener implements View.OnClickListener {
		private String optionid;
		private List<LinearLayout> layoutOptionList;
		private List<TextView> textViewOptionList;
		
		public OptoinClickListener(String optionid,List<LinearLayout> mRloptionList,List<TextView> textList) {
			this.optionid=optionid;
			this.layoutOptionList=mRloptionList;
			this.textViewOptionList=textList;
		}

		@Override
		public void onClick(View v) {
			// index advances alongside the loop so the TextView at the same position gets
			// recoloured; with three rows and the second tapped, row 1 gets the selected colours
			// and rows 0 and 2 get the gray ones.
			int index=0;
			for (LinearLayout rl : layoutOptionList) {
				// Rows are compared by reference, because v is the row view this listener was set
				// on.
				if(rl==v){
					rl.setBackgroundColor(getResources().getColor(R.color.vote_option_selected));
					textViewOptionList.get(index).setTextColor(getResources().getColor(R.color.white_color));
				}
				else{
					rl.setBackgroundColor(getResources().getColor(R.color.gray));
					textViewOptionList.get(index).setTextColor(getResources().getColor(R.color.info_itemTitleColor));
				}
				index++;
			}
			// Only the last tap counts, since a tap on another row replaces the stored id.
			selectedOption=optionid;
		}
		
	}

}
