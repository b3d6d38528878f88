/*
 * Exercises the main home screen after a login. The tests cover tab switching with its icon swaps,
 * the tiles that open other screens, the order badge fed by push broadcasts, rows hidden for
 * missing roles, and a gesture lock that guards pages once it is set. The helpers click a tile and
 * check the class of the next started Intent, or read which drawable resource an icon was made
 * from. Started screens are not launched by themselves, so the gesture test builds each next
 * screen with Screens.next. It also hands results back to the screen that asked for them by hand.
 */
package cn.obsaren.customer.ui;

import static cn.obsaren.Screens.draw;
import static cn.obsaren.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.Screens;
import cn.obsaren.customer.push.MyPushMessageReceiver;
import cn.obsaren.fosun.ui.cashback.CashQrcodeActivity;
import cn.obsaren.fosun.ui.events.MyWebActivity;
import cn.obsaren.fosun.ui.member.MemberQrcodeActivity;
import cn.obsaren.fosun.ui.order.EventWebViewActivity;
import cn.obsaren.fosun.ui.product.ProductWebViewActivity;
import cn.obsaren.fosun.ui.tabhome.TabOrderActivity;
import cn.obsaren.zanduoduo.R;

import com.wujay.fund.GestureEditActivity;
import com.wujay.fund.GestureVerifyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainHomeActivityTest {

	/**
	 * Clicking a tile and reading the next started Intent consumes that Intent, so calls check the
	 * started screens one by one; the url extra is null when the screen gets none.
	 */
	private static String opened(Activity from, int tile, Class<?> screen) {
		from.findViewById(tile).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra("url");
	}

	/**
	 * The shadow remembers which resource a drawable was loaded from, so selected and unselected
	 * icons are told apart by resource id.
	 */
	private static int icon(Activity home, int id) {
		return shadowOf(((ImageView) home.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void switchesTheFourTabs() {
		MainHomeActivity home = Screens.logIn();
		// The home tab is selected right after login, so its icon is already the selected variant.
		assertEquals(R.drawable.directyes, icon(home, R.id.image1));
		home.findViewById(R.id.service_layout).performClick();
		// Idling the main looper lets the tab change run before any view is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.serviceyes, icon(home, R.id.image2));
		assertEquals(R.drawable.directno, icon(home, R.id.image1));
		// isShown needs the view and all its ancestors visible, so it tells which tab's page is on
		// screen.
		assertTrue(home.findViewById(R.id.tab_order_service).isShown());
		assertFalse(home.findViewById(R.id.tab_store).isShown());

		home.findViewById(R.id.study_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.studyyes, icon(home, R.id.image3));
		home.findViewById(R.id.study_training).performClick();
		assertEquals("cn.obsaren.fosun.ui.tabhome.TabTrainingActivity",
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		home.findViewById(R.id.me_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.meyes, icon(home, R.id.image4));
		assertTrue(home.findViewById(R.id.user_avatar).isShown());
	}

	@Test
	public void theHomeTabShowsTheUserTheBadgeAndOpensEachTile() {
		MainHomeActivity home = Screens.logIn();
		assertEquals("复星旗舰店", ((TextView) home.findViewById(R.id.home_main_addr)).getText().toString());
		assertEquals("销售小王", ((TextView) home.findViewById(R.id.home_main_user)).getText().toString());

		// messageCount is static and can keep its value from earlier tests, so the badge is
		// compared against the value before the broadcast plus one.
		int before = MyPushMessageReceiver.messageCount;
		home.sendBroadcast(new Intent(MyPushMessageReceiver.ACTION_MESSAGE).setPackage(home.getPackageName())
				.putExtra("message", "您有一笔新订单待处理"));
		shadowOf(Looper.getMainLooper()).idle();
		TextView badge = (TextView) home.findViewById(R.id.my_order_count);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals(String.valueOf(before + 1), badge.getText().toString());

		opened(home, R.id.tab_store, ProductWebViewActivity.class);
		assertTrue(opened(home, R.id.tab_event, EventWebViewActivity.class)
				.contains("/HtmlApps/html/common/activity/activityListNew.html?"));
		opened(home, R.id.tab_member, MemberQrcodeActivity.class);
		// The management page URL must carry the session's customer and user ids as query
		// parameters.
		assertTrue(opened(home, R.id.tab_manager, MyWebActivity.class).contains("customer_management.html?customerId=c001&userId=u001"));
		opened(home, R.id.tab_analyse, PriceCollectActivity.class);
		assertTrue(opened(home, R.id.tab_order, MyWebActivity.class).contains("order_list.html"));
		// Opening the order list clears the badge raised by the broadcast above.
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void aGesturePatternSetOnTheStatisticsScreenGuardsThePages() {
		MainHomeActivity home = Screens.logIn();
		home.findViewById(R.id.tab_analyse).performClick();
		PriceCollectActivity stats = next(home, PriceCollectActivity.class);
		ShadowWebView web = shadowOf((android.webkit.WebView) stats.findViewById(R.id.webview));
		assertTrue(web.getLastLoadedUrl().startsWith("http://127.0.0.1:18080/HtmlApps/html/public/AllSales/sales_statistics.html?customerId=c001&userId=u001"));
		stats.findViewById(R.id.income).performClick();
		// The income button reloads the same web view with another page for the same customer.
		assertTrue(web.getLastLoadedUrl().contains("/recIncome/recIncomeStat.html?customerId=c001"));

		stats.findViewById(R.id.image_right_button).performClick();
		GestureEditActivity edit = next(stats, GestureEditActivity.class);
		// A pattern is drawn twice, once to set it and once to confirm it. Nodes 0, 1, 2, 5 and 8
		// (the top row, then down the right column) are saved as the digits "01258".
		draw(edit.findViewById(R.id.gesture_lock_view), 0, 1, 2, 5, 8);
		draw(edit.findViewById(R.id.gesture_lock_view), 0, 1, 2, 5, 8);
		assertEquals("01258", home.getSharedPreferences("user_gesture_pwd", Context.MODE_PRIVATE)
				.getString("gesture_password", ""));

		home.findViewById(R.id.tab_manager).performClick();
		GestureVerifyActivity verify = next(home, GestureVerifyActivity.class);
		// A wrong pattern leaves the verify screen open; the saved pattern finishes it.
		draw(verify.findViewById(R.id.gesture_lock_view), 6, 7, 8, 5);
		assertFalse(verify.isFinishing());
		draw(verify.findViewById(R.id.gesture_lock_view), 0, 1, 2, 5, 8);
		assertTrue(verify.isFinishing());
		// Home asked for verification with a for-result request; handing back the verify screen's
		// result makes home go on to open the guarded page.
		Intent asked = shadowOf(home).getNextStartedActivityForResult().intent;
		shadowOf(home).receiveResult(asked, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());
		Intent page = shadowOf(home).getNextStartedActivity();
		assertEquals(MyWebActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("url").contains("customer_management.html"));
	}

	@Test
	public void rowsHideForMissingRoles() {
		// This user lacks some roles: the first row is hidden with a toast, and the service tab's
		// row is hidden too.
		MainHomeActivity home = Screens.logIn("lisi", "sale456");
		assertEquals(View.INVISIBLE, home.findViewById(R.id.layout_first).getVisibility());
		assertEquals("你没有权限", ShadowToast.getTextOfLatestToast());
		home.findViewById(R.id.service_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, home.findViewById(R.id.layout_second).getVisibility());
	}

	@Test
	public void theServiceTabOpensOrderServiceAndTheCashQrCode() {
		MainHomeActivity home = Screens.logIn();
		home.findViewById(R.id.service_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		opened(home, R.id.tab_order_service, TabOrderActivity.class);
		opened(home, R.id.tab_store_service, CashQrcodeActivity.class);
		// Nothing further was started, so each tile started exactly one screen.
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
