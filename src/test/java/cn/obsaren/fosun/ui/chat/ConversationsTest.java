/*
 * Tests the private-conversation list, the customer-service chat and the full-screen web picture.
 * Colleagues seeds users, conversations and customer-service replies in the stub, and Chat sends
 * messages and pictures as another user. Each screen is built straight from an Intent that names
 * it. The private-list test opens the chat tab before the messages are sent, and logOut ends the
 * chat session after every test.
 */
package cn.obsaren.fosun.ui.chat;

import static cn.obsaren.Screens.named;
import static cn.obsaren.Screens.waitFor;
import static cn.obsaren.fosun.ui.chat.ChatTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import cn.obsaren.Screens;
import cn.obsaren.customer.entity.PersonListEntity;
import cn.obsaren.customer.push.MyPushMessageReceiver;
import cn.obsaren.fosun.service.IChatInstance;
import cn.obsaren.fosun.ui.common.ShowWebImageActivity;
import cn.obsaren.fosun.ui.communication.ChatListActivity;
import cn.obsaren.fosun.ui.user.UserFriendListActivity;
import cn.obsaren.stub.Chat;
import cn.obsaren.stub.Colleagues;
import cn.obsaren.stub.StubServer;
import cn.obsaren.zanduoduo.R;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ConversationsTest {

	@After
	public void logOut() {
		IChatInstance.getInstance(RuntimeEnvironment.getApplication());
		IChatInstance.Logout();
	}


	@Test
	public void privateConversationsShowUnreadAndLastMessageReloadPageAndDelete() {
		Screens.logIn();
		for (int i = 10; i < 30; i++) {
			// Twenty colleagues, t010 to t029, are hired, and each then sends one message, so the
			// newest message is from t029.
			Colleagues.hire("t0" + i, "店员" + i);
		}
		ChatTest.openChatTab();
		for (int i = 10; i < 30; i++) {
			Chat.send("t0" + i, "u001", "你好 " + i);
		}
		ChatListActivity conversations = Robolectric.buildActivity(ChatListActivity.class, named(ChatListActivity.class))
				.setup().get();
		ListView rows = (ListView) conversations.findViewById(R.id.view_listview_lv_listview);
		// The list counts 21 rows, and row 1 holds the newest conversation with an unread badge of
		// 1.
		waitFor(() -> rows.getCount() == 21
				&& text(rows.getChildAt(1), R.id.listview_chatlist_rl_iv_prompt).equals("1"));
		assertEquals("店员29", text(rows.getChildAt(1), R.id.listview_chatlist_rl_tv_titleName));
		assertTrue(text(rows.getChildAt(1), R.id.listview_chatlist_rl_tv_content).endsWith("你好 29"));

		View pull = conversations.findViewById(R.id.view_listview_pulltorefreshview);
		rows.setSelection(20);
		shadowOf(Looper.getMainLooper()).idle();
		// Dragging up at the last row loads the next page, taking the list from 21 to 23 rows.
		Screens.drag(pull, -300);
		waitFor(() -> rows.getCount() == 23);
		rows.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		Screens.drag(pull, 300);
		// Pulling down at the top refreshes back to 21 rows. The third GetPrivateLetterUserList
		// call (first load, next page, refresh) shows that the refresh reached the server.
		waitFor(() -> rows.getCount() == 21 && StubServer.count("GetPrivateLetterUserList") == 3);

		// The long-click listener is called directly for row 1, the newest conversation, and the
		// confirm deletes it.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(1), 1, 0);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> rows.getCount() == 20);
		// The stub no longer lists t029 for u001, and t028 moves up to row 1.
		assertFalse(Colleagues.privateConversations("u001").contains("t029"));
		assertEquals("店员28", text(rows.getChildAt(1), R.id.listview_chatlist_rl_tv_titleName));

		conversations.findViewById(R.id.activity_header_rl_right).performClick();
		assertEquals(UserFriendListActivity.class.getName(),
				shadowOf(conversations).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void customerServiceReloadsOnAPushLoadsOlderMessagesOnScrollingUpAndSends() {
		Screens.logIn();
		for (int i = 0; i < 52; i++) {
			// 52 replies seed the customer-service conversation CS001.
			Colleagues.csReply("u001", "CS001", "补充说明 " + i);
		}
		PersonListEntity.Content.ConverSationItem conversation = new Gson().fromJson(
				"{\"cSMessageID\":\"CS001\",\"personID\":\"V001\",\"person\":\"张伟\"}",
				PersonListEntity.Content.ConverSationItem.class);
		CustomerServiceChatActivity chat = Robolectric.buildActivity(CustomerServiceChatActivity.class,
				named(CustomerServiceChatActivity.class).putExtra("entity", conversation)).setup().get();
		ListView messages = (ListView) chat.findViewById(R.id.chat_list);
		// The push broadcast makes the screen reload, and it then shows 51 rows.
		chat.sendBroadcast(new Intent(MyPushMessageReceiver.ACTION_MESSAGE).putExtra("message", "您有新的客服消息"));
		waitFor(() -> messages.getCount() == 51);

		messages.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		Screens.drag(messages, 300);
		// Scrolling up from the top loads five more rows, for 56 in all.
		waitFor(() -> messages.getCount() == 56);

		((EditText) chat.findViewById(R.id.send_text_msg)).setText("好的，周六见");
		chat.findViewById(R.id.btn_send).performClick();
		// After sending, the stub holds 56 messages. The list goes back to 51 rows, with the sent
		// text at index 50, the last.
		waitFor(() -> Colleagues.csMessages("CS001").size() == 56 && messages.getCount() == 51
				&& "好的，周六见".equals(((PersonListEntity.Content.ConverSationItem) messages.getItemAtPosition(50)).getContent()));
	}

	@Test
	public void aWebPictureShowsFullScreenAndATapClosesIt() {
		// The stub server must be running to serve the uploaded picture.
		Screens.startServer();
		Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.PNG, 100, png);
		// The stub returns the uploaded picture's URL under ResURL.
		String url = Chat.sendPicture("u002", "u001", png.toByteArray()).get("ResURL").getAsString();

		ShowWebImageActivity show = Robolectric.buildActivity(ShowWebImageActivity.class,
				named(ShowWebImageActivity.class).putExtra(ShowWebImageActivity.INTENT_IMAGE_PATH, url)).setup().get();
		ImageView picture = (ImageView) show.findViewById(R.id.show_webimage_imageview);
		// A red centre pixel shows that the downloaded picture is the one on screen.
		waitFor(() -> picture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(20, 20) == Color.RED);

		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart make a tap, and a second of looper time
		// lets the close run.
		picture.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		picture.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(show.isFinishing());
	}
}
