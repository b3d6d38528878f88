/*
 * Tests the group chat screens against a stub chat server. chatTab logs in and opens the group
 * list, which counts as ready once two groups show and the chat SDK has polled the stub. row and
 * open find a group's row by its shown name and tap it. Chat.send injects a message from another
 * user, so the tests can see the list and chat screens pick it up. SessionApp.currentGroup is
 * shared state that opening a group sets. logOut ends the chat session after every test.
 */
package cn.obsaren.fosun.ui.chat;

import static cn.obsaren.Screens.next;
import static cn.obsaren.Screens.named;
import static cn.obsaren.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.Screens;
import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.fosun.service.DataService;
import cn.obsaren.fosun.service.IChatInstance;
import cn.obsaren.fosun.ui.common.ShowLogicImageActivity;
import cn.obsaren.fosun.ui.group.GroupDetailActivity;
import cn.obsaren.fosun.ui.tabhome.TabCommunicationActivity;
import cn.obsaren.stub.Chat;
import cn.obsaren.stub.Colleagues;
import cn.obsaren.stub.Groups;
import cn.obsaren.stub.StubServer;
import cn.obsaren.zanduoduo.R;

import com.mmi.sdk.qplus.api.QPlusAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	@After
	public void logOut() {
		IChatInstance.getInstance(RuntimeEnvironment.getApplication());
		IChatInstance.Logout();
	}

	/** The chat tab, opened by an Intent that names it, once it lists the groups and the chat is live. */
	public static TabCommunicationActivity chatTab() {
		Screens.logIn();
		return openChatTab();
	}

	/** The chat tab of the user logged in. */
	public static TabCommunicationActivity openChatTab() {
		TabCommunicationActivity tab = Robolectric.buildActivity(TabCommunicationActivity.class,
				named(TabCommunicationActivity.class))
				.setup().get();
		ListView groups = (ListView) tab.findViewById(R.id.communication_list);
		// Two groups and at least one poll mean the list is loaded and the chat is live.
		waitFor(() -> groups.getCount() == 2 && StubServer.count("QPlus.Poll") > 0);
		return tab;
	}

	public static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The row of the group named name in the list. */
	public static View row(ListView list, String name) {
		// Idling first lays the list out so its children match the current data. Only rows that
		// are on screen are searched, so a group scrolled out of view ends in an AssertionError.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (text(list.getChildAt(i), R.id.group_name).equals(name)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no group " + name);
	}

	/** Taps the row of the group named name. */
	public static void open(ListView list, String name) {
		View row = row(list, name);
		// The position comes from the row view, so the click carries the right adapter index and
		// item id.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	@Test
	public void theChatTabShowsEachGroupsLastMessageAndUnreadCountFindsAndOpensIt() {
		TabCommunicationActivity tab = chatTab();
		ListView groups = (ListView) tab.findViewById(R.id.communication_list);
		Chat.send("u002", "101", "今天的会议改到下午三点");
		// The row's last message changes to the injected one, and the unread badge counts it as 1.
		waitFor(() -> text(row(groups, "销售一组"), R.id.group_last_msg).contains("下午三点"));
		assertEquals("1", text(row(groups, "销售一组"), R.id.group_unread));
		// A group with nothing new hides its badge.
		assertEquals(View.GONE, row(groups, "全员群").findViewById(R.id.group_unread).getVisibility());

		tab.findViewById(R.id.communication_search).performClick();
		Dialog search = ShadowDialog.getLatestDialog();
		ListView found = (ListView) search.findViewById(R.id.activity_group_userlist_lv_listview);
		((EditText) search.findViewById(R.id.view_search_layout_et_edittext)).setText("全员");
		// The group name search matches one group, while the member name below matches two.
		assertEquals(1, found.getCount());
		((EditText) search.findViewById(R.id.view_search_layout_et_edittext)).setText("李四");
		assertEquals(2, found.getCount());

		open(groups, "销售一组");
		Intent chat = shadowOf(tab).getNextStartedActivity();
		assertEquals(AiLiaoGroupChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("101", chat.getStringExtra("CurrentGroupID"));
		// Opening a group also sets the shared current group.
		assertEquals("101", SessionApp.currentGroup.GroupId);
	}

	@Test
	public void theGroupChatShowsHistorySendsTextAndPhotoAndReceives() throws Exception {
		TabCommunicationActivity tab = chatTab();
		AiLiaoGroupChatActivity chat;
		ListView messages;
		// Holding the chat SDK holds back the reply to the login the chat screen makes, as a slow network would.
		synchronized (QPlusAPI.getInstance()) {
			open((ListView) tab.findViewById(R.id.communication_list), "销售一组");
			chat = next(tab, AiLiaoGroupChatActivity.class);
			messages = (ListView) chat.findViewById(R.id.chat_list);
			// Five history messages are loaded before anything is sent.
			waitFor(() -> messages.getCount() == 5);

			((EditText) chat.findViewById(R.id.send_text_msg)).setText("收到，准时参加");
			chat.findViewById(R.id.btn_send).performClick();
		}
		// The sent text must reach the stub, and the list must grow to six.
		waitFor(() -> Chat.messages("101").toString().contains("收到，准时参加") && messages.getCount() == 6);

		Chat.send("u003", "101", "新品今天到店");
		// A message from another member adds a seventh row.
		waitFor(() -> messages.getCount() == 7);

		// A real JPEG is written to the cache, so the picker result points at a readable file.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shelf.jpg");
		Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.GREEN);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		chat.findViewById(R.id.btn_type_expand).performClick();
		AlertDialog choose = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the type dialog leads to a request that Screens.answer completes with the
		// photo's Uri.
		shadowOf(choose).clickOnItem(1);
		Screens.answer(chat, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The photo is sent as a BIG_IMAGE message and becomes row eight.
		waitFor(() -> Chat.messages("101").toString().contains("BIG_IMAGE") && messages.getCount() == 8);

		shadowOf(Looper.getMainLooper()).idle();
		// Selecting row 7, the last, and idling brings the photo row on screen as the last child.
		messages.setSelection(7);
		shadowOf(Looper.getMainLooper()).idle();
		View picture = messages.getChildAt(messages.getChildCount() - 1).findViewById(R.id.msg_iamge_my);
		// Earlier starts are cleared so the Intent checked after the tap is the image viewer's.
		shadowOf(chat).clearNextStartedActivities();
		picture.performClick();
		waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
		assertEquals(ShowLogicImageActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

		shadowOf(chat).clearNextStartedActivities();
		chat.findViewById(R.id.activity_header_rl_right).performClick();
		Intent details = shadowOf(chat).getNextStartedActivity();
		assertEquals(GroupDetailActivity.class.getName(), details.getComponent().getClassName());
		// The header's right button opens the group's detail with its id.
		assertEquals("101", details.getStringExtra("groupid"));
	}

	/** The chat of 库存小组, which the user is not in: the server refuses what he sends, and it is not kept as sent. */
	@Test
	public void aMessageTheServerRefusesIsNotKeptAsSent() {
		TabCommunicationActivity tab = chatTab();
		open((ListView) tab.findViewById(R.id.communication_list), "销售一组");
		// The history count is read before building the screen, so a rise shows that this chat
		// screen has asked for its history.
		int histories = StubServer.count("QPlus.History");
		AiLiaoGroupChatActivity chat = Robolectric.buildActivity(AiLiaoGroupChatActivity.class,
				shadowOf(tab).getNextStartedActivity().putExtra("CurrentGroupID", "103")).setup().get();
		waitFor(() -> StubServer.count("QPlus.History") > histories);
		((EditText) chat.findViewById(R.id.send_text_msg)).setText("盘点提前到周五");
		chat.findViewById(R.id.btn_send).performClick();
		waitFor(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal, nothing is stored for group 103.
		assertTrue(DataService.getInstance().getGroupMsgList("103", 0).isEmpty());
	}

	@Test
	public void olderPagesLoadOnScrollingUpAndOpeningMarksTheGroupRead() {
		TabCommunicationActivity tab = chatTab();
		ListView groups = (ListView) tab.findViewById(R.id.communication_list);
		for (int i = 1; i <= 20; i++) {
			Chat.send("u002", "101", "到货通知 " + i);
		}
		// Twenty messages arrive before the chat opens, so the badge reads 20.
		waitFor(() -> text(row(groups, "销售一组"), R.id.group_unread).equals("20"));

		open(groups, "销售一组");
		AiLiaoGroupChatActivity chat = next(tab, AiLiaoGroupChatActivity.class);
		ListView messages = (ListView) chat.findViewById(R.id.chat_list);
		waitFor(() -> messages.getCount() == 21);
		// Opening the group empties the unread store.
		assertTrue(DataService.getInstance().getNoReadGroupMsg().isEmpty());

		messages.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Dragging down from the top of the list asks for older messages, and the count rising
		// from 21 to 25 shows that more rows were loaded.
		Screens.drag(messages, 300);
		waitFor(() -> messages.getCount() == 25);
	}

	@Test
	public void aGroupThatMayNotChatHidesTheInput() {
		TabCommunicationActivity tab = chatTab();
		open((ListView) tab.findViewById(R.id.communication_list), "全员群");
		// CanChat is changed after the tap but before next() gives the screen, and the chat screen
		// must then hide its input.
		SessionApp.currentGroup.CanChat = "0";
		AiLiaoGroupChatActivity chat = next(tab, AiLiaoGroupChatActivity.class);
		assertEquals(View.GONE, chat.findViewById(R.id.activity_groupchat_rl_chatView).getVisibility());
	}

	@Test
	public void aNewGroupGetsThePickedMembersPictureAndName() throws Exception {
		Screens.logIn();
		ActivityController<CreateChatGroupActivity> screen = Robolectric.buildActivity(CreateChatGroupActivity.class,
				named(CreateChatGroupActivity.class)).setup();
		screen.get().findViewById(R.id.activity_group_bt_pic).performClick();
		// Item 0 starts the camera request.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The screen is rotated while the camera app saves the photo where it was asked to.
		Intent camera = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
		// The camera's output file is written before recreating, as the camera app would write it.
		try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// recreate stands in for the rotation. The result is then delivered to the new instance,
		// which must still know where the photo was saved.
		CreateChatGroupActivity create = screen.recreate().get();
		shadowOf(create).receiveResult(camera, android.app.Activity.RESULT_OK, null);
		Dialog uploading = ShadowDialog.getLatestDialog();
		// The preview shows the 300-pixel-wide bitmap, and the upload dialog must close
		// afterwards.
		assertEquals(300, ((BitmapDrawable) ((ImageView) create.findViewById(R.id.img_preview)).getDrawable()).getBitmap().getWidth());
		waitFor(() -> !uploading.isShowing());

		ListView members = (ListView) create.findViewById(R.id.member_list_view);
		// There are four candidate members, and row 1 is the one picked.
		waitFor(() -> members.getCount() == 4);
		shadowOf(Looper.getMainLooper()).idle();
		View second = members.getChildAt(1);
		assertEquals("导购周敏", text(second, R.id.dispatch_item_tv_username));
		members.performItemClick(second, 1, members.getItemIdAtPosition(1));
		assertTrue(((CheckBox) second.findViewById(R.id.dispatch_item_select_user_ckb)).isChecked());

		create.findViewById(R.id.activity_login_bt_register).performClick();
		// The first submit, made without a name, is refused with a toast.
		waitFor(() -> "请输入群名称".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) create.findViewById(R.id.activity_group_et_username)).setText("促销小组");
		create.findViewById(R.id.activity_login_bt_register).performClick();
		waitFor(() -> create.getString(R.string.submitSuccess).equals(ShadowToast.getTextOfLatestToast()));
		String id = Groups.groupIdByName("促销小组");
		// The group holds the creator u001 and the picked member u003.
		assertEquals(Arrays.asList("u001", "u003"), Groups.memberIds(id));
		// The group's image is the originalImage value of the last upload.
		assertEquals(Colleagues.lastUpload().get("originalImage").getAsString(), Groups.groupInfo(id).get("GroupImage").getAsString());
	}
}
