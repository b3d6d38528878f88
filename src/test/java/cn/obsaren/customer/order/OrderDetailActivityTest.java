/*
 * Opens order detail screens for orders seeded in StubServer, and checks what they show and how
 * their action bar moves an order through its states. Each test logs in first and then opens an
 * order by id. It then waits until the server's reply has filled in the order number and built at
 * least one action button. Actions are found by their button label in order_suffice_lay and
 * confirmed through the latest AlertDialog. Their effect is awaited by polling the state text with
 * waitFor. Shipping hands off to CommitDeliverActivity, and that form's result is fed back into
 * the detail screen.
 */
package cn.obsaren.customer.order;

import static cn.obsaren.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.Screens;
import cn.obsaren.zanduoduo.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {

	@Before
	public void signIn() {
		// Logging in restarts and resets the server, so each test sees the seeded orders in their
		// first state.
		Screens.logIn();
	}

	private OrderDetailActivity open(String orderId) {
		OrderDetailActivity activity = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("OrderID", orderId)).setup().get();
		// Only the id past its first two characters is matched against the shown number, so "1014"
		// waits for "14". Waiting for buttons as well means the bar is built before a test presses
		// anything.
		waitFor(() -> text(activity, R.id.order_no).contains(orderId.substring(2)) && buttons(activity).size() > 0);
		return activity;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the bar's labels in layout order; any child that is not a Button makes the cast
	 * throw.
	 */
	private static List<String> buttons(Activity activity) {
		LinearLayout bar = (LinearLayout) activity.findViewById(R.id.order_suffice_lay);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < bar.getChildCount(); i++) {
			texts.add(((Button) bar.getChildAt(i)).getText().toString());
		}
		return texts;
	}

	/**
	 * Clicks the first button whose label equals action exactly, and fails the test when no such
	 * button is shown rather than doing nothing.
	 */
	private static void press(Activity activity, String action) {
		LinearLayout bar = (LinearLayout) activity.findViewById(R.id.order_suffice_lay);
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (((Button) bar.getChildAt(i)).getText().toString().equals(action)) {
				bar.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no button " + action);
	}

	/**
	 * Takes the most recent AlertDialog, so it must come right after the press that opened it.
	 */
	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void showsTheOrderWithItsMemberItemsAndHomeDelivery() {
		// This order is expected to be unreviewed, with home delivery rather than store pickup,
		// three items and exactly three actions in this order.
		OrderDetailActivity activity = open("1014");
		assertTrue(text(activity, R.id.user_name).contains("刘洋"));
		assertTrue(text(activity, R.id.order_state).contains("未审核"));
		assertEquals("￥706.00", text(activity, R.id.pay_amount));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.toHome).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.toStore).getVisibility());
		assertEquals(3, ((ListView) activity.findViewById(R.id.common_list)).getCount());
		assertEquals(List.of("审核通过", "审核不通过", "取消订单"), buttons(activity));

		// The phone link must start a dial Intent, not a call, with the number as a tel: URI.
		activity.findViewById(R.id.sales_phone).performClick();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000001", dial.getDataString());
	}

	@Test
	public void runsAnActionAfterConfirmingThenShipsWithTheCourierForm() {
		OrderDetailActivity activity = open("1014");
		press(activity, "审核通过");
		confirm();
		// Approval goes through the server, so the test waits both for the new state text and for
		// the ship button to appear.
		waitFor(() -> text(activity, R.id.order_state).contains("未发货") && buttons(activity).contains("发货"));

		press(activity, "发货");
		Intent form = shadowOf(activity).getNextStartedActivity();
		assertEquals(CommitDeliverActivity.class.getName(), form.getComponent().getClassName());
		assertEquals("1014", form.getStringExtra("getOrderID"));
		// Answers the form's request with a number and a courier, as the form would after a scan,
		// so the detail screen posts the shipment.
		shadowOf(activity).receiveResult(form, Activity.RESULT_OK,
				new Intent().putExtra("expressNo", "SF123").putExtra("expressCom", "顺丰快递"));
		waitFor(() -> text(activity, R.id.order_state).contains("已发货"));

		// The header's back button passes the order's new status back to whoever started the
		// screen, then finishes.
		activity.findViewById(R.id.activity_header_rl_left).performClick();
		assertEquals("600", shadowOf(activity).getResultIntent().getStringExtra("status"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void shipsWithoutLogistics() {
		OrderDetailActivity activity = open("1005");
		press(activity, "发货");
		// The request is peeked first because next() consumes it, and it is still needed to answer
		// with the real form's result.
		Intent asked = shadowOf(activity).peekNextStartedActivity();
		CommitDeliverActivity form = Screens.next(activity, CommitDeliverActivity.class);
		form.findViewById(R.id.do_not_deliver).performClick();
		form.findViewById(R.id.text_right).performClick();
		// Passing back the form's own result code and Intent tests the no-tracking-number path end
		// to end.
		shadowOf(activity).receiveResult(asked, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		waitFor(() -> text(activity, R.id.order_state).contains("已发货"));
	}

	@Test
	public void cancelsAStorePickupOrder() {
		OrderDetailActivity activity = open("1013");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.toStore).getVisibility());
		press(activity, "取消订单");
		confirm();
		waitFor(() -> text(activity, R.id.order_state).contains("已取消"));
	}
}
