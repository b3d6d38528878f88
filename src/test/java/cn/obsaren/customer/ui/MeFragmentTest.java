/*
 * Tests the me tab of the home screen: the profile loading, the avatar path from pick to crop to
 * upload, the links to account screens and web pages, sharing from the partner page, and logout.
 * Each test logs in and opens the tab through Screens.meTab. The avatar path chains two for-result
 * requests, a gallery pick and then a crop, and answers them in that order with Screens.answer.
 * The cropped bitmap is then uploaded, and its new URL must show up both in Account and in
 * ImageLoader's memory cache.
 */
package cn.obsaren.customer.ui;

import static cn.obsaren.Screens.answer;
import static cn.obsaren.Screens.next;
import static cn.obsaren.Screens.picture;
import static cn.obsaren.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import cn.obsaren.Screens;
import cn.obsaren.fosun.ui.base.EasyWebViewActivity;
import cn.obsaren.fosun.ui.set.ChangePwdActivity;
import cn.obsaren.fosun.ui.set.VerifyActivity;
import cn.obsaren.stub.Account;
import cn.obsaren.stub.StubServer;
import cn.obsaren.zanduoduo.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheProfileAndUploadsAnAvatarPickedAndCropped() {
		MainHomeActivity home = Screens.meTab();
		// The profile arrives from the server after the tab opens, so the test waits for the phone
		// field before reading other fields.
		waitFor(() -> "13900000001".equals(text(home, R.id.user_phone)));
		assertEquals("销售小王", text(home, R.id.user_name));

		// The picker is opened once and cancelled to check that cancel dismisses it, then opened
		// again to pick a picture.
		home.findViewById(R.id.user_avatar).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		picker.findViewById(R.id.head_cancel).performClick();
		assertFalse(picker.isShowing());
		home.findViewById(R.id.user_avatar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.open_pic).performClick();
		// The gallery answers with a content URI, and the screen then makes a second request, for
		// a crop, which the next answer handles.
		Intent gallery = answer(home, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// The crop result carries the bitmap in the data extra, which is where the screen reads
		// the cropped picture.
		Intent crop = answer(home, Activity.RESULT_OK, picture(Color.RED));
		assertEquals("com.android.camera.action.CROP", crop.getAction());

		// The upload does not block the screen; the server changes the stored avatar URL to an
		// upload path and keeps the sent bytes under that URL.
		waitFor(() -> Account.avatarUrl("u001").contains("/upload/"));
		assertNotNull(StubServer.uploaded(Account.avatarUrl("u001")));
		// Cache keys are matched by prefix, because the key only has to begin with the new avatar
		// URL.
		waitFor(() -> ImageLoader.getInstance().getMemoryCache().keys().stream()
				.anyMatch(key -> key.startsWith(Account.avatarUrl("u001"))));
	}

	@Test
	public void opensTheAccountScreensAndPagesOfTheConfiguredHost() {
		MainHomeActivity home = Screens.meTab();
		home.findViewById(R.id.user_certify).performClick();
		assertEquals(VerifyActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.change_pwd).performClick();
		assertEquals(ChangePwdActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// Each of these three entries must open the web screen with a URL on the configured host.
		for (int page : new int[] { R.id.suggest_and_support, R.id.balance, R.id.things_detail }) {
			home.findViewById(page).performClick();
			Intent web = shadowOf(home).getNextStartedActivity();
			assertEquals(EasyWebViewActivity.class.getName(), web.getComponent().getClassName());
			assertTrue(web.getStringExtra("url").startsWith("http://127.0.0.1:18080/"));
		}

		home.findViewById(R.id.share_app).performClick();
		ParterWebActivity partner = next(home, ParterWebActivity.class);
		ShadowWebView web = shadowOf((android.webkit.WebView) partner.findViewById(R.id.webview));
		assertEquals("http://127.0.0.1:18080/HtmlApps/html/public/allsales/recruitPartners.html?customerId=c001", web.getLastLoadedUrl());
		partner.findViewById(R.id.image_right_button).performClick();
		// The share is started without blocking, so the test waits for it; the started Intent is a
		// chooser whose EXTRA_INTENT holds the actual share text.
		waitFor(() -> shadowOf(partner).peekNextStartedActivity() != null);
		Intent share = shadowOf(partner).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("recruitPartners.html?customerId=c001&userId=u001"));
	}

	@Test
	public void logsOutAfterConfirming() {
		MainHomeActivity home = Screens.meTab();
		home.findViewById(R.id.login_out).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming logout sets the saved password to an empty string, so the key stays and reads
		// "" rather than the null default.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", home.getSharedPreferences("user_info", 0).getString("password", null));
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}
}
