/*
 * Shows a short or long toast for an activity, and uses a common error string when the message is
 * null or empty.
 */
package cn.obsaren.fosun.utils;

import android.app.Activity;
import android.widget.Toast;

import cn.obsaren.zanduoduo.R;

/**
 * 自定义的吐司提示框<br>
 * 设置了默认提示消息<br>
 * 调用程序传递指定Activity和消息文字信息显示条件即可显示
 * 
 */
public class ToastUtil {

	/**
	 * Static, so each showToast call overwrites it through the constructor, and the last activity
	 * stays referenced.
	 */
	private static Activity mActivity;
	
	/**吐司提示框显示很短的时间*/
	public static final int LENGTH_SHORT = 0;
	/**吐司提示框显示很长的时间*/
	public static final int LENGTH_LONG = 1;
	
	public ToastUtil(Activity activity) {
		mActivity = activity;
	}
	
	/**
	 * 显示吐司提示框
	 * @param msg 吐司提示框显示的信息内容
	 * @param duration 吐司提示框显示的时间长短,只有0和1两种选择
	 */
	public static ToastUtil showToast(Activity activity, String msg, int duration) {
		ToastUtil toast = new ToastUtil(activity);
		
		if (msg == null || "".equals(msg)) {
			msg = mActivity.getString(R.string.responseCommonErrorMsg);
		}
		
		// Any value other than 0 shows a long toast.
		if (duration == LENGTH_SHORT) {
			Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
		}
		
		return toast;
	}

}
