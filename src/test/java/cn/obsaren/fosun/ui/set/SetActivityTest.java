/*
 * Drives the settings screen under Robolectric against the stub server. The @Before step logs in,
 * opens the screen from the tab home and waits until the phone field is filled, so each test
 * starts on a loaded screen. One test goes through the avatar dialog's camera choice, answers the
 * capture and then the crop, and decodes the bytes the stub received to check that the upload is
 * the blue picture. The other test reads the share chooser's text, confirms log-out, and checks
 * that the saved password is blanked and the login screen is started.
 */
package cn.obsaren.fosun.ui.set;

import static cn.obsaren.Screens.answer;
import static cn.obsaren.Screens.next;
import static cn.obsaren.Screens.picture;
import static cn.obsaren.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import cn.obsaren.Screens;
import cn.obsaren.customer.ui.LoginActivity;
import cn.obsaren.fosun.ui.tabhome.TabHomeActivity;
import cn.obsaren.stub.Account;
import cn.obsaren.stub.StubServer;
import cn.obsaren.zanduoduo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {

	private SetActivity set;

	@Before
	public void open() {
		// The tab home and settings screens need a logged-in account, so the login comes before
		// either is set up.
		Screens.logIn();
		TabHomeActivity home = Robolectric.setupActivity(TabHomeActivity.class);
		home.findViewById(R.id.txt_set).performClick();
		set = next(home, SetActivity.class);
		// The phone field is filled only when the user data arrives, so waiting for it keeps the
		// tests from acting on an empty screen.
		waitFor(() -> "13900000001".equals(((TextView) set.findViewById(R.id.user_phone)).getText().toString()));
	}

	@Test
	public void uploadsThePhotoTakenAndCropped() {
		set.findViewById(R.id.user_avatar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.open_camera).performClick();
		// The first answer goes to the camera request. The assertion on the returned intent's
		// action checks that the screen asked for an image capture.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, answer(set, Activity.RESULT_OK, new Intent()).getAction());
		// The second answer is taken as the crop step's result and carries a blue picture.
		answer(set, Activity.RESULT_OK, picture(Color.BLUE));
		waitFor(() -> Account.avatarUrl("u001").contains("/upload/"));
		byte[] sent = StubServer.uploaded(Account.avatarUrl("u001"));
		// Compression can shift colours slightly, so the check at pixel (5,5) allows a margin
		// rather than exact values: blue above 240 and red below 16.
		int pixel = BitmapFactory.decodeByteArray(sent, 0, sent.length).getPixel(5, 5);
		assertTrue(Color.blue(pixel) > 240 && Color.red(pixel) < 16);
	}

	@Test
	public void sharesTheAppAndLogsOut() {
		set.findViewById(R.id.share_app).performClick();
		// The share starts asynchronously, so the test waits for it first. The chooser intent
		// wraps the real share intent in EXTRA_INTENT, and that inner intent is where the text is
		// read.
		waitFor(() -> shadowOf(set).peekNextStartedActivity() != null);
		Intent share = shadowOf(set).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://127.0.0.1:18080/HtmlApps/"));

		set.findViewById(R.id.login_out).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the confirmed dialog's work run before the saved password
		// and the started screen are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", set.getSharedPreferences("user_info", 0).getString("password", null));
		assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
	}
}
