/*
 * Lets the user type a suggestion and posts it to the server as a JSON string. onClick checks that
 * the text is not empty, builds the body with URLUtils.submitFeedback and starts the post under
 * the WHAT_SUBMIT_FEEDBACK tag. handleAction picks up the reply under that same tag, closes the
 * progress dialog and finishes the screen when the reply's code is "200". The tag is taken from
 * baseBehavior.nextWhat() in initWhat, so a request and its reply match only through that shared
 * value.
 */
package cn.obsaren.fosun.ui.more;

import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obsaren.customer.entity.CWFResponseByBean;
import cn.obsaren.fosun.global.Constants;
import cn.obsaren.fosun.utils.GsonUtils;
import cn.obsaren.fosun.utils.ToastUtil;
import cn.obsaren.fosun.utils.URLUtils;
import cn.obsaren.zanduoduo.R;

import com.melsanor.lib.ui.BaseActivity;
import com.melsanor.lib.util.DialogUtils;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Static, so it is shared by every instance, and it is overwritten each time initWhat runs on
	 * a new instance.
	 */
	private static int WHAT_SUBMIT_FEEDBACK;

	@Override
	protected void initWhat() {
		WHAT_SUBMIT_FEEDBACK = baseBehavior.nextWhat();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_feedback;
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

	private RelativeLayout mIncludeLayLeft;
	private RelativeLayout mIncludeLayRight;
	private TextView mIncludeTvTitle;

	private void initTitleView() {
		mIncludeLayLeft = (RelativeLayout) findViewById(R.id.activity_header_rl_left);
		// The header's left area acts as a back button that closes this screen.
		mIncludeLayLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		mIncludeLayRight = (RelativeLayout) findViewById(R.id.activity_header_rl_right);
		// INVISIBLE keeps the right header area's space in the layout while hiding it.
		mIncludeLayRight.setVisibility(View.INVISIBLE);
		mIncludeTvTitle = (TextView) findViewById(R.id.activity_header_tv_center);
		mIncludeTvTitle.setText(R.string.more_feedbackTitle);

	}

	private EditText mEtfeedback;
	private Button mBtsubmit;

	@Override
	protected void initView() {
		initTitleView();
		mEtfeedback = (EditText) findViewById(R.id.activity_feedback_et_suggestion);
		mBtsubmit = (Button) findViewById(R.id.activity_feedback_bt_submit);
		mBtsubmit.setOnClickListener(this);
	}

	@Override
	protected void afterViewInit() {

	}

	@Override
	public void handleAction(Message msg) {
		final int what = msg.what;
		if (what == WHAT_SUBMIT_FEEDBACK) {
			String result = (String) msg.obj;
			// The dialog is closed before parsing, so it also goes away when the reply fails to
			// parse.
			DialogUtils.cancelProgressDialog();
			try {
				CWFResponseByBean jsonData = GsonUtils
						.convertBeanFromJson(result, CWFResponseByBean.class);
				String code = jsonData.code;
				// Any code other than "200" leaves the screen open with no message. Any exception
				// while parsing or reading the code shows the failure toast instead.
				if ("200".equals(code)) {
					ToastUtil.showToast(this, "感谢您的支持", Toast.LENGTH_SHORT);
					finish();
				}
			} catch (Exception e) {
				ToastUtil.showToast(this, "提交失败", Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (mBtsubmit.equals(v)) {
			String content = mEtfeedback.getText().toString();
			// Only an exactly empty string is rejected. Text made only of spaces is sent, because
			// it is not trimmed.
			if (content.equals("")) {
				showOneButtonDialog(getString(R.string.noteTitle),
						getString(R.string.discuss_nullTitle),
						getString(R.string.sureTitle));
				return;
			}
			String body = URLUtils.submitFeedback(content);
			// The progress dialog is shown only when startPost4JsonString reports that the post
			// was started. When it returns false, nothing tells the user.
			if (netBehavior.startPost4JsonString(Constants.SUBMIT_FEED_BACK(),
					WHAT_SUBMIT_FEEDBACK, body)) {
				DialogUtils.showProgressDialog(this.getActivity(),
						getString(R.string.submitting));
			}
		}
	}

}
