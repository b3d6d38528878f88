/*
 * Exercises the cash-back counter flow from end to end against stub servers. cashQr opens the cash
 * QR screen from the home service tab, and a stub member then scans the code Members last
 * recorded. From there the tests follow the member service, score, coupon and payment screens
 * until the order is paid. payment() reuses the guest path to reach the payment-method list for a
 * given amount, and press() taps a dialog button and then drains the main looper so the tap's
 * handlers run before the next check. The stubs keep state across screens: Members holds the code
 * and the orders, Payments holds the payments, and StubServer.count tells how often a call has
 * reached the stub.
 */
package cn.obsaren.fosun.ui.cashback;

import static cn.obsaren.Screens.next;
import static cn.obsaren.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.Screens;
import cn.obsaren.customer.ui.MainHomeActivity;
import cn.obsaren.fosun.ui.events.PickWebActivity;
import cn.obsaren.fosun.ui.shopping.CommitSelectActivity;
import cn.obsaren.fosun.ui.shopping.PayScanActivity;
import cn.obsaren.fosun.ui.tabhome.TabHomeActivity;
import cn.obsaren.stub.Members;
import cn.obsaren.stub.Payments;
import cn.obsaren.stub.StubServer;
import cn.obsaren.zanduoduo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CashbackTest {

	/**
	 * Reads a TextView's text as a String. The id must name a TextView on that activity, or the
	 * cast fails.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The cash QR screen from the service tab, once its code shows and polling has begun. */
	static CashQrcodeActivity cashQr(MainHomeActivity home) {
		home.findViewById(R.id.service_layout).performClick();
		// Idles after opening the service tab so its layout is shown before the store-service
		// button inside it is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.tab_store_service).performClick();
		CashQrcodeActivity cash = next(home, CashQrcodeActivity.class);
		// Both conditions matter. The code must be known to Members before a scan can name it, and
		// a QR request must have reached the stub before the test scans.
		waitFor(() -> Members.lastParaTmp() != null && StubServer.count("getDimensionalCodeByVipInfo") > 0);
		return cash;
	}

	@Test
	public void aMemberScansTheCashQrIsServedWithACouponAndBalanceAndPays() {
		CashQrcodeActivity cash = cashQr(Screens.logIn());
		// Nothing may have started before the scan, which shows that the member screen that
		// follows comes from the scan and not from opening the QR.
		assertNull(shadowOf(cash).peekNextStartedActivity());
		Members.scan(Members.lastParaTmp(), "V002");
		waitFor(() -> shadowOf(cash).peekNextStartedActivity() != null);
		MemberServiceActivity service = next(cash, MemberServiceActivity.class);
		waitFor(() -> "李娜".equals(text(service, R.id.member_name)));
		assertEquals("58.0", text(service, R.id.member_balance));
		assertEquals("860", text(service, R.id.member_score));

		service.findViewById(R.id.member_service_text_pick).performClick();
		Intent pick = shadowOf(service).getNextStartedActivity();
		assertEquals(PickWebActivity.class.getName(), pick.getComponent().getClassName());
		// The order page URL carries the shop's customer id c001 and the scanned member V002.
		assertTrue(pick.getStringExtra("url").contains("/HtmlApps/html/public/shop/my_order.html?customerId=c001&userId=V002"));
		service.findViewById(R.id.member_service_cash_ecard).performClick();
		assertEquals(EcardActivity.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());

		service.findViewById(R.id.member_service_cash_back).performClick();
		UserScoreActivity score = next(service, UserScoreActivity.class);
		waitFor(() -> "李娜".equals(text(score, R.id.user_name)));
		((EditText) score.findViewById(R.id.consume_fee)).setText("100");
		((CheckBox) score.findViewById(R.id.account_balance)).setChecked(true);
		// With a fee of 100 and the 58 balance applied, 100 - 58 = 42 is left to pay.
		assertTrue(text(score, R.id.need_pay).contains("42"));
		score.findViewById(R.id.consume_ticket).performClick();
		// The request Intent is peeked rather than taken, so it stays queued for next(). It is
		// kept here to hand the ticket screen's result back.
		Intent asked = shadowOf(score).peekNextStartedActivityForResult().intent;
		SelectTicketActivity tickets = next(score, SelectTicketActivity.class);
		shadowOf((ListView) tickets.findViewById(R.id.select_ticket_list)).performItemClick(0);
		tickets.findViewById(R.id.select_ticket_ok).performClick();
		// The result code and Intent set by the ticket screen are delivered to the score screen by
		// hand, against the same request Intent.
		shadowOf(score).receiveResult(asked, shadowOf(tickets).getResultCode(), shadowOf(tickets).getResultIntent());
		// Picking the first coupon lowers the amount from 42 to 37, so that coupon is worth 5.
		assertTrue(text(score, R.id.need_pay).contains("37"));

		score.findViewById(R.id.user_score_confirm).performClick();
		waitFor(() -> shadowOf(score).peekNextStartedActivity() != null);
		CommitSelectActivity pay = next(score, CommitSelectActivity.class);
		String orderId = pay.getIntent().getStringExtra("orderId");
		assertEquals(37.0, pay.getIntent().getDoubleExtra("totalPrice", 0), 0.001);
		// The total handed to payment and the amount on the stub's recorded order must both be 37.
		assertEquals(37.0, Double.parseDouble(StubServer.text(Members.order(orderId), "OrderAmount")), 0.001);

		ListView methods = (ListView) pay.findViewById(R.id.lst_pays);
		// Waiting for all four methods keeps the commit tap from acting on a half-loaded list.
		waitFor(() -> methods.getCount() == 4);
		pay.findViewById(R.id.txt_order_commit).performClick();
		waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
		PayScanActivity qr = next(pay, PayScanActivity.class);
		assertEquals(orderId, qr.getIntent().getStringExtra("orderId"));
		assertTrue(qr.getIntent().getStringExtra("url").startsWith("weixin://"));
		// At least two isOrderPaid calls, with no screen started, show that the QR screen keeps
		// asking while the order is unpaid.
		waitFor(() -> StubServer.count("isOrderPaid") >= 2);
		assertNull(shadowOf(qr).peekNextStartedActivity());

		// Only after markPaid does the QR screen move on, and it moves to the tab home.
		Payments.markPaid(orderId);
		waitFor(() -> shadowOf(qr).peekNextStartedActivity() != null);
		assertEquals(TabHomeActivity.class.getName(), shadowOf(qr).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void jumpServesAGuestAndAMemberWithoutCouponsIsTold() {
		MainHomeActivity home = Screens.logIn();
		CashQrcodeActivity cash = cashQr(home);
		cash.findViewById(R.id.jump).performClick();
		UserScoreActivity guest = next(cash, UserScoreActivity.class);
		assertEquals(Members.lastParaTmp(), guest.getIntent().getStringExtra("paraTmp"));
		// The jump path carries the code but no user id, which is what makes the payer a guest.
		assertNull(guest.getIntent().getStringExtra("userId"));
		((EditText) guest.findViewById(R.id.consume_fee)).setText(".");
		// A "." is not a number, so confirm stops with a toast instead of going on to payment.
		guest.findViewById(R.id.user_score_confirm).performClick();
		assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());

		CashQrcodeActivity again = cashQr(home);
		Members.scan(Members.lastParaTmp(), "V003");
		waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		MemberServiceActivity service = next(again, MemberServiceActivity.class);
		service.findViewById(R.id.member_service_cash_back).performClick();
		UserScoreActivity score = next(service, UserScoreActivity.class);
		waitFor(() -> "王芳".equals(text(score, R.id.user_name)));
		score.findViewById(R.id.consume_ticket).performClick();
		// Member V003 has no coupons, so tapping the coupon field brings up an alert instead of
		// the ticket screen.
		assertEquals("您没有优惠券", shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** From the cash QR's guest path to payment for an amount. */
	static CommitSelectActivity payment(String amount) {
		CashQrcodeActivity cash = cashQr(Screens.logIn());
		cash.findViewById(R.id.jump).performClick();
		UserScoreActivity guest = next(cash, UserScoreActivity.class);
		((EditText) guest.findViewById(R.id.consume_fee)).setText(amount);
		guest.findViewById(R.id.user_score_confirm).performClick();
		waitFor(() -> shadowOf(guest).peekNextStartedActivity() != null);
		CommitSelectActivity pay = next(guest, CommitSelectActivity.class);
		waitFor(() -> ((ListView) pay.findViewById(R.id.lst_pays)).getCount() == 4);
		return pay;
	}

	/**
	 * The button is looked up on the latest alert dialog, so the caller must make sure the dialog
	 * it means is the most recent one.
	 */
	private static void press(int which) {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void voicePaymentAsksTheServerWhetherTheOrderIsPaid() {
		CommitSelectActivity pay = payment("19.90");
		String orderId = pay.getIntent().getStringExtra("orderId");
		// Item 2 of the four methods is the one that asks for a phone number.
		shadowOf((ListView) pay.findViewById(R.id.lst_pays)).performItemClick(2);
		pay.findViewById(R.id.txt_order_commit).performClick();
		AlertDialog phone = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) phone.findViewById(R.id.edt_tel)).setText("13800000002");
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> "请等待语音电话".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertEquals("13800000002", StubServer.text(Payments.payment(orderId), "MobileNo"));
		// The recorded amount is in hundredths: 19.90 becomes 1990.
		assertEquals("1990", StubServer.text(Payments.payment(orderId), "Amount"));

		// Confirming before the stub marks the order paid leads to the retry prompt.
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> "支付失败，是否重新支付".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// Declining the retry leaves the payment screen open, so the order can be committed again.
		press(AlertDialog.BUTTON_NEGATIVE);

		pay.findViewById(R.id.txt_order_commit).performClick();
		((EditText) ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).findViewById(R.id.edt_tel)).setText("13800000002");
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> "请等待语音电话".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// Marking the order paid before confirming lets the same check now end in success.
		Payments.markPaid(orderId);
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> "支付成功".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
	}
}
