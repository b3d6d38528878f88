/*
 * Robolectric tests of the events screens against the stub server: the list with its upcoming and
 * past pages, the detail screen with sign-up, its links to other screens and sharing, a vote, and
 * the discussion. Loads finish asynchronously, so each test polls with waitFor for a row count or
 * a text. It then idles the main looper so the ListView has laid out its rows before getChildAt is
 * read. Effects on the server are checked through Circle's event and vote lookups.
 */
package cn.obsaren.fosun.ui.events;

import static cn.obsaren.Screens.next;
import static cn.obsaren.Screens.named;
import static cn.obsaren.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.Screens;
import cn.obsaren.customer.entity.EventBean;
import cn.obsaren.stub.Circle;
import cn.obsaren.zanduoduo.R;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	/**
	 * Works on any view that contains the id, such as a list row or a window's decor view.
	 */
	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The events screen, which nothing in the app starts yet, opened by an Intent that names it. */
	static EventsListActivity events() {
		Screens.logIn();
		return Robolectric.buildActivity(EventsListActivity.class,
				named(EventsListActivity.class))
				.setup().get();
	}

	/** Taps the row of the event with that title. */
	static void open(ListView rows, String title) {
		// Matches on the adapter's EventBean, not on row views, so the event need not be scrolled
		// into view. The click passes only the position, with no view.
		for (int p = 0; p < rows.getCount(); p++) {
			if (title.equals(((EventBean) rows.getItemAtPosition(p)).EventTitle)) {
				rows.performItemClick(null, p, 0);
				return;
			}
		}
		// A missing title fails the test here instead of opening some other row.
		throw new AssertionError("no event " + title);
	}

	/**
	 * The first page holds five events. Pulling up from the last row loads a sixth. The review and
	 * preview buttons switch between past events (one) and upcoming ones (five) before a row is
	 * opened.
	 */
	@Test
	public void theEventsListUpcomingAndPastPagesAndOpensOne() {
		EventsListActivity list = events();
		ListView rows = (ListView) list.findViewById(R.id.view_listview_lv_listview);
		waitFor(() -> rows.getCount() == 5);
		// Idling lets the ListView create its child rows. Before layout, getChildAt(0) has no row
		// to return.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("门店周年庆", text(rows.getChildAt(0), R.id.listview_item_events_tv_name));
		assertEquals("35人", text(rows.getChildAt(0), R.id.listview_item_events_tv_applyNum));

		// Scrolls the fifth row into view so the drag starts at the end of the list, where pulling
		// up loads more.
		rows.setSelection(4);
		shadowOf(Looper.getMainLooper()).idle();
		View pull = list.findViewById(R.id.view_listview_pulltorefreshview);
		// From inside the last row: the list sits 10 px inside the pull view.
		Screens.drag(pull, pull.getHeight() - 30, -300);
		waitFor(() -> rows.getCount() == 6);

		list.findViewById(R.id.activity_eventslist_bt_review).performClick();
		waitFor(() -> rows.getCount() == 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("冬季答谢会", text(rows.getChildAt(0), R.id.listview_item_events_tv_name));
		list.findViewById(R.id.activity_eventslist_bt_preview).performClick();
		waitFor(() -> rows.getCount() == 5);

		open(rows, "门店周年庆");
		EventsDetailActivity detail = next(list, EventsDetailActivity.class);
		assertEquals("门店周年庆", text(detail.getWindow().getDecorView(), R.id.activity_eventlist_detail_tv_eventName));
	}

	@Test
	public void anEventShowsItsFactsTakesASignUpAndOpensItsPartsAndShares() {
		EventsListActivity list = events();
		ListView rows = (ListView) list.findViewById(R.id.view_listview_lv_listview);
		waitFor(() -> rows.getCount() == 5);
		open(rows, "春季新品品鉴会");
		EventsDetailActivity detail = next(list, EventsDetailActivity.class);
		View page = detail.getWindow().getDecorView();
		// The date is filled in only once the detail load finishes, so the test waits on it before
		// reading the other facts.
		waitFor(() -> text(page, R.id.activity_eventlist_detail_tv_date).startsWith("2099-03-20 14:00"));
		assertEquals("新品试穿与搭配讲解", text(page, R.id.activity_eventlist_detail_tv_name));
		assertEquals("旗舰店二楼", text(page, R.id.activity_eventlist_detail_tv_address));
		assertEquals("12人", text(page, R.id.activity_eventlist_detail_tv_registration_num));

		detail.findViewById(R.id.activity_eventlist_detail_bt_registration).performClick();
		LinearLayout questions = (LinearLayout) detail.findViewById(R.id.view_event_signup_ll_layout);
		// The sign-up form has two question fields, and both are filled before confirming.
		assertEquals(2, questions.getChildCount());
		((EditText) questions.getChildAt(0).findViewById(R.id.view_event_signup_et_applyResult)).setText("王小");
		((EditText) questions.getChildAt(1).findViewById(R.id.view_event_signup_et_applyResult)).setText("13900000001");
		detail.findViewById(R.id.view_event_signup_bt_confirm).performClick();
		// The count moving from 12人 to 13人 shows the screen applied the answer. The disabled
		// button and the server's ApplyCount of 13 check the same sign-up from both sides.
		waitFor(() -> "13人".equals(text(page, R.id.activity_eventlist_detail_tv_registration_num)));
		assertEquals("已报名", text(page, R.id.activity_eventlist_detail_bt_registration));
		assertFalse(detail.findViewById(R.id.activity_eventlist_detail_bt_registration).isEnabled());
		assertEquals(13, Circle.event("301").get("ApplyCount").getAsInt());

		int[] parts = { R.id.activity_eventlist_detail_rl_registration, R.id.activity_eventlist_detail_bt_vote,
				R.id.activity_eventlist_detail_tv_viewMore, R.id.activity_eventlist_detail_ll_discuss };
		Class<?>[] screens = { EventsApplyUserListActivity.class, EventVoteListActivity.class,
				EventsDetailMoreActivity.class, EventDiscussActivity.class };
		// parts[i] must open screens[i]. getNextStartedActivity also takes each Intent off the
		// queue, so each click is checked against its own Intent.
		for (int i = 0; i < parts.length; i++) {
			detail.findViewById(parts[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		}

		// The sent list is cleared so that index 0 is the request made by this share click.
		WXAPIFactory.sent.clear();
		detail.findViewById(R.id.activity_eventlist_detail_bt_share).performClick();
		SendMessageToWX.Req shared = (SendMessageToWX.Req) WXAPIFactory.sent.get(0);
		assertEquals("春季新品品鉴会", shared.message.title);
		assertEquals(Circle.event("301").get("Url").getAsString(), shared.message.mediaObject.webpageUrl);
	}

	@Test
	public void anEventTheServerDoesNotKnowOpensNothing() {
		Screens.logIn();
		EventsDetailActivity detail = Robolectric.buildActivity(EventsDetailActivity.class,
				named(EventsDetailActivity.class).putExtra("eventId", "999")).setup().get();
		// The dialog is taken right after setup, while the detail load is still running. It stops
		// showing when that load for the unknown id 999 has ended.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		detail.findViewById(R.id.activity_eventlist_detail_bt_vote).performClick();
		detail.findViewById(R.id.activity_eventlist_detail_ll_discuss).performClick();
		// With no event loaded, neither the vote click nor the discussion click may start a
		// screen.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void aVoteTakesTheChosenOptionAndTheListShowsItVoted() {
		Screens.logIn();
		EventVoteListActivity votes = Robolectric.buildActivity(EventVoteListActivity.class,
				named(EventVoteListActivity.class).putExtra("eventId", "301")).setup().get();
		ListView rows = (ListView) votes.findViewById(R.id.activity_event_votelist_lv_listview);
		waitFor(() -> rows.getCount() == 2);
		shadowOf(Looper.getMainLooper()).idle();
		// Both statuses are read before anything changes: row 0 as the not-yet-voted text and row
		// 1 as the voted one.
		String notYet = text(rows.getChildAt(0), R.id.listview_item_vote_tv_status);
		String voted = text(rows.getChildAt(1), R.id.listview_item_vote_tv_status);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		EventVoteDetailActivity vote = next(votes, EventVoteDetailActivity.class);
		LinearLayout options = (LinearLayout) vote.findViewById(R.id.activity_event_votedetail_ll_OptionsLayout);
		// Option index 1 is chosen. The server must then hold O2 as the answer of user u001 to
		// vote VT1.
		options.getChildAt(1).findViewById(R.id.view_vote_item_rl_option).performClick();
		vote.findViewById(R.id.acitvity_event_votedetail_submit).performClick();
		waitFor(() -> vote.isFinishing());
		assertEquals("O2", Circle.vote("VT1", "u001"));
		// The vote screen was started for a result. Handing its result code back is what makes the
		// list show the new status.
		Intent asked = shadowOf(votes).getNextStartedActivityForResult().intent;
		shadowOf(votes).receiveResult(asked, shadowOf(vote).getResultCode(), null);
		waitFor(() -> voted.equals(text(rows.getChildAt(0), R.id.listview_item_vote_tv_status)));
		// Guards the wait above: if both statuses had the same text, row 0 matching would prove
		// nothing.
		assertFalse(notYet.equals(voted));
	}

	@Test
	public void theDiscussionPostsReloadsOnPullingDownAndSaysWhenItFails() {
		Screens.logIn();
		EventDiscussActivity discuss = Robolectric.buildActivity(EventDiscussActivity.class,
				named(EventDiscussActivity.class).putExtra("eventId", "301").putExtra("eventType", 2)).setup().get();
		ListView rows = (ListView) discuss.findViewById(R.id.view_listview_lv_listview);
		waitFor(() -> rows.getCount() == 2);

		discuss.findViewById(R.id.activity_discusslist_layout).performClick();
		EditText text = (EditText) discuss.findViewById(R.id.view_discuss_submit_ed_discusscontext);
		text.setText("试衣区我来布置");
		discuss.findViewById(R.id.view_discuss_submit_bt_confirm).performClick();
		// The new post makes three rows and appears at the top, in row 0.
		waitFor(() -> rows.getCount() == 3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("试衣区我来布置", text(rows.getChildAt(0), R.id.listview_item_discuss_tv_content));

		// A post by another user is added on the server only. It reaches the screen only when
		// pulling down 300 px reloads the list, giving four rows.
		Circle.commentAs("u002", "301", 2, "好的，辛苦");
		Screens.drag(discuss.findViewById(R.id.view_listview_pulltorefreshview), 300);
		waitFor(() -> rows.getCount() == 4);

		// Text of only spaces is sent, and the screen must answer with the failure toast.
		text.setText("  ");
		discuss.findViewById(R.id.view_discuss_submit_bt_confirm).performClick();
		waitFor(() -> "操作失败".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
	}
}
