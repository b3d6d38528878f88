/*
 * Drives the courier form for one order and checks what it hands back to its caller. A fresh
 * activity is built before each test from the order id and status extras, so the tests share no
 * state. Each test picks a courier from the list or types one, supplies a tracking number from a
 * scan result or by typing, and then presses the header's right button. The result Intent carries
 * expressNo and expressCom; an empty number instead raises a toast and keeps the screen open.
 */
package cn.obsaren.customer.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import cn.obsaren.fosun.ui.scanner.CaptureActivity;
import cn.obsaren.zanduoduo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommitDeliverActivityTest {

	private CommitDeliverActivity activity;

	@Before
	public void open() {
		activity = Robolectric.buildActivity(CommitDeliverActivity.class,
				new Intent().putExtra("getOrderID", "1005").putExtra("orderStatus", "600")).setup().get();
	}

	/**
	 * Presses the header's right button; the screen either sets a result and finishes, or shows a
	 * toast and stays open.
	 */
	private void ship() {
		activity.findViewById(R.id.text_right).performClick();
	}

	@Test
	public void shipsWithAPickedCourierAndAScannedNumber() {
		ListView couriers = (ListView) activity.findViewById(R.id.express_list);
		// Row 7 must map to the courier name asserted below; picking it before the scan lets both
		// values reach the result.
		shadowOf(couriers).performItemClick(7);
		activity.findViewById(R.id.scan_express_code).performClick();
		Intent scan = shadowOf(activity).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// This routes the decoded text into the screen's onActivityResult as if the scanner had
		// read a barcode, which fills the number before shipping.
		shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("decodeString", "SF1234567890"));

		ship();
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("SF1234567890", result.getStringExtra("expressNo"));
		assertEquals("顺丰快递", result.getStringExtra("expressCom"));
	}

	@Test
	public void shipsWithTheCourierTypedInTheLastRow() {
		ListView couriers = (ListView) activity.findViewById(R.id.express_list);
		((EditText) activity.findViewById(R.id.express_manual)).setText("京东物流");
		// Position 15 is the row the test treats as the typed-in entry; the manual text is set
		// before the click, and the same text is expected back as expressCom.
		couriers.performItemClick(null, 15, 15);
		((EditText) activity.findViewById(R.id.edit_express_no)).setText("JD0001");
		ship();
		assertEquals("京东物流", shadowOf(activity).getResultIntent().getStringExtra("expressCom"));
	}

	@Test
	public void refusesAnEmptyNumberUnlessNotDelivering() {
		ship();
		assertEquals("请输入物流单号", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		((EditText) activity.findViewById(R.id.edit_express_no)).setText("   ");
		ship();
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(activity.isFinishing());

		// Once do_not_deliver is on, the same empty number is accepted and the result carries no
		// expressNo.
		activity.findViewById(R.id.do_not_deliver).performClick();
		ship();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertNull(shadowOf(activity).getResultIntent().getStringExtra("expressNo"));
	}
}
