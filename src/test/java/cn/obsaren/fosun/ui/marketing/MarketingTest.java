/*
 * Tests the marketing guide, a host activity with five tabs that each show an activity of their
 * own. Screens.tab switches to a tab and returns its activity, Screens.barX reads the indicator
 * bar's x position, and PackagedPagesTest.page finds a tab's WebView. The tests check which
 * packaged page each tab loads, that a cached list is followed by the server's, the list tab
 * online and offline, and the tree tab's walk down to a leaf page. Intents are read from the
 * application shadow because the tabs' own activities start them.
 */
package cn.obsaren.fosun.ui.marketing;

import static cn.obsaren.Screens.barX;
import static cn.obsaren.Screens.named;
import static cn.obsaren.Screens.tab;
import static cn.obsaren.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.Screens;
import cn.obsaren.fosun.service.DataService;
import cn.obsaren.fosun.ui.common.LogicWebViewActivity;
import cn.obsaren.fosun.ui.common.PackagedPagesTest;
import cn.obsaren.fosun.ui.common.WebViewActivity;
import cn.obsaren.stub.Circle;
import cn.obsaren.zanduoduo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MarketingTest {

	/** The marketing guide, which the host starts by its manifest entry, after logging in. */
	static MarketingActivity marketing() {
		Screens.logIn();
		// Unlike InfoTest.infos(), this helper does not clear cached data first.
		return Robolectric.buildActivity(MarketingActivity.class, named(MarketingActivity.class)).setup().get();
	}



	static String page(Activity tab) {
		WebView page = PackagedPagesTest.page(tab, R.id.activity_webview_ll_webview);
		// Null until the tab's WebView has loaded something.
		return shadowOf(page).getLastLoadedUrl();
	}

	static Intent started() {
		// Consumes the next intent started anywhere in the application, so a start made by an
		// embedded tab activity is seen no matter which activity made it.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void theTabsSwitchWithTheBarAndShowTheirPages() throws Exception {
		MarketingActivity marketing = marketing();
		// Each tab gets a fifth of the display width, and the bar is expected at index × slot; for
		// example, tab 4 puts it at 4 × slot, within 0.5 px.
		int slot = marketing.getWindowManager().getDefaultDisplay().getWidth() / 5;
		assertTrue(page(tab(marketing, 0)).endsWith("/html/501.html"));
		assertTrue(page(tab(marketing, 1)).endsWith("/html/502.html"));
		assertEquals(slot, barX(marketing), 0.5f);
		tab(marketing, 4);
		assertEquals(4 * slot, barX(marketing), 0.5f);
		assertTrue(page(tab(marketing, 3)).endsWith("/html/504.html"));
		assertEquals(3 * slot, barX(marketing), 0.5f);

		WebView page = PackagedPagesTest.page(tab(marketing, 0), R.id.activity_webview_ll_webview);
		// Returning true means the app handled the tel: link itself, which it does by starting an
		// intent with that URI as its data.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:02163210001"));
		assertEquals("tel:02163210001", started().getData().toString());
	}

	/** The cached list (the newest row; the local database outlives a test) names another page. */
	@Test
	public void aCachedListIsShownFirstThenTheServersOne() throws Exception {
		Screens.logIn();
		// The cached response has one item naming page 401 and the stub's zip URL. Backslashes in
		// that URL are doubled so the JSON stays valid, and a timestamp one minute ahead makes
		// this the newest row; waiting for 501 then shows the server's list taking over.
		DataService.getInstance().insertAloneMarketing("{\"code\":\"200\",\"content\":{\"itemList\":[{\"param1\":\"401\",\"param3\":\""
				+ Circle.info("401").get("ZipURL").getAsString().replace("\\", "\\\\") + "\"}]}}",
				String.valueOf(System.currentTimeMillis() + 60000));
		MarketingActivity marketing = Robolectric.buildActivity(MarketingActivity.class, named(MarketingActivity.class)).setup().get();
		WebView page = PackagedPagesTest.page(tab(marketing, 0), R.id.activity_webview_ll_webview);
		waitFor(() -> shadowOf(page).getLastLoadedUrl().endsWith("/html/501.html"));
	}

	@Test
	public void tabThreeListsItsItemsAndOpensOne() throws Exception {
		MarketingActivity marketing = marketing();
		Activity items = tab(marketing, 2);
		ListView rows = (ListView) items.findViewById(R.id.view_listview_lv_listview);
		// Two rows come from the server; clicking position 1 starts WebViewActivity with a webUrl
		// that ends in a backslash-separated zip path.
		waitFor(() -> rows.getCount() == 2);
		shadowOf(rows).performItemClick(1);
		Intent web = started();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("webUrl").endsWith("\\business\\532.zip"));

		// Offline, the list the server gave is shown from the cache (its newest row, see above).
		DataService.getInstance().insertAloneMarketing(TabMarketingBaseActivity.netResult,
				String.valueOf(System.currentTimeMillis() + 60000));
		ConnectivityManager net = (ConnectivityManager) items.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is saved so it can be restored at the end of the test.
		NetworkInfo online = net.getActiveNetworkInfo();
		shadowOf(net).setActiveNetworkInfo(null);
		// With no active network, switching to the tab again makes it read the list from the
		// cache; after the looper idles it shows the same two rows.
		ListView cached = (ListView) tab(marketing, 2).findViewById(R.id.view_listview_lv_listview);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, cached.getCount());
		shadowOf(net).setActiveNetworkInfo(online);
	}

	@Test
	public void tabFiveWalksTheTreeToALeafPage() throws Exception {
		Activity tools = tab(marketing(), 4);
		ListView rows = (ListView) tools.findViewById(R.id.view_listview_lv_listview);
		// The root level has three rows; the first and third titles and the first subtitle
		// identify them.
		waitFor(() -> rows.getCount() == 3);
		assertEquals("开店", text(rows, 0, R.id.listview_item_marketing5_tv_title));
		assertEquals("选址指南", text(rows, 0, R.id.listview_item_marketing5_tv_sub_title));
		assertEquals("运营", text(rows, 2, R.id.listview_item_marketing5_tv_title));

		shadowOf(rows).performItemClick(0);
		// The intent started by clicking row 0 builds the next level, which is the same activity
		// class one level down the tree.
		TabMarketing5Activity level = Robolectric.buildActivity(TabMarketing5Activity.class, started()).setup().get();
		ListView deeper = (ListView) level.findViewById(R.id.view_listview_lv_listview);
		waitFor(() -> deeper.getCount() == 1);
		assertEquals("商圈调查表", text(deeper, 0, R.id.listview_item_marketing5_tv_sub_title));
		shadowOf(deeper).performItemClick(0);
		Intent leaf = started();
		assertEquals(LogicWebViewActivity.class.getName(), leaf.getComponent().getClassName());
		assertEquals("商圈调查表", leaf.getStringExtra("TITLE"));
		// A leaf row opens LogicWebViewActivity with TITLE set to the row's subtitle and URL set
		// to a backslash zip path.
		assertTrue(leaf.getStringExtra("URL").endsWith("\\business\\55111.zip"));
	}

	static String text(ListView rows, int position, int id) {
		// Builds the row view fresh from the adapter with getView(position, null, rows), so rows
		// that were never laid out can still be read.
		return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(id)).getText().toString();
	}
}
