/*
 * Robolectric tests for the screens that show a packaged page. Each screen gets a zip URL in its
 * Intent, and the test waits until a WebView placed in the screen's holder layout has loaded a
 * file: URL that exists on disk. The shared page helper does that wait and check. Each test then
 * looks at the loaded URL, the header title, a tel: link, or the error a screen shows when its
 * server stalls. Every test calls Screens.startServer before it builds a screen.
 */
package cn.obsaren.fosun.ui.common;

import static cn.obsaren.Screens.named;
import static cn.obsaren.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.obsaren.Screens;
import cn.obsaren.fosun.ui.training.TrainingWebviewActivity;
import cn.obsaren.stub.Circle;
import cn.obsaren.zanduoduo.R;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PackagedPagesTest {


	/** The WebView the screen put into the layout with that id, once it has loaded a local page. */
	public static WebView page(android.app.Activity screen, int layout) {
		// The holder starts empty and the WebView is added and loaded later, so the child count
		// and the last loaded URL are polled rather than read at once.
		ViewGroup holder = (ViewGroup) screen.findViewById(layout);
		waitFor(() -> holder.getChildCount() > 0 && shadowOf((WebView) holder.getChildAt(0)).getLastLoadedUrl() != null);
		WebView page = (WebView) holder.getChildAt(0);
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(new File(url.substring("file:////".length())).exists());
		return page;
	}

	/**
	 * The tel: link goes straight to the page's WebViewClient. A true return means the WebView
	 * does not load it itself, and the screen must have started a dial Intent with the same URI
	 * instead.
	 */
	@Test
	public void theWebViewScreenShowsThePackagedPageAndDialsATelLink() {
		Screens.startServer();
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, named(WebViewActivity.class)
				.putExtra(WebViewActivity.INTENT_WEB_URL, Circle.info("402").get("ZipURL").getAsString())
				.putExtra(WebViewActivity.INTENT_WEB_TITLE, "会员运营")).setup().get();
		WebView page = page(web, R.id.activity_webview_ll_webview);
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/html/402.html"));

		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:02163210001"));
		Intent dial = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:02163210001", dial.getData().toString());
	}

	/** A page is fetched off the UI thread: a server that takes the connection and says nothing holds no screen. */
	@Test
	public void aStalledPageServerHoldsNoScreenAndThePageIsSaidToFail() throws Exception {
		Screens.startServer();
		// The same stall is tried on each of the three screens. Both URL extras are put on every
		// Intent because the screens do not all read the same key.
		for (Class<? extends Activity> screen : Arrays.asList(WebViewActivity.class, LogicWebViewActivity.class,
				TrainingWebviewActivity.class)) {
			// Port 0 picks a free loopback port. With a backlog of 5 the system accepts the
			// connection, but nothing ever reads or writes, so a fetch from it just waits.
			ServerSocket stalled = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
			// A daemon timer closes the socket after 10 seconds, so a screen that blocked in setup
			// still gets loose and the run ends. Such a screen then fails the check below, because
			// the socket is already closed.
			new Timer(true).schedule(new TimerTask() {
				public void run() {
					IOUtils.closeQuietly(stalled);
				}
			}, 10000);
			String url = "ftp://127.0.0.1:" + stalled.getLocalPort() + "\\business\\stalled.zip";
			// The latest dialog is remembered so the wait below looks for a new one by identity,
			// not for a dialog left by an earlier screen in the loop.
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			Robolectric.buildActivity(screen, named(screen).putExtra(WebViewActivity.INTENT_WEB_URL, url)
					.putExtra(LogicWebViewActivity.INTENT_URL, url)).setup();
			// setup() runs the screen's start on the test thread. If it had waited on the server,
			// the timer would have closed the socket by now.
			assertFalse(screen.getSimpleName() + " waited for the server", stalled.isClosed());
			// Closing the socket cuts the pending fetch, which the screen must report in a new
			// alert dialog.
			stalled.close();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		}
	}

	/**
	 * Follows the same flow as the WebView test, but with the logic screen's own extra keys,
	 * holder layout and header title view.
	 */
	@Test
	public void theLogicScreenShowsThePackagedPageUnderItsTitle() {
		Screens.startServer();
		LogicWebViewActivity logic = Robolectric.buildActivity(LogicWebViewActivity.class, named(LogicWebViewActivity.class)
				.putExtra(LogicWebViewActivity.INTENT_URL, Circle.info("403").get("ZipURL").getAsString())
				.putExtra(LogicWebViewActivity.INTENT_TITLE, "门店陈列指南")).setup().get();
		WebView page = page(logic, R.id.activity_infowebview_ll_webview);
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/html/403.html"));
		assertEquals("门店陈列指南", ((TextView) logic.findViewById(R.id.activity_header_tv_center)).getText().toString());
	}
}
