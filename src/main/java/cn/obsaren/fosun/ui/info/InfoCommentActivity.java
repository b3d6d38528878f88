/*
 * Activity that sets up only the shared header: the left area finishes the activity, the right
 * area is hidden, and the centre shows the comment title. Every other base-class hook is empty or
 * returns 0, and clicks routed to this activity's own listener do nothing.
 */
package cn.obsaren.fosun.ui.info;

import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.zanduoduo.R;

import com.melsanor.lib.ui.BaseActivity;

public class InfoCommentActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout mIncludeLayLeft, mIncludeLayRight;
	private TextView mIncludeTvTitle;

	@Override
	protected void initWhat() {

	}

	@Override
	protected int getLayoutId() {
		return 0;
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

	}

	/**
	 * Looks up each header view by id and dereferences it at once, so it must run after the layout
	 * holding these ids is in place, or it throws a NullPointerException.
	 */
	private void initTitleView() {
		/**
		 * 返回按钮
		 */
		mIncludeLayLeft = (RelativeLayout) findViewById(R.id.activity_header_rl_left);
		mIncludeLayLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		/**
		 * 右边按钮
		 */
		mIncludeLayRight = (RelativeLayout) findViewById(R.id.activity_header_rl_right);
		// INVISIBLE keeps the right area's space in the layout, which GONE would not.
		mIncludeLayRight.setVisibility(View.INVISIBLE);
		/**
		 * 标题
		 */
		mIncludeTvTitle = (TextView) findViewById(R.id.activity_header_tv_center);
		mIncludeTvTitle.setText(R.string.info_CommentTitle);
	}

	@Override
	protected void initView() {
		initTitleView();

	}

	@Override
	protected void afterViewInit() {

	}

	@Override
	public void handleAction(Message msg) {

	}

	@Override
	public void onClick(View v) {

	}

}
