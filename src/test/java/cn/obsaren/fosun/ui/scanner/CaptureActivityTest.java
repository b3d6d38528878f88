/*
 * Checks that the capture screen reads a barcode from a photo. picture() uses ZXing to draw a
 * CODE_128 barcode into a bitmap. scan() starts the activity, checks that it asked for a camera
 * image, returns the bitmap in the result and expects the activity to finish. One test reads the
 * decoded text back, and the other sends a blank picture and expects RESULT_CANCELED.
 */
package cn.obsaren.fosun.ui.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	private static Bitmap picture(String text) throws Exception {
		BitMatrix matrix = new MultiFormatWriter().encode(text, BarcodeFormat.CODE_128, 300, 80);
		// The bitmap takes the matrix's own size, since the writer can return a matrix wider than
		// the requested 300 × 80.
		Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
		for (int y = 0; y < matrix.getHeight(); y++) {
			for (int x = 0; x < matrix.getWidth(); x++) {
				// Set bits become opaque black and all other pixels opaque white, which gives the
				// decoder full contrast.
				bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		return bitmap;
	}

	private static Activity scan(Bitmap picture) {
		Activity activity = Robolectric.setupActivity(CaptureActivity.class);
		Intent camera = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// "data" is the extra under which an ACTION_IMAGE_CAPTURE result returns its small bitmap.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		assertTrue(activity.isFinishing());
		return activity;
	}

	@Test
	public void returnsTheTextOfTheBarcodeInThePicture() throws Exception {
		Activity activity = scan(picture("SF1234567890"));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("SF1234567890", shadowOf(activity).getResultIntent().getStringExtra("decodeString"));
	}

	@Test
	public void aPictureWithoutACodeReturnsNothing() {
		// An all-white 100 × 100 picture contains no code to find.
		Bitmap blank = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		blank.eraseColor(Color.WHITE);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(scan(blank)).getResultCode());
	}
}
