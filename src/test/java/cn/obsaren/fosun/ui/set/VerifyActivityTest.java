/*
 * Walks the identity check screen through its validation toasts and then fills it completely. The
 * bank comes from the bank list, the card's two sides from one photo screen and the hand-held
 * photo from another. Each of these is started for a result, and back copies the child's recorded
 * result onto the original request, because Robolectric records results without delivering them.
 * The pick helper answers for the gallery: it writes a JPEG to the EXTRA_OUTPUT file the screen
 * supplied and then returns a picture result. The test ends when a successful submit finishes the
 * screen and the stub's auth record shows the new status and an uploaded image.
 */
package cn.obsaren.fosun.ui.set;

import static cn.obsaren.Screens.next;
import static cn.obsaren.Screens.picture;
import static cn.obsaren.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.Screens;
import cn.obsaren.customer.ui.MainHomeActivity;
import cn.obsaren.stub.Account;
import cn.obsaren.stub.StubServer;
import cn.obsaren.zanduoduo.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VerifyActivityTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Submits the form and expects the toast for the first field that is still empty or wrong. The
	 * calls below step through the fields in the order the screen checks them.
	 */
	private static void commit(VerifyActivity verify, String expectedToast) {
		verify.findViewById(R.id.verify_commit).performClick();
		assertEquals(expectedToast, ShadowToast.getTextOfLatestToast());
	}

	/** Picks a picture in the gallery for the button add; the gallery's crop writes the file it was given. */
	private static void pick(Activity screen, int add, int color) throws Exception {
		screen.findViewById(add).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.open_pic).performClick();
		// Taking the next for-result intent consumes the gallery request that the photo screen has
		// just started.
		Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
		Bitmap photo = Bitmap.createBitmap(480, 300, Bitmap.Config.ARGB_8888);
		photo.eraseColor(color);
		// The file at the request's EXTRA_OUTPUT path is written before the result is delivered,
		// so the screen finds a real image at that path.
		try (FileOutputStream out = new FileOutputStream(((Uri) gallery.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, picture(color));
	}

	/** Hands the photo screen's result back to the identity check screen. */
	private static void back(VerifyActivity verify, Intent asked, Activity photos) {
		// The photo screen's result code and data are replayed onto the request the identity
		// screen made, as the system would do when the child finishes.
		shadowOf(verify).receiveResult(asked, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
	}

	@Test
	public void fillsTheIdentityCheckUploadsTheCardPhotosAndSubmits() throws Exception {
		MainHomeActivity home = Screens.meTab();
		home.findViewById(R.id.user_certify).performClick();
		VerifyActivity verify = next(home, VerifyActivity.class);
		// The photo status text appears only once the screen's data has loaded, so the assertions
		// below wait for it.
		waitFor(() -> "未上传".equals(text(verify, R.id.vertify_photo_status)));
		assertEquals("销售小王", text(verify, R.id.user_name));

		commit(verify, "请输入身份证号码");
		((EditText) verify.findViewById(R.id.user_idcard)).setText("11010119900307");
		// A 14-digit ID fails the format check. The 18-digit ID that follows passes, which moves
		// the error on to the bank field.
		commit(verify, "身份证号码格式不正确");
		((EditText) verify.findViewById(R.id.user_idcard)).setText("110101199003071234");
		commit(verify, "请输入银行");

		verify.findViewById(R.id.user_bank).performClick();
		// The request is only peeked, not taken, so that next can still open the bank list from
		// it. The request is kept for back.
		Intent askedBank = shadowOf(verify).peekNextStartedActivityForResult().intent;
		BankListActivity banks = next(verify, BankListActivity.class);
		// Tapping position 2 of the list is expected to give the bank asserted below.
		shadowOf((ListView) banks.findViewById(R.id.only_list)).performItemClick(2);
		back(verify, askedBank, banks);
		assertEquals("中国建设银行", text(verify, R.id.user_bank));
		commit(verify, "请输入银行卡号");

		verify.findViewById(R.id.vertify_photo).performClick();
		Intent askedCard = shadowOf(verify).peekNextStartedActivityForResult().intent;
		UpIdentCardActivity card = next(verify, UpIdentCardActivity.class);
		pick(card, R.id.add_front, Color.RED);
		card.findViewById(R.id.identity_commit).performClick();
		// A submit with only the front picture makes one upload and already sets a result. After
		// the back is picked, the second submit brings the upload count to three, so it makes two
		// more uploads.
		waitFor(() -> StubServer.count("ImgUpload") == 1 && shadowOf(card).getResultIntent() != null);
		pick(card, R.id.add_back, Color.GREEN);
		card.findViewById(R.id.identity_commit).performClick();
		waitFor(() -> StubServer.count("ImgUpload") == 3);
		// The ImgUrl extra must hold two non-empty parts joined by a comma, one for each side of
		// the card.
		waitFor(() -> shadowOf(card).getResultIntent().getStringExtra("ImgUrl").matches(".+,.+"));
		back(verify, askedCard, card);

		verify.findViewById(R.id.vertify_photo_hand).performClick();
		Intent askedHand = shadowOf(verify).peekNextStartedActivityForResult().intent;
		UpHandIdentCardActivity hand = next(verify, UpHandIdentCardActivity.class);
		pick(hand, R.id.add_hand, Color.BLUE);
		hand.findViewById(R.id.hand_identity_commit).performClick();
		waitFor(() -> shadowOf(hand).getResultIntent() != null);
		back(verify, askedHand, hand);

		((EditText) verify.findViewById(R.id.user_card)).setText("6222020200112233445");
		verify.findViewById(R.id.verify_commit).performClick();
		// A successful submit finishes the screen. The stub's auth record then has Status "1" and
		// a hand-held image URL under the upload path.
		waitFor(() -> verify.isFinishing());
		assertEquals("1", StubServer.text(Account.authOf("u001"), "Status"));
		assertTrue(StubServer.text(Account.authOf("u001"), "HoldObjectImageUrl").contains("/upload/"));
	}
}
