/*
 * Tests two screens under "more": switching the server platform through a hidden gesture on
 * contact us, and sending feedback. switchTo builds the contact screen, taps three corner views in
 * order, picks a radio button in the dialog that follows and confirms it. The new platform is
 * checked through the tag view, Configuration's cwf_url and a load of the info list against it.
 * The feedback test submits once empty and once with text, then checks the stub's stored feedback.
 */
package cn.obsaren.fosun.ui.more;

import static cn.obsaren.Screens.named;
import static cn.obsaren.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.Screens;
import cn.obsaren.fosun.global.Configuration;
import cn.obsaren.fosun.ui.info.InformationActivity;
import cn.obsaren.stub.Users;
import cn.obsaren.zanduoduo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	/** Opens contact us, taps A (top left), B (bottom right), C (top right) and picks the platform. */
	static ContactUsActivity switchTo(int radio) {
		ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class, named(ContactUsActivity.class))
				.setup().get();
		contact.findViewById(R.id.left_top_view).performClick();
		contact.findViewById(R.id.right_bottom_view).performClick();
		contact.findViewById(R.id.right_top_view).performClick();
		// If the taps do not bring up a dialog, getLatestAlertDialog returns null and the next
		// line throws.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(radio).performClick();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the confirm button's handler, so the platform choice is applied
		// before the caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return contact;
	}

	@Test
	public void contactUsSwitchesThePlatformAndTheAppTalksToItsAddresses() {
		Screens.logIn();
		ContactUsActivity contact = switchTo(R.id.radio1);
		TextView tag = (TextView) contact.findViewById(R.id.plat_tag);
		assertEquals("Dev", tag.getText().toString());
		assertEquals(View.VISIBLE, tag.getVisibility());
		// Choosing radio1 shows the Dev tag and moves cwf_url to the Dev base; the info list then
		// has to load rows from that base.
		assertTrue(Configuration.getProperty("cwf_url").startsWith("http://localhost:18080/"));
		InformationActivity infos = Robolectric.buildActivity(InformationActivity.class, named(InformationActivity.class))
				.setup().get();
		ListView rows = (ListView) infos.findViewById(R.id.view_listview_lv_listview);
		waitFor(() -> rows.getCount() > 0);

		// Choosing radio0 hides the tag and moves cwf_url to the other base.
		assertEquals(View.GONE, switchTo(R.id.radio0).findViewById(R.id.plat_tag).getVisibility());
		assertTrue(Configuration.getProperty("cwf_url").startsWith("http://127.0.0.1:18080/"));
	}

	@Test
	public void feedbackIsRefusedEmptyAndSent() {
		Screens.logIn();
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, named(FeedbackActivity.class))
				.setup().get();
		feedback.findViewById(R.id.activity_feedback_bt_submit).performClick();
		// An empty submission gets an alert rather than a toast, and the screen stays open.
		assertEquals("请输入评论内容", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(feedback.isFinishing());

		((EditText) feedback.findViewById(R.id.activity_feedback_et_suggestion)).setText("希望增加夜间模式");
		feedback.findViewById(R.id.activity_feedback_bt_submit).performClick();
		// Sending happens in the background, so finishing is waited for; the toast and the stub's
		// first feedback entry for u001 are then checked.
		waitFor(() -> feedback.isFinishing());
		assertEquals("感谢您的支持", ShadowToast.getTextOfLatestToast());
		assertEquals("希望增加夜间模式", Users.feedback("u001").get(0));
	}
}
