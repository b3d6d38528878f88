/*
 * Robolectric tests of group management: the group detail screen with its member grid, the editor
 * for name, description and picture, and two colleague pickers. One picker has an A–Z bar and a
 * local filter; the other is paged and searches the server. Most tests reach the detail screen
 * through the chat tab and a group's chat header. They move between screens with next and
 * returnTo, and check both the views and the stub Groups and Colleagues records. The chat session
 * is logged out after every test.
 */
package cn.obsaren.fosun.ui.group;

import static cn.obsaren.Screens.next;
import static cn.obsaren.Screens.named;
import static cn.obsaren.Screens.waitFor;
import static cn.obsaren.fosun.ui.chat.ChatTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.obsaren.Screens;
import cn.obsaren.customer.entity.UserBean;
import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.fosun.service.IChatInstance;
import cn.obsaren.fosun.ui.chat.AiLiaoGroupChatActivity;
import cn.obsaren.fosun.ui.chat.ChatTest;
import cn.obsaren.fosun.ui.tabhome.TabCommunicationActivity;
import cn.obsaren.fosun.ui.user.UserDetailActivity;
import cn.obsaren.stub.Colleagues;
import cn.obsaren.stub.Groups;
import cn.obsaren.zanduoduo.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

	@After
	public void logOut() {
		// The instance is obtained with the application before the static Logout, so the session
		// left by one test does not carry into the next.
		IChatInstance.getInstance(RuntimeEnvironment.getApplication());
		IChatInstance.Logout();
	}

	/** The details of the group named name, opened from its chat's header. */
	static GroupDetailActivity details(String name) {
		// Goes the way a user would: chat tab, the chat row with that name, then the header's
		// right button.
		TabCommunicationActivity tab = ChatTest.chatTab();
		ChatTest.open((ListView) tab.findViewById(R.id.communication_list), name);
		AiLiaoGroupChatActivity chat = next(tab, AiLiaoGroupChatActivity.class);
		chat.findViewById(R.id.activity_header_rl_right).performClick();
		return next(chat, GroupDetailActivity.class);
	}

	/** Hands the result of the finished screen back to the one that started it for a result. */
	static void returnTo(Activity from, Activity finished) {
		// The Intent from startActivityForResult is taken off the queue. The finished screen's
		// result code and data then go back under it, as the system would deliver them.
		Intent asked = shadowOf(from).getNextStartedActivityForResult().intent;
		shadowOf(from).receiveResult(asked, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	static View cell(GridView grid, int position) {
		// Grid cells exist only after layout, which runs on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		return grid.getChildAt(position);
	}

	/**
	 * With three members the grid holds five cells: the members, with the own user in cell 0, then
	 * cell 3, which opens the paged picker, and cell 4, which the next test uses for removal.
	 * Adding u004 makes six.
	 */
	@Test
	public void theDetailsShowTheGroupWithTheOwnUserFirstOpenACardAndAddAMember() {
		GroupDetailActivity detail = details("销售一组");
		GridView grid = (GridView) detail.findViewById(R.id.activity_groupdetail_gridview);
		waitFor(() -> grid.getCount() == 5);
		assertEquals("销售一组", text(detail.getWindow().getDecorView(), R.id.activity_groupdetail_iv_name));
		assertEquals("旗舰店销售一组日常沟通", text(detail.getWindow().getDecorView(), R.id.activity_groupdetail_iv_info));
		assertEquals("021-63210001", text(detail.getWindow().getDecorView(), R.id.activity_groupdetail_tv_phone));
		assertEquals("销售小王", text(cell(grid, 0), R.id.view_gardview_tv_name));

		cell(grid, 1).findViewById(R.id.view_gardview_iv_avatar).performClick();
		Intent card = shadowOf(detail).getNextStartedActivity();
		assertEquals(UserDetailActivity.class.getName(), card.getComponent().getClassName());
		assertEquals("u002", card.getStringExtra("userid"));

		cell(grid, 3).findViewById(R.id.view_gardview_iv_avatar).performClick();
		GroupUserListPagingActivity paging = next(detail, GroupUserListPagingActivity.class);
		ListView people = (ListView) paging.findViewById(R.id.view_listview_lv_listview);
		waitFor(() -> people.getCount() == 5);
		View boss = row(people, "店长孙浩");
		people.performItemClick(boss, people.getPositionForView(boss), 0);
		paging.findViewById(R.id.activity_group_userlist_bt_confirm).performClick();
		waitFor(() -> paging.isFinishing());
		// The server gains u004 first. The detail grid grows only after the picker's result is
		// handed back.
		assertEquals(Arrays.asList("u001", "u002", "u003", "u004"), Groups.memberIds("101"));
		returnTo(detail, paging);
		waitFor(() -> grid.getCount() == 6);
	}

	@Test
	public void theOwnerRemovesAMemberSwitchesInvitationEditsTheDescriptionAndDeletesTheGroup() {
		GroupDetailActivity detail = details("销售一组");
		GridView grid = (GridView) detail.findViewById(R.id.activity_groupdetail_gridview);
		waitFor(() -> grid.getCount() == 5);
		// Cell 4 switches to removal: the grid shrinks to the three members, each with a visible
		// delete badge. Tapping cell 2's avatar removes u003, and the grid returns to four cells,
		// two members plus the two action cells.
		cell(grid, 4).findViewById(R.id.view_gardview_iv_avatar).performClick();
		assertEquals(3, grid.getCount());
		assertEquals(View.VISIBLE, cell(grid, 2).findViewById(R.id.view_gardview_iv_delete).getVisibility());
		cell(grid, 2).findViewById(R.id.view_gardview_iv_avatar).performClick();
		waitFor(() -> grid.getCount() == 4);
		assertEquals(Arrays.asList("u001", "u002"), Groups.memberIds("101"));

		detail.findViewById(R.id.activity_groupdetail_iv_adminAdd).performClick();
		// The invitation switch is saved on the server, which is polled until InvitationLevel is
		// "1".
		waitFor(() -> "1".equals(Groups.groupInfo("101").get("InvitationLevel").getAsString()));

		detail.findViewById(R.id.activity_groupdetail_rl_info).performClick();
		GroupEditActivity edit = next(detail, GroupEditActivity.class);
		EditText desc = (EditText) edit.findViewById(R.id.activity_groupedit_et_groupDesc);
		desc.getText().clear();
		desc.getText().append("每周一早会");
		// The counter shows the text's length against a limit of 200. "每周一早会" is five characters,
		// so it reads "5/200".
		assertEquals("5/200", text(edit.getWindow().getDecorView(), R.id.wordCount));
		edit.findViewById(R.id.image_right_button1).performClick();
		waitFor(() -> edit.isFinishing());
		assertEquals("每周一早会", Groups.groupInfo("101").get("GroupDesc").getAsString());
		returnTo(detail, edit);
		assertEquals("每周一早会", text(detail.getWindow().getDecorView(), R.id.activity_groupdetail_iv_info));

		// For the owner, the submit button deletes the group. The screen finishes with RESULT_OK,
		// and the server no longer has group 101.
		detail.findViewById(R.id.activity_groupdetail_bt_Submit).performClick();
		waitFor(() -> detail.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		assertEquals(null, Groups.groupInfo("101"));
	}

	@Test
	public void aMemberMayNotEditButQuits() {
		GroupDetailActivity detail = details("全员群");
		GridView grid = (GridView) detail.findViewById(R.id.activity_groupdetail_gridview);
		waitFor(() -> grid.getCount() == 6);
		assertEquals(View.GONE, detail.findViewById(R.id.activity_groupdetail_rl_adminAdd).getVisibility());

		detail.findViewById(R.id.activity_groupdetail_rl_info).performClick();
		GroupEditActivity edit = next(detail, GroupEditActivity.class);
		assertEquals(View.GONE, edit.findViewById(R.id.image_right_button1).getVisibility());
		assertTrue(!edit.findViewById(R.id.activity_groupedit_et_groupDesc).isEnabled());

		Button quit = (Button) detail.findViewById(R.id.activity_groupdetail_bt_Submit);
		assertEquals(detail.getString(R.string.groupdetail_quit), quit.getText().toString());
		quit.performClick();
		waitFor(() -> !Groups.memberIds("102").contains("u001") && grid.getCount() == 5);
	}

	@Test
	public void theEditorCountsAndCutsTheNameAndSavesARotatedPicture() {
		GroupDetailActivity detail = details("销售一组");
		detail.findViewById(R.id.activity_groupdetail_rl_name).performClick();
		GroupEditActivity name = next(detail, GroupEditActivity.class);
		EditText field = (EditText) name.findViewById(R.id.activity_groupedit_tv_groupname);
		name.findViewById(R.id.activity_groupedit_iv_delete).performClick();
		// The delete icon empties the field, so the counter reads 0 of the 20 limit.
		assertEquals("0/20", text(name.getWindow().getDecorView(), R.id.wordCount));
		// The appended text is 22 characters long. The field keeps only the first 20, and the
		// counter shows "20/20".
		field.getText().append("旗舰店销售一组负责男装女装童装鞋包配饰和皮具");
		assertEquals("旗舰店销售一组负责男装女装童装鞋包配饰和皮具".substring(0, 20), field.getText().toString());
		assertEquals("20/20", text(name.getWindow().getDecorView(), R.id.wordCount));
		// The cut name must reach the detail screen through returnTo and the server's GroupName.
		name.findViewById(R.id.image_right_button1).performClick();
		waitFor(() -> name.isFinishing());
		returnTo(detail, name);
		assertEquals(field.getText().toString(), text(detail.getWindow().getDecorView(), R.id.activity_groupdetail_iv_name));
		assertEquals(field.getText().toString(), Groups.groupInfo("101").get("GroupName").getAsString());

		detail.findViewById(R.id.activity_groupdetail_rl_icon).performClick();
		GroupEditActivity picture = next(detail, GroupEditActivity.class);
		picture.findViewById(R.id.activity_groupedit_iv_groupimage).performClick();
		// The dialog's first item is chosen, and Screens.answer then supplies a blue picture as
		// that request's result.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Screens.answer(picture, Activity.RESULT_OK, Screens.picture(Color.BLUE));
		assertEquals(View.VISIBLE, picture.findViewById(R.id.nearby_photo_layout).getVisibility());
		ImageView preview = (ImageView) picture.findViewById(R.id.nearby_photo);
		Bitmap taken = ((BitmapDrawable) preview.getDrawable()).getBitmap();
		picture.findViewById(R.id.nearby_whirl_button).performClick();
		// Rotating must replace the shown Bitmap with a different object. This is checked by
		// identity, not by pixels.
		assertNotSame(taken, ((BitmapDrawable) preview.getDrawable()).getBitmap());
		picture.findViewById(R.id.nearby_define_button).performClick();
		waitFor(() -> picture.isFinishing());
		// The saved group image must be the originalImage URL of the last upload the stub
		// recorded.
		String url = Colleagues.lastUpload().get("originalImage").getAsString();
		assertEquals(url, Groups.groupInfo("101").get("GroupImage").getAsString());
	}

	@Test
	public void colleaguesPickedByIndexAndFilterMakeAGroupWhoseChatOpens() {
		Screens.logIn();
		// Twenty extra colleagues, t010 to t029, named 王店员10 to 王店员29, lengthen the list so a jump
		// by letter is visible.
		for (int i = 10; i < 30; i++) {
			Colleagues.hire("t0" + i, "王店员" + i);
		}
		TabCommunicationActivity tab = ChatTest.openChatTab();
		tab.findViewById(R.id.text_right).performClick();
		GroupUserListActivity pick = next(tab, GroupUserListActivity.class);
		ListView people = (ListView) pick.findViewById(R.id.activity_group_userlist_lv_listview);
		waitFor(() -> people.getCount() == 26);

		// Touching W scrolls the list so that position 5, the first 王店员 row, is at the top.
		touchW(pick.findViewById(R.id.tal_alphabet_view));
		assertEquals(5, people.getFirstVisiblePosition());
		assertEquals("王店员10", ((UserBean) people.getItemAtPosition(5)).Name);

		// The search box is looked up under the list view, not the activity.
		EditText search = (EditText) people.findViewById(R.id.view_search_layout_et_edittext);
		search.setText("李四");
		people.findViewById(R.id.view_search_layout_bt_search).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The filter leaves two rows.
		assertEquals(2, people.getCount());
		View li = row(people, "店员李四");
		people.performItemClick(li, people.getPositionForView(li), 0);
		// Clearing the filter brings back the full list. The tick on 店员李四 must survive this, since
		// the group below includes that colleague.
		people.findViewById(R.id.view_search_layout_iv_delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View zhou = row(people, "导购周敏");
		people.performItemClick(zhou, people.getPositionForView(zhou), 0);

		pick.findViewById(R.id.activity_group_userlist_bt_confirm).performClick();
		waitFor(() -> shadowOf(pick).peekNextStartedActivity() != null);
		// The new group is named by the chosen names joined with commas, the own user first. Its
		// members are u001 to u003.
		String id = Groups.groupIdByName("销售小王,店员李四,导购周敏");
		assertEquals(Arrays.asList("u001", "u002", "u003"), Groups.memberIds(id));
		AiLiaoGroupChatActivity chat = next(pick, AiLiaoGroupChatActivity.class);
		assertEquals(id, chat.getIntent().getStringExtra("CurrentGroupID"));
	}

	@Test
	public void thePickAddsColleaguesToAGroupWithItsMembersLocked() {
		Screens.logIn();
		UserBean member = new UserBean();
		member.Id = "u002";
		member.Name = "店员李四";
		// Putting u002 in SessionApp.inGroupUser before the picker is built marks that colleague
		// as already in group 101. Tapping that row must not drop u002, and only u004 is added.
		SessionApp.inGroupUser = new ArrayList<UserBean>(Arrays.asList(member));
		GroupUserListActivity pick = Robolectric.buildActivity(GroupUserListActivity.class,
				named(GroupUserListActivity.class)
						.putExtra("groupid", "101")).setup().get();
		ListView people = (ListView) pick.findViewById(R.id.activity_group_userlist_lv_listview);
		waitFor(() -> people.getCount() == 6);
		View li = row(people, "店员李四");
		people.performItemClick(li, people.getPositionForView(li), 0);
		View boss = row(people, "店长孙浩");
		people.performItemClick(boss, people.getPositionForView(boss), 0);
		pick.findViewById(R.id.activity_group_userlist_bt_confirm).performClick();
		waitFor(() -> pick.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		assertEquals(Arrays.asList("u001", "u002", "u003", "u004"), Groups.memberIds("101"));
	}

	@Test
	public void thePagedPickAsksForSomeoneLoadsMoreSearchesTheServerAndMakesAGroup() {
		Screens.logIn();
		for (int i = 10; i < 30; i++) {
			Colleagues.hire("t0" + i, "王店员" + i);
		}
		GroupUserListPagingActivity paging = Robolectric.buildActivity(GroupUserListPagingActivity.class,
				named(GroupUserListPagingActivity.class))
				.setup().get();
		ListView people = (ListView) paging.findViewById(R.id.view_listview_lv_listview);
		// The first page shows 20 rows. Confirming with nobody chosen gives the first toast.
		waitFor(() -> people.getCount() == 20);
		paging.findViewById(R.id.activity_group_userlist_bt_confirm).performClick();
		assertEquals("请选择人员！", ShadowToast.getTextOfLatestToast());

		// The last row is selected so the upward drag starts at the list's end and loads the next
		// page, 25 rows in all.
		people.setSelection(19);
		shadowOf(Looper.getMainLooper()).idle();
		Screens.drag(paging.findViewById(R.id.view_listview_pulltorefreshview), -300);
		waitFor(() -> people.getCount() == 25);

		((EditText) paging.findViewById(R.id.view_search_layout_et_edittext)).setText("孙浩");
		paging.findViewById(R.id.view_search_layout_bt_search).performClick();
		// The server search for the name returns a single row.
		waitFor(() -> people.getCount() == 1);
		View boss = row(people, "店长孙浩");
		// Two taps select and then unselect, so the confirm finds nobody and shows a second toast.
		// A third tap selects again, and the confirm goes through.
		people.performItemClick(boss, people.getPositionForView(boss), 0);
		people.performItemClick(boss, people.getPositionForView(boss), 0);
		paging.findViewById(R.id.activity_group_userlist_bt_confirm).performClick();
		assertEquals(2, ShadowToast.shownToastCount());
		people.performItemClick(boss, people.getPositionForView(boss), 0);
		paging.findViewById(R.id.activity_group_userlist_bt_confirm).performClick();
		waitFor(() -> shadowOf(paging).peekNextStartedActivity() != null);
		AiLiaoGroupChatActivity chat = next(paging, AiLiaoGroupChatActivity.class);
		// The group's name is the own user's name followed by the chosen colleague's.
		assertEquals(Groups.groupIdByName("销售小王,店长孙浩"), chat.getIntent().getStringExtra("CurrentGroupID"));
	}

	/** Touches W, the 23rd of the 27 places (A–Z, 其他) on an A–Z bar. */
	public static void touchW(View bar) {
		// W is the 23rd place, index 22, so its middle lies at 22.5 of 27 equal bands down the
		// bar. An x of 5 keeps the touch inside the bar's left edge.
		float y = bar.getHeight() * (22.5f / 27);
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		// A down and an up ten ms later at the same point make one tap. Idling then lets the list
		// settle at the new position.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The row of the colleague named name, scrolled into view. */
	public static View row(ListView list, String name) {
		for (int p = 0; p < list.getCount(); p++) {
			Object item = list.getItemAtPosition(p);
			// Items that are not a UserBean are skipped.
			if (item instanceof UserBean && name.equals(((UserBean) item).Name)) {
				// The row is selected and the looper idled so its view exists. Its child index is
				// its position minus the first visible position.
				list.setSelection(p);
				shadowOf(Looper.getMainLooper()).idle();
				return list.getChildAt(p - list.getFirstVisiblePosition());
			}
		}
		// A name not in the list fails the test here.
		throw new AssertionError("no colleague " + name);
	}

}
