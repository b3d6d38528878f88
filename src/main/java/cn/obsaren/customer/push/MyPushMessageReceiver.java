package cn.obsaren.customer.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives a pushed message: counts it as unread and tells the open screens, which reload on
 * "new_message_action" and read its text from "message_key".
 */
public class MyPushMessageReceiver extends BroadcastReceiver {

	public static final String ACTION_MESSAGE = "cn.obsaren.zanduoduo.PUSH_MESSAGE";
	public static int messageCount = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		messageCount++;
		context.sendBroadcast(new Intent("new_message_action").putExtra("message_key",
				intent.getStringExtra("message")));
	}
}
