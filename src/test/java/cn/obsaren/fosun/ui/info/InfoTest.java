/*
 * Exercises the info list, an info article and the coupon detail screen under Robolectric against
 * the stub server. Each test logs in through Screens, builds an activity from its named intent and
 * uses waitFor to wait for background loads. It then clicks views and checks the intent that was
 * started or what the stub classes Circle and Members recorded. infos() is the shared entry point:
 * it clears cached info rows before building the list, so counts start from the server's first
 * page, and the article test reaches its screen by clicking a row of that list.
 */
package cn.obsaren.fosun.ui.info;

import static cn.obsaren.Screens.next;
import static cn.obsaren.Screens.named;
import static cn.obsaren.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.Screens;
import cn.obsaren.customer.entity.InfoBean;
import cn.obsaren.fosun.global.Configuration;
import cn.obsaren.fosun.service.DataService;
import cn.obsaren.fosun.ui.coupon.CouponDetailActivity;
import cn.obsaren.fosun.ui.events.EventDiscussActivity;
import cn.obsaren.stub.Circle;
import cn.obsaren.stub.Members;
import cn.obsaren.zanduoduo.R;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {


	/**
	 * Reads the text of the TextView with the given id inside view; a missing id gives a
	 * NullPointerException and a non-TextView gives a ClassCastException.
	 */
	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The info list, which nothing in the app starts yet, once it shows the server's first page. */
	static InformationActivity infos() {
		Screens.logIn();
		// Rows an earlier test cached would count as the first page before the server's reply,
		// which then replaces a search made meanwhile.
		DataService.getInstance().deleteAllInfoList("99999999999999");
		InformationActivity infos = Robolectric.buildActivity(InformationActivity.class, named(InformationActivity.class))
				.setup().get();
		ListView rows = (ListView) infos.findViewById(R.id.view_listview_lv_listview);
		// ListView.getCount includes any header views, so six is the whole first page as the list
		// shows it, not necessarily six server items.
		waitFor(() -> rows.getCount() == 6);
		return infos;
	}

	@Test
	public void theInfoListSearchesItsItemsLoadsMoreAndOpensOne() {
		InformationActivity infos = infos();
		ListView rows = (ListView) infos.findViewById(R.id.view_listview_lv_listview);
		((EditText) rows.findViewById(R.id.view_search_layout_et_edittext)).setText("陈列");
		rows.findViewById(R.id.view_search_layout_bt_search).performClick();
		// Runs the main looper's pending work so the filtered result is in the adapter before
		// counting; the single match then sits at position 1.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, rows.getCount());
		assertEquals("门店陈列指南", ((InfoBean) rows.getItemAtPosition(1)).Titile);
		rows.findViewById(R.id.view_search_layout_iv_delete).performClick();
		// Clearing the search may reload the page, so the count of six is waited for rather than
		// read at once.
		waitFor(() -> rows.getCount() == 6);

		// Scrolling to the last entry and dragging 300 px upward from 5 px above the list bottom
		// lets the pull-to-refresh view load the next page, taking the count from 6 to 7.
		rows.setSelection(5);
		shadowOf(Looper.getMainLooper()).idle();
		View pull = infos.findViewById(R.id.view_listview_pulltorefreshview);
		Screens.drag(pull, rows.getBottom() - 5, -300);
		waitFor(() -> rows.getCount() == 7);

		rows.performItemClick(null, 1, 0);
		// peek leaves the intent queued, unlike getNextStartedActivity, which consumes it.
		Intent opened = shadowOf(infos).peekNextStartedActivity();
		assertEquals(InfoWebViewActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("401", ((InfoBean) opened.getSerializableExtra("info")).ID);
	}

	@Test
	public void anInfoPageComesByFtpIsMarkedReadOpensItsCommentsAndShares() {
		InformationActivity infos = infos();
		ListView rows = (ListView) infos.findViewById(R.id.view_listview_lv_listview);
		rows.performItemClick(null, 1, 0);
		InfoWebViewActivity article = next(infos, InfoWebViewActivity.class);
		// The WebView is found as the first child of the container layout rather than by its own
		// id.
		WebView page = (WebView) ((ViewGroup) article.findViewById(R.id.activity_infowebview_ll_webview)).getChildAt(0);
		waitFor(() -> shadowOf(page).getLastLoadedUrl() != null && shadowOf(page).getLastLoadedUrl().endsWith("/html/401.html"));
		assertTrue(new File(shadowOf(page).getLastLoadedUrl().substring("file:////".length())).exists());
		// Robolectric does not run WebViewClient callbacks, so onPageFinished is called by hand;
		// only after this does the stub's Reads count for 401 reach 1.
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		waitFor(() -> Circle.info("401").get("Reads").getAsInt() == 1);

		article.findViewById(R.id.activity_infowebview_ll_Comment).performClick();
		// This consumes the comments intent, so the share below is checked through recorded
		// requests instead of started activities.
		Intent comments = shadowOf(article).getNextStartedActivity();
		assertEquals(EventDiscussActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("401", comments.getStringExtra("eventId"));

		// Clearing the recorded requests first makes index 0 the request sent by this share click.
		WXAPIFactory.sent.clear();
		article.findViewById(R.id.activity_infowebview_ll_Share).performClick();
		SendMessageToWX.Req shared = (SendMessageToWX.Req) WXAPIFactory.sent.get(0);
		// The shared web page URL is the configured info_share_url with the article ID 401
		// appended.
		assertEquals(Configuration.getProperty("info_share_url") + "401", shared.message.mediaObject.webpageUrl);
	}

	@Test
	public void aUsableCouponIsRedeemedAndAnExpiredOneIsNot() {
		Screens.logIn();
		// The detail screen is built directly with the CouponID extra, with no list in between.
		CouponDetailActivity coupon = Robolectric.buildActivity(CouponDetailActivity.class,
				named(CouponDetailActivity.class).putExtra("CouponID", "CP001")).setup().get();
		View page = coupon.getWindow().getDecorView();
		// The status text is filled in after the coupon loads, so it is waited for before the
		// other fields are read.
		waitFor(() -> "可用".equals(text(page, R.id.coupon_status)));
		assertEquals("满100减20元", text(page, R.id.coupon_Name));
		assertEquals("张伟", text(page, R.id.coupon_userName));
		assertEquals("2024-01-01——2099-12-31", text(page, R.id.coupon_time));
		coupon.findViewById(R.id.but_coupon_use).performClick();
		// Redeeming is confirmed twice: the status text changes, and the stub's record for member
		// V001 gains the coupon's id.
		waitFor(() -> "已使用".equals(text(page, R.id.coupon_status)));
		assertTrue(Members.member("V001").toString().contains("\"CouponId\":\"CP001\""));

		CouponDetailActivity expired = Robolectric.buildActivity(CouponDetailActivity.class,
				named(CouponDetailActivity.class).putExtra("CouponID", "CP003")).setup().get();
		View old = expired.getWindow().getDecorView();
		waitFor(() -> "已过期".equals(text(old, R.id.coupon_status)));
		// An expired coupon keeps its use button but makes it unclickable.
		assertFalse(expired.findViewById(R.id.but_coupon_use).isClickable());
	}
}
