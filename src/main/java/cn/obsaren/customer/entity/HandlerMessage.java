/*
 * Pairs each chat message with a flag saying whether its time label should be shown, plus a
 * send-result flag that starts as true. msgList rebuilds or extends a per-position cache of these
 * wrappers from a list of messages.
 */
package cn.obsaren.customer.entity;

import com.mmi.sdk.qplus.api.session.beans.QPlusMessage;
import com.melsanor.lib.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class HandlerMessage {

	public QPlusMessage msg;
	public boolean isDisplay;
	public boolean isSendSuccess = true;

	/**
	 * 将消息列表转换为HandlerMessage集合，并标记需要显示时间的消息
	 */
	public static List<HandlerMessage> msgList(List<HandlerMessage> mList,
			List<QPlusMessage> msgList) {
		if(msgList == null) {
			return new ArrayList<HandlerMessage>();
		}
		// Time of the last message shown with a label; new messages within 300 units of it hide
		// their label.
		long target_time = 0;
		int i = -1;
		for (QPlusMessage msg : msgList) {
			i++;
			// 判断旧缓存里面是否有相同对象已经处理过的数据
			if (mList.size() >= i + 1 && mList.get(i).msg == msg) {
				if (mList.get(i).isDisplay) {
					target_time = msg.getDate();
				}
			} else {
				HandlerMessage sTime = new HandlerMessage();
				sTime.msg = msg;
				// Dates are multiplied by 1000 here, so getDate is treated as seconds. Any message
				// for which isYestoday does not return 1 always gets a label.
				if (DateUtil.isYestoday(msg.getDate() * 1000L) != 1) {
					sTime.isDisplay = true;
				} else {
					// Example: target_time 1000, a message at 1200 differs by 200 and stays
					// hidden; one at 1300 differs by 300, is shown and moves target_time to 1300.
					if (Math.abs(msg.getDate() - target_time) >= 5 * 60) { // 5分钟间隔
						target_time = msg.getDate();
						sTime.isDisplay = true;
					} else {
						sTime.isDisplay = false;
					}
				}
				mList.add(sTime);
			}
		}
		return mList;
	}

}
