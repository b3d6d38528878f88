/*
 * Drives the colleague screens under Robolectric against the stub back end. It covers picking
 * users to make or extend a group, a colleague's card with add and delete friend, the web search
 * page, the lettered friend list, the web card editor with its avatar crop, and the password
 * change. Each test logs in through Screens first and builds its activity from an Intent made by
 * named. It then uses waitFor on state the screen loads asynchronously, and idles the main looper
 * where posted work must run before assertions. The static SessionApp group fields are reset
 * before each group screen is built, so one pick cannot leak into the next screen.
 */
package cn.obsaren.fosun.ui.user;

import static cn.obsaren.Screens.named;
import static cn.obsaren.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.Screens;
import cn.obsaren.customer.entity.UserBean;
import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.fosun.ui.common.ClipPictureActivity;
import cn.obsaren.fosun.ui.group.GroupDetailActivity;
import cn.obsaren.fosun.ui.group.GroupsTest;
import cn.obsaren.stub.Colleagues;
import cn.obsaren.stub.Groups;
import cn.obsaren.zanduoduo.R;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ColleaguesTest {


	/** Picks the colleague named name through the list's filter, as the user/ pick screen shows it. */
	static void pick(ListView people, String name) {
		((EditText) people.findViewById(R.id.view_search_layout_et_edittext)).setText(name.substring(2));
		// The filter is given the name without its first two characters, so "店员李四" is searched as
		// its last two characters. The click starts the search, and the idle runs the work it
		// posted so the filtered rows exist before GroupsTest.row looks for the one showing name.
		people.findViewById(R.id.view_search_layout_bt_search).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View row = GroupsTest.row(people, name);
		// performItemClick needs the row's adapter position, taken from getPositionForView, not
		// its index among the visible children.
		people.performItemClick(row, people.getPositionForView(row), 0);
	}

	@Test
	public void theOtherPickMakesAGroupOrAddsToOneAndOpensItsDetails() {
		Screens.logIn();
		// With no current group and an empty inGroupUser, confirming on this screen makes a new
		// group rather than adding to one.
		SessionApp.currentGroup = null;
		SessionApp.inGroupUser = new ArrayList<UserBean>();
		GroupUserListActivity create = Robolectric.buildActivity(GroupUserListActivity.class,
				named(GroupUserListActivity.class)).setup().get();
		ListView people = (ListView) create.findViewById(R.id.activity_group_userlist_lv_listview);
		// Waiting for six rows makes sure the asynchronous load has finished before the filter is
		// applied; filtering earlier could search an empty list.
		waitFor(() -> people.getCount() == 6);
		pick(people, "店员李四");
		create.findViewById(R.id.activity_group_userlist_bt_confirm).performClick();
		Screens.next(create, GroupDetailActivity.class);
		// The new group is found by the comma-joined name it is given, and its members must be
		// exactly u001 and u002. This shows both the picked colleague and the logged-in user
		// joined.
		waitFor(() -> Groups.groupIdByName("店员李四,wangxiao") != null);
		assertEquals(Arrays.asList("u001", "u002"), Groups.memberIds(Groups.groupIdByName("店员李四,wangxiao")));

		// inGroupUser is emptied again so the first pick is not carried into the second screen.
		SessionApp.inGroupUser = new ArrayList<UserBean>();
		GroupUserListActivity join = Robolectric.buildActivity(GroupUserListActivity.class,
				named(GroupUserListActivity.class).putExtra("groupid", "101")).setup().get();
		ListView all = (ListView) join.findViewById(R.id.activity_group_userlist_lv_listview);
		waitFor(() -> all.getCount() == 6);
		pick(all, "店长孙浩");
		join.findViewById(R.id.activity_group_userlist_bt_confirm).performClick();
		// peekNextStartedActivity does not consume the Intent, so getNextStartedActivity below
		// still returns it.
		waitFor(() -> shadowOf(join).peekNextStartedActivity() != null);
		assertTrue(Groups.memberIds("101").contains("u004"));
		Intent details = shadowOf(join).getNextStartedActivity();
		assertEquals(GroupDetailActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("101", details.getStringExtra("groupid"));
	}

	/**
	 * Returns the text of the TextView with id under view; it fails if that view is absent or is
	 * not a TextView.
	 */
	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void aCardShowsTheColleagueAddsAndDeletesTheFriendAndOpensTheFriends() {
		Screens.logIn();
		UserDetailActivity card = Robolectric.buildActivity(UserDetailActivity.class,
				named(UserDetailActivity.class).putExtra("userid", "u003")).setup().get();
		LinearLayout basic = (LinearLayout) card.findViewById(R.id.activity_userdetail_ll_layout1);
		LinearLayout work = (LinearLayout) card.findViewById(R.id.activity_userdetail_ll_layout2);
		// The three work rows appear once the card's data has arrived, so the name and the six
		// basic rows are checked after that same load.
		waitFor(() -> work.getChildCount() == 3);
		assertEquals("导购周敏 Zhou Min", text(card.getWindow().getDecorView(), R.id.activity_userdetail_tv_name));
		assertEquals(6, basic.getChildCount());
		// Each row is an item view with its value in view_userdetail_item_tv_value, read by child
		// index within its block.
		assertEquals("13900000003", text(basic.getChildAt(1), R.id.view_userdetail_item_tv_value));
		assertEquals("导购", text(work.getChildAt(2), R.id.view_userdetail_item_tv_value));

		View add = card.findViewById(R.id.activity_userdetail_bt_addFriend);
		View delete = card.findViewById(R.id.activity_userdetail_bt_deleteFriend);
		assertEquals(View.VISIBLE, add.getVisibility());
		// Adding swaps the visible button to delete and records u003 as a friend of u001 in the
		// stub; deleting swaps back and removes it.
		add.performClick();
		waitFor(() -> delete.getVisibility() == View.VISIBLE);
		assertEquals("成功添加好友", ShadowToast.getTextOfLatestToast());
		assertTrue(Colleagues.friends("u001").contains("u003"));
		delete.performClick();
		waitFor(() -> add.getVisibility() == View.VISIBLE);
		assertFalse(Colleagues.friends("u001").contains("u003"));

		// The header's right control opens the friend list.
		card.findViewById(R.id.activity_header_rl_right).performClick();
		Screens.next(card, UserFriendListActivity.class);
	}

	/**
	 * Calls a method of the bridge the screen gave its page as jsObj, as the page's script does: on
	 * a thread of its own, not the UI thread.
	 */
	static void callPage(WebView page, String method, String argument) throws Exception {
		// This is the object the screen registered under the name jsObj, which page script calls.
		Object bridge = shadowOf(page).getJavascriptInterface("jsObj");
		Method call = bridge.getClass().getMethod(method, String.class);
		// Page script can reach only methods annotated with JavascriptInterface, so a missing
		// annotation fails here instead of being hidden by reflection.
		assertNotNull(method + " is hidden from the page", call.getAnnotation(JavascriptInterface.class));
		// Lets reflection call the method even when the bridge's class is not public.
		call.setAccessible(true);
		// The script thread cannot throw into the test, so its failure is kept in a one-element
		// array and rethrown after join.
		Throwable[] failed = new Throwable[1];
		Thread script = new Thread(() -> {
			try {
				call.invoke(bridge, argument);
			} catch (Throwable e) {
				failed[0] = e;
			}
		});
		script.start();
		script.join();
		if (failed[0] != null) {
			throw new AssertionError(method + " failed on the page's thread", failed[0]);
		}
		// Runs whatever the bridge posted to the main looper, so callers can assert on its effects
		// right away.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void thePageSearchesColleaguesAndAFoundOneOpensTheirCard() throws Exception {
		Screens.logIn();
		SearchUserActivity search = Robolectric.buildActivity(SearchUserActivity.class, named(SearchUserActivity.class))
				.setup().get();
		WebView page = (WebView) ((ViewGroup) search.findViewById(R.id.comon_webview_ll_webview)).getChildAt(0);
		// The page URL carries the logged-in user's id.
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/search_user.html?userId=u001"));
		// The WebViewClient intercepts tel: links, returning true and starting an activity with
		// that Uri as data instead of loading it.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:02163210001"));
		assertEquals("tel:02163210001", shadowOf(search).getNextStartedActivity().getData().toString());
		// webandroid gets the search text; a match opens UserListActivity with the found
		// colleagues.
		callPage(page, "webandroid", "导购");
		waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
		UserListActivity found = Screens.next(search, UserListActivity.class);
		ListView rows = (ListView) found.findViewById(R.id.activity_userlist_lv_listview);
		shadowOf(Looper.getMainLooper()).idle();
		// Two colleagues match; tapping the second row opens its card with userid u003.
		assertEquals(2, rows.getCount());
		assertTrue(text(rows.getChildAt(0), R.id.listview_userlist_tv_Name).startsWith("导购"));
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		Intent card = shadowOf(found).getNextStartedActivity();
		assertEquals(UserDetailActivity.class.getName(), card.getComponent().getClassName());
		assertEquals("u003", card.getStringExtra("userid"));
	}

	@Test
	public void theFriendsShowUnderTheirLettersFilterAndJumpByTheBar() {
		Screens.logIn();
		// Adds ten colleagues, t010 through t019, as friends of u001 so the list spans more than
		// one letter.
		for (int i = 10; i < 20; i++) {
			Colleagues.hire("t0" + i, "王店员" + i);
			Colleagues.befriend("u001", "t0" + i);
		}
		UserFriendListActivity friends = Robolectric.buildActivity(UserFriendListActivity.class,
				named(UserFriendListActivity.class)).setup().get();
		ListView rows = (ListView) friends.findViewById(R.id.activity_group_userlist_lv_listview);
		waitFor(() -> rows.getCount() == 13);
		shadowOf(Looper.getMainLooper()).idle();
		// A row shows its initial only when it differs from the row above: row 1 shows D, row 2
		// shares it and hides it, and row 3 starts W.
		assertEquals("D", text(rows.getChildAt(1), R.id.tai_first_alpha));
		assertEquals(View.GONE, rows.getChildAt(2).findViewById(R.id.tai_first_alpha).getVisibility());
		assertEquals("W", text(rows.getChildAt(3), R.id.tai_first_alpha));

		// Touching W on the letter bar scrolls the first W row, at position 3, to the top.
		GroupsTest.touchW(friends.findViewById(R.id.tal_alphabet_view));
		assertEquals(3, rows.getFirstVisiblePosition());

		((EditText) rows.findViewById(R.id.view_search_layout_et_edittext)).setText("孙浩");
		// Searching a name narrows the list to two rows.
		rows.findViewById(R.id.view_search_layout_bt_search).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, rows.getCount());
	}

	@Test
	public void theCardPageSavesOpensThePasswordAndChangesTheAvatarThroughTheCrop() throws Exception {
		Screens.logIn();
		EditUserActivity edit = Robolectric.buildActivity(EditUserActivity.class, named(EditUserActivity.class))
				.setup().get();
		WebView page = (WebView) ((ViewGroup) edit.findViewById(R.id.comon_webview_ll_webview)).getChildAt(0);
		// The edit page URL carries the logged-in user's id.
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/edit_user.html?userId=u001"));
		// webandroid takes the fields as JSON. Saving sets RESULT_OK on the screen and stores the
		// weixin value on the stub card for u001.
		callPage(page, "webandroid", "{\"chName\":\"销售小王\",\"weixin\":\"xiaowang_2024\"}");
		waitFor(() -> shadowOf(edit).getResultCode() == Activity.RESULT_OK);
		assertEquals("保存用户信息成功", ShadowToast.getTextOfLatestToast());
		assertEquals("xiaowang_2024", Colleagues.card("u001").get("weixin"));

		// webeditpwd opens the password screen.
		callPage(page, "webeditpwd", "");
		assertEquals(ResetPasswordActivity.class.getName(),
				shadowOf(edit).getNextStartedActivity().getComponent().getClassName());

		// Queued starts are cleared so later checks see only what the avatar flow starts.
		shadowOf(edit).clearNextStartedActivities();
		callPage(page, "webedithead", "");
		// Item 1 of the avatar chooser is answered with a file that does not exist, and no crop is
		// started for it.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Screens.answer(edit, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/no/such/picture.jpg"))));
		assertNull(shadowOf(edit).getNextStartedActivityForResult());

		callPage(page, "webedithead", "");
		// Item 0 answered with a red picture starts ClipPictureActivity for result; its Intent is
		// reused to build the crop screen directly.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Screens.answer(edit, Activity.RESULT_OK, Screens.picture(Color.RED));
		Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
		ClipPictureActivity clip = Robolectric.buildActivity(ClipPictureActivity.class, crop).setup().get();
		clip.findViewById(R.id.clip_picture_ok).performClick();
		assertTrue(clip.isFinishing());
		// Returning the crop's result uploads the image. The screen then hands the upload's
		// originalImage value to the page through a javascript: URL calling SearchJS.CallbackBack.
		shadowOf(edit).receiveResult(crop, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
		waitFor(() -> Colleagues.lastUpload() != null && shadowOf(page).getLastLoadedUrl().equals(
				"javascript:SearchJS.CallbackBack('" + Colleagues.lastUpload().get("originalImage").getAsString() + "')"));
	}

	/** Fills the three fields of the password screen and confirms. */
	static void change(ResetPasswordActivity screen, String old, String fresh, String again) {
		((EditText) screen.findViewById(R.id.activity_reset_password_et_oldPassword)).setText(old);
		((EditText) screen.findViewById(R.id.activity_reset_password_et_newPassword)).setText(fresh);
		((EditText) screen.findViewById(R.id.activity_reset_password_et_confirmPassword)).setText(again);
		// The screen is given a current focus before confirming, as typing into the fields would
		// leave it.
		shadowOf(screen).setCurrentFocus(screen.findViewById(R.id.activity_reset_password_et_oldPassword));
		screen.findViewById(R.id.activity_reset_password_bt_confirm).performClick();
	}

	static String dialogMessage() {
		// Reads the message of the most recent AlertDialog, where the screen shows the server's
		// answer.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void thePasswordChangeChecksTheFieldsAndShowsTheServersAnswer() {
		Screens.logIn();
		ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class,
				named(ResetPasswordActivity.class)).setup().get();
		// Local checks each answer with a toast: 5 characters is under the 6 minimum, 17 is over
		// the 16 maximum, then a mismatched confirmation, then a new password equal to the old
		// one.
		change(reset, "sale123", "abc12", "abc12");
		assertEquals("密码至少6位", ShadowToast.getTextOfLatestToast());
		change(reset, "sale123", "abcdefghijklmnopq", "abcdefghijklmnopq");
		assertEquals("密码最多16位", ShadowToast.getTextOfLatestToast());
		change(reset, "sale123", "abc123", "abc124");
		assertEquals("请确保两次输入的密码一致", ShadowToast.getTextOfLatestToast());
		change(reset, "sale123", "sale123", "sale123");
		assertEquals("您的新密码跟旧密码一样，请确认之后重新点击保存！", ShadowToast.getTextOfLatestToast());

		// A wrong old password brings the server's error into a dialog. The right one finishes the
		// screen and shows the resetPSWDResultTitle text.
		change(reset, "sale124", "shop2024", "shop2024");
		waitFor(() -> "原密码错误".equals(dialogMessage()));
		change(reset, "sale123", "shop2024", "shop2024");
		waitFor(() -> reset.isFinishing() && reset.getString(R.string.resetPSWDResultTitle).equals(dialogMessage()));
	}
}
