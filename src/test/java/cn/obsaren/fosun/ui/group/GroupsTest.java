package cn.obsaren.fosun.ui.group;

import static cn.obsaren.Screens.next;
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.obsaren.Screens;
import cn.obsaren.fosun.service.IChatInstance;
import cn.obsaren.fosun.ui.chat.AiLiaoGroupChatActivity;
import cn.obsaren.fosun.ui.chat.ChatTest;
import cn.obsaren.fosun.ui.tabhome.TabCommunicationActivity;
import cn.obsaren.fosun.ui.user.UserDetailActivity;
import cn.obsaren.stub.Colleagues;
import cn.obsaren.stub.Groups;
import cn.obsaren.zanduoduo.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

	@After
	public void logOut() {
		IChatInstance.getInstance(RuntimeEnvironment.getApplication());
		IChatInstance.Logout();
	}

	/** The details of the group named name, opened from its chat's header. */
	static GroupDetailActivity details(String name) {
		TabCommunicationActivity tab = ChatTest.chatTab();
		ChatTest.open((ListView) tab.findViewById(R.id.communication_list), name);
		AiLiaoGroupChatActivity chat = next(tab, AiLiaoGroupChatActivity.class);
		chat.findViewById(R.id.activity_header_rl_right).performClick();
		return next(chat, GroupDetailActivity.class);
	}

	/** Hands the result of the finished screen back to the one that started it for a result. */
	static void returnTo(Activity from, Activity finished) {
		Intent asked = shadowOf(from).getNextStartedActivityForResult().intent;
		shadowOf(from).receiveResult(asked, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	static View cell(GridView grid, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		return grid.getChildAt(position);
	}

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
		assertEquals(Arrays.asList("u001", "u002", "u003", "u004"), Groups.memberIds("101"));
		returnTo(detail, paging);
		waitFor(() -> grid.getCount() == 6);
	}

	@Test
	public void theOwnerRemovesAMemberSwitchesInvitationEditsTheDescriptionAndDeletesTheGroup() {
		GroupDetailActivity detail = details("销售一组");
		GridView grid = (GridView) detail.findViewById(R.id.activity_groupdetail_gridview);
		waitFor(() -> grid.getCount() == 5);
		cell(grid, 4).findViewById(R.id.view_gardview_iv_avatar).performClick();
		assertEquals(3, grid.getCount());
		assertEquals(View.VISIBLE, cell(grid, 2).findViewById(R.id.view_gardview_iv_delete).getVisibility());
		cell(grid, 2).findViewById(R.id.view_gardview_iv_avatar).performClick();
		waitFor(() -> grid.getCount() == 4);
		assertEquals(Arrays.asList("u001", "u002"), Groups.memberIds("101"));

		detail.findViewById(R.id.activity_groupdetail_iv_adminAdd).performClick();
		waitFor(() -> "1".equals(Groups.groupInfo("101").get("InvitationLevel").getAsString()));

		detail.findViewById(R.id.activity_groupdetail_rl_info).performClick();
		GroupEditActivity edit = next(detail, GroupEditActivity.class);
		EditText desc = (EditText) edit.findViewById(R.id.activity_groupedit_et_groupDesc);
		desc.getText().clear();
		desc.getText().append("每周一早会");
		assertEquals("5/200", text(edit.getWindow().getDecorView(), R.id.wordCount));
		edit.findViewById(R.id.image_right_button1).performClick();
		waitFor(() -> edit.isFinishing());
		assertEquals("每周一早会", Groups.groupInfo("101").get("GroupDesc").getAsString());
		returnTo(detail, edit);
		assertEquals("每周一早会", text(detail.getWindow().getDecorView(), R.id.activity_groupdetail_iv_info));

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
		assertEquals("0/20", text(name.getWindow().getDecorView(), R.id.wordCount));
		field.getText().append("旗舰店销售一组负责男装女装童装鞋包配饰和皮具");
		assertEquals("旗舰店销售一组负责男装女装童装鞋包配饰和皮具".substring(0, 20), field.getText().toString());
		assertEquals("20/20", text(name.getWindow().getDecorView(), R.id.wordCount));
		name.findViewById(R.id.image_right_button1).performClick();
		waitFor(() -> name.isFinishing());
		returnTo(detail, name);
		assertEquals(field.getText().toString(), text(detail.getWindow().getDecorView(), R.id.activity_groupdetail_iv_name));
		assertEquals(field.getText().toString(), Groups.groupInfo("101").get("GroupName").getAsString());

		detail.findViewById(R.id.activity_groupdetail_rl_icon).performClick();
		GroupEditActivity picture = next(detail, GroupEditActivity.class);
		picture.findViewById(R.id.activity_groupedit_iv_groupimage).performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Screens.answer(picture, Activity.RESULT_OK, Screens.picture(Color.BLUE));
		assertEquals(View.VISIBLE, picture.findViewById(R.id.nearby_photo_layout).getVisibility());
		ImageView preview = (ImageView) picture.findViewById(R.id.nearby_photo);
		Bitmap taken = ((BitmapDrawable) preview.getDrawable()).getBitmap();
		picture.findViewById(R.id.nearby_whirl_button).performClick();
		assertNotSame(taken, ((BitmapDrawable) preview.getDrawable()).getBitmap());
		picture.findViewById(R.id.nearby_define_button).performClick();
		waitFor(() -> picture.isFinishing());
		String url = Colleagues.lastUpload().get("originalImage").getAsString();
		assertEquals(url, Groups.groupInfo("101").get("GroupImage").getAsString());
	}

	/** The row of the colleague named name. */
	static View row(ListView list, String name) {
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i).findViewById(R.id.listview_userlist_tv_Name);
			if (row != null && ((android.widget.TextView) row).getText().toString().equals(name)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no colleague " + name);
	}
}
