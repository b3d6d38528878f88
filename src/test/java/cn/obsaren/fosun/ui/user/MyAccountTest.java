/*
 * Exercises the account screen and the pages it opens against the Sales stub: the summary, the
 * swipe from orders to income, the links to each page, a large income, recent and detail orders,
 * and the monthly and ranking lists. account() logs in, builds MyAccountActivity and waits until
 * the order count reads 12, so every test starts from a loaded summary. listOf waits for a list's
 * row count and idles the main looper, so that rows are laid out before cell reads them by child
 * index.
 */
package cn.obsaren.fosun.ui.user;

import static cn.obsaren.Screens.next;
import static cn.obsaren.Screens.waitFor;
import static cn.obsaren.fosun.ui.product.ShopTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import cn.obsaren.Screens;
import cn.obsaren.fosun.ui.order.DetailOrderActivity;
import cn.obsaren.fosun.ui.order.RecentOrdersActivity;
import cn.obsaren.fosun.ui.product.ProductWebViewActivity;
import cn.obsaren.stub.Sales;
import cn.obsaren.zanduoduo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyAccountTest {

	/** My account, opened by an Intent that names it, once its summary has loaded. */
	static MyAccountActivity account() {
		Screens.logIn();
		MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class,
				new Intent().setClassName("cn.obsaren.zanduoduo", MyAccountActivity.class.getName())).setup().get();
		waitFor(() -> "12".equals(text(account, R.id.my_orders_num)));
		return account;
	}

	/**
	 * Waits for the adapter count, then idles so the ListView lays out its child views; getChildAt
	 * in cell depends on this.
	 */
	static ListView listOf(Activity screen, int id, int rows) {
		ListView list = (ListView) screen.findViewById(id);
		waitFor(() -> list.getCount() == rows);
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	/** The text of the view id in the list's row. */
	static String cell(ListView list, int row, int id) {
		// row is a child index, so it counts only laid-out rows, starting from the first visible
		// one.
		return ((android.widget.TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheSummarySwipesToIncomeAndOpensEachPage() {
		MyAccountActivity account = account();
		assertTrue(text(account, R.id.my_income_num).contains("143.5"));
		View pages = account.findViewById(R.id.scrollview);
		shadowOf(Looper.getMainLooper()).idle();
		// A synthetic drag starts 10 px from the right edge and moves left a twelfth of the width
		// per step for ten steps, then lifts at x 20, swiping to the income page.
		long t = SystemClock.uptimeMillis();
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pages.getWidth() - 10, 50, 0));
		for (int i = 1; i <= 10; i++) {
			pages.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					pages.getWidth() - 10 - i * pages.getWidth() / 12, 50, 0));
		}
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 20, 50, 0));
		assertEquals(View.VISIBLE, account.findViewById(R.id.my_salary_layout).getVisibility());
		assertEquals(View.INVISIBLE, account.findViewById(R.id.my_orders_layout).getVisibility());

		// rows and screens are parallel arrays: clicking rows[i] must start screens[i].
		// getNextStartedActivity consumes each Intent, so each check sees only its own click.
		int[] rows = { R.id.my_recent_orders, R.id.my_detail_orders, R.id.my_cashback, R.id.my_income, R.id.my_store,
				R.id.collector_list, R.id.income_list };
		Class<?>[] screens = { RecentOrdersActivity.class, DetailOrdersActivity.class, WithdrawalActivity.class,
				DetailIncomeActivity.class, ProductWebViewActivity.class, CollectorListActivity.class, IncomeListActivity.class };
		for (int i = 0; i < rows.length; i++) {
			account.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void aLargeIncomeShowsInPlainDigits() {
		MyAccountActivity account = account();
		// Adding 12345678.9 to the existing 143.5 gives 12345822.4, which must print with no
		// exponent or grouping.
		Sales.addIncome("u001", "Order", 12345678.9);
		// A new activity from the same Intent reloads the summary with the added income.
		MyAccountActivity again = Robolectric.buildActivity(MyAccountActivity.class, account.getIntent()).setup().get();
		waitFor(() -> "12".equals(text(again, R.id.my_orders_num)));
		assertEquals("￥12345822.4", text(again, R.id.my_income_num));
	}

	@Test
	public void recentOrdersListTheGroupsAndOpenAnOrder() {
		MyAccountActivity account = account();
		account.findViewById(R.id.my_recent_orders).performClick();
		RecentOrdersActivity recent = next(account, RecentOrdersActivity.class);
		// Four orders show on the default tab and three after tapping the finished tab.
		ListView orders = listOf(recent, R.id.orders_list, 4);
		assertEquals("5", text(recent, R.id.toCeiving_number));
		assertEquals("订单编号：DD202405130013", cell(orders, 0, R.id.order_number));

		recent.findViewById(R.id.order_finished).performClick();
		listOf(recent, R.id.orders_list, 3);
		// Tapping the first finished order opens its detail; the status is empty until loaded, so
		// the wait is on its length.
		orders.getChildAt(0).performClick();
		DetailOrderActivity detail = next(recent, DetailOrderActivity.class);
		waitFor(() -> text(detail, R.id.order_status).length() > 0);
		assertEquals("已发货", text(detail, R.id.order_status));
		assertEquals(3, ((ListView) detail.findViewById(R.id.products)).getCount());
	}

	@Test
	public void monthlyRowsAndRankingsInOrder() {
		MyAccountActivity account = account();
		account.findViewById(R.id.my_detail_orders).performClick();
		// Each list is read only after its expected row count loads: two monthly rows, three
		// income rows, five per ranking.
		ListView months = listOf(next(account, DetailOrdersActivity.class), R.id.detail_orders_listview, 2);
		assertEquals("12", cell(months, 1, R.id.orders_num));

		account.findViewById(R.id.my_income).performClick();
		ListView incomes = listOf(next(account, DetailIncomeActivity.class), R.id.detail_orders_listview, 3);
		assertEquals("72.65", cell(incomes, 1, R.id.total_income));

		account.findViewById(R.id.income_list).performClick();
		ListView byIncome = listOf(next(account, IncomeListActivity.class), R.id.income_list, 5);
		assertEquals("销售小王", cell(byIncome, 1, R.id.income_name));

		account.findViewById(R.id.collector_list).performClick();
		ListView byMembers = listOf(next(account, CollectorListActivity.class), R.id.collector_list, 5);
		assertEquals("导购吴婷", cell(byMembers, 1, R.id.collector_name));
		assertEquals("3", cell(byMembers, 2, R.id.collector_num));

		account.findViewById(R.id.my_cashback).performClick();
		WithdrawalActivity withdrawal = next(account, WithdrawalActivity.class);
		// The back control finishes the withdrawal screen.
		withdrawal.findViewById(R.id.back).performClick();
		assertTrue(withdrawal.isFinishing());
	}
}
