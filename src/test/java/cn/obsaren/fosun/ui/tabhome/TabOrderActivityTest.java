/*
 * Tests the order list tab against the stub's fourteen orders. It covers paging newest first in
 * pages of ten, filtering by the status picked in the header popup, searching by order number by
 * key and by button, reloading on a new-order push, and updating a row from the detail screen's
 * result. Each test logs in and waits for the first ten rows; row reads the adapter item at a
 * position.
 */
package cn.obsaren.fosun.ui.tabhome;

import static cn.obsaren.Screens.drag;
import static cn.obsaren.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.obsaren.Screens;
import cn.obsaren.customer.entity.OrderStatusBean;
import cn.obsaren.customer.entity.OrdersInfo;
import cn.obsaren.customer.order.OrderDetailActivity;
import cn.obsaren.customer.view.PullToRefreshView;
import cn.obsaren.zanduoduo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TabOrderActivityTest {

	private TabOrderActivity activity;
	private ListView list;

	@Before
	public void open() {
		Screens.logIn();
		activity = Robolectric.setupActivity(TabOrderActivity.class);
		list = (ListView) activity.findViewById(R.id.view_listview_lv_listview);
		waitFor(() -> list.getCount() == 10);
	}

	private OrdersInfo row(int position) {
		return (OrdersInfo) list.getItemAtPosition(position);
	}

	@Test
	public void pagesThroughTheOrdersNewestFirst() {
		assertEquals("DD202405140014", row(0).orderNO);
		// With the last row in view, an upward drag of 300 asks for the next page: the count goes
		// from 10 to 14 and ends with the oldest order.
		list.setSelection(9);
		shadowOf(activity.getMainLooper()).idle();
		PullToRefreshView pull = (PullToRefreshView) activity.findViewById(R.id.view_listview_pulltorefreshview);
		drag(pull, -300);
		waitFor(() -> list.getCount() == 14);
		assertEquals("DD202405010001", row(13).orderNO);

		list.setSelection(13);
		shadowOf(activity.getMainLooper()).idle();
		drag(pull, -300);
		// Pulling again after the last page only shows a toast, and the count stays at 14.
		waitFor(() -> "已到最后一页！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(14, list.getCount());
	}

	@Test
	public void filtersByTheStatusPickedInTheTitlePopup() {
		activity.findViewById(R.id.activity_header_tv_center).performClick();
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		ListView statuses = (ListView) popup.getContentView().findViewById(R.id.common_list);
		// The popup's third status is the one picked. Every one of the four rows that come back
		// has status 500, and the header then shows that status's name.
		assertEquals("未发货", ((OrderStatusBean) statuses.getItemAtPosition(2)).statusValue);
		statuses.performItemClick(null, 2, 2);
		waitFor(() -> list.getCount() == 4);
		for (int i = 0; i < 4; i++) {
			assertEquals(500, row(i).orderStatus);
		}
		assertEquals("未发货", ((TextView) activity.findViewById(R.id.activity_header_tv_center)).getText());
	}

	@Test
	public void searchesByOrderNumber() {
		EditText search = (EditText) activity.findViewById(R.id.search_edit);
		search.setText("0513");
		// An Enter key event runs the search as well as the search button that search() uses.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> list.getCount() == 1);
		assertEquals("DD202405130013", row(0).orderNO);
	}

	@Test
	public void aNewOrderPushReloadsButOtherMessagesDoNot() {
		search("0513");
		// A push whose text is not about a new order leaves the filtered list as it is. The looper
		// is idled so the receiver has run before the count is read.
		activity.sendBroadcast(new Intent("new_message_action").putExtra("message_key", "您的订单已发货"));
		shadowOf(activity.getMainLooper()).idle();
		assertEquals(1, list.getCount());

		((EditText) activity.findViewById(R.id.search_edit)).setText("");
		// The search text is cleared first, so the reload set off by the new-order push returns
		// the full first page of ten.
		activity.sendBroadcast(new Intent("new_message_action").putExtra("message_key", "您有一笔新订单待处理"));
		waitFor(() -> list.getCount() == 10);
	}

	@Test
	public void opensAnOrderAndShowsTheStatusItReturns() {
		shadowOf(list).performItemClick(0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("1014", started.getStringExtra("OrderID"));

		int requestCode = shadowOf(activity).getNextStartedActivityForResult().requestCode;
		// The returned status "500" for order 1014 is written into row 0's item at once. After
		// idling, the redrawn row shows the status description.
		shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent()
				.putExtra("orderId", "1014").putExtra("status", "500").putExtra("statusDesc", "未发货"));
		assertEquals(500, row(0).orderStatus);
		shadowOf(activity.getMainLooper()).idle();
		assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.order_state)).getText().toString().contains("未发货"));
	}

	private void search(String number) {
		EditText search = (EditText) activity.findViewById(R.id.search_edit);
		search.setText(number);
		activity.findViewById(R.id.search_view).performClick();
		waitFor(() -> list.getCount() == 1);
	}
}
