/*
 * Covers the member QR, collect-money, pick and old tab-home screens. Each QR test first waits
 * until Members has a code and the QR request has reached StubServer. It then has a stub member
 * scan that code, follows the screen the QR starts, and checks what the stubs recorded. The text
 * helper is shared from CashbackTest.
 */
package cn.obsaren.fosun.ui.cashback;

import static cn.obsaren.Screens.next;
import static cn.obsaren.Screens.waitFor;
import static cn.obsaren.fosun.ui.cashback.CashbackTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import cn.obsaren.Screens;
import cn.obsaren.customer.ui.MainHomeActivity;
import cn.obsaren.fosun.entity.MemberInfo;
import cn.obsaren.fosun.ui.member.MemberInfoActivity;
import cn.obsaren.fosun.ui.member.MemberQrcodeActivity;
import cn.obsaren.fosun.ui.order.CollectMoneyActivity;
import cn.obsaren.fosun.ui.order.CollectMoneyScanActivity;
import cn.obsaren.fosun.ui.shopping.CommitSelectActivity;
import cn.obsaren.fosun.ui.tabhome.TabHomeActivity;
import cn.obsaren.fosun.ui.tabhome.TabOrderActivity;
import cn.obsaren.stub.Members;
import cn.obsaren.stub.StubServer;
import cn.obsaren.zanduoduo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MemberAndCollectTest {

	@Test
	public void theMemberQrOpensTheScannedMemberAndSharesTheRecruitLink() {
		MainHomeActivity home = Screens.logIn();
		home.findViewById(R.id.tab_member).performClick();
		MemberQrcodeActivity qr = next(home, MemberQrcodeActivity.class);
		// This is the same readiness check as in cashQr: the code must exist, and the QR request
		// must have reached the stub, before the scan.
		waitFor(() -> Members.lastParaTmp() != null && StubServer.count("getDimensionalCodeByVipInfo") > 0);
		Members.scan(Members.lastParaTmp(), "V001");
		waitFor(() -> shadowOf(qr).peekNextStartedActivity() != null);
		MemberInfoActivity member = next(qr, MemberInfoActivity.class);
		waitFor(() -> "张伟".equals(text(member, R.id.user_name)));
		assertEquals("320.5", text(member, R.id.user_balance));

		// Partner is chosen before the share button, and the shared link is then the partner
		// recruit page.
		qr.findViewById(R.id.partner).performClick();
		qr.findViewById(R.id.image_right_button).performClick();
		waitFor(() -> shadowOf(qr).peekNextStartedActivity() != null);
		// The share tap starts a wrapping Intent, and the share Intent itself rides in its
		// EXTRA_INTENT.
		Intent share = shadowOf(qr).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The link carries the logged-in user u001, not the scanned member.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("recruitPartners.html?customerId=c001&userId=u001"));
	}

	@Test
	public void collectsMoneyFromAMemberWhoScannedThePaymentQr() {
		Screens.logIn();
		// The old tab home is set up directly after logIn instead of being reached through the
		// main home screen.
		TabHomeActivity tabs = Robolectric.setupActivity(TabHomeActivity.class);
		tabs.findViewById(R.id.tab_money).performClick();
		CollectMoneyScanActivity scan = next(tabs, CollectMoneyScanActivity.class);
		waitFor(() -> Members.lastParaTmp() != null && StubServer.count("getDimensionalCodeByVipInfo") > 0);
		Members.scan(Members.lastParaTmp(), "V004");
		waitFor(() -> shadowOf(scan).peekNextStartedActivity() != null);
		CollectMoneyActivity collect = next(scan, CollectMoneyActivity.class);
		waitFor(() -> "刘洋".equals(text(collect, R.id.user_name)));
		assertEquals("1000.0", text(collect, R.id.user_balance));

		((EditText) collect.findViewById(R.id.edit_collect_money)).setText("88.5");
		collect.findViewById(R.id.btn_collect_commit).performClick();
		waitFor(() -> shadowOf(collect).peekNextStartedActivity() != null);
		CommitSelectActivity pay = next(collect, CommitSelectActivity.class);
		String orderId = pay.getIntent().getStringExtra("orderId");
		// The entered 88.5 reaches the payment screen unchanged.
		assertEquals(88.5, pay.getIntent().getDoubleExtra("totalPrice", 0), 0.001);
		assertEquals("V004", StubServer.text(Members.order(orderId), "VipID"));
		// The stub's order records the scanned member's id and a status of 100.
		assertEquals("100", StubServer.text(Members.order(orderId), "Status"));
	}

	/** The pick screen, which the host starts by its manifest entry, shows the member it is given. */
	@Test
	public void thePickScreenShowsTheMembersCard() {
		// Only the name is set, and the screen must still show it.
		MemberInfo member = new MemberInfo();
		member.setVipName("张会员");
		PickActivity pick = Robolectric.buildActivity(PickActivity.class,
				Screens.named(PickActivity.class).putExtra("memberInfo", member)).setup().get();
		assertEquals("张会员", text(pick, R.id.member_name));
	}

	@Test
	public void theOldHomeOpensTheServiceScreensAndAsksBeforeQuitting() {
		Screens.logIn();
		TabHomeActivity tabs = Robolectric.setupActivity(TabHomeActivity.class);
		tabs.findViewById(R.id.tab_order_service).performClick();
		assertEquals(TabOrderActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
		tabs.findViewById(R.id.tab_store_service).performClick();
		assertEquals(CashQrcodeActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
		tabs.findViewById(R.id.tab_stock).performClick();
		assertEquals("此模块敬请期待", ShadowToast.getTextOfLatestToast());

		// The first back press only raises a confirm dialog, so the activity is still running.
		tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(!tabs.isFinishing());
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the confirm button's handler run before isFinishing is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tabs.isFinishing());
	}
}
