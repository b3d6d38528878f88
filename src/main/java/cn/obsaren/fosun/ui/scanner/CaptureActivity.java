/*
 * Launches the system camera once and takes the thumbnail bitmap from the result's "data" extra,
 * then decodes it with ZXing. Every path ends in setResult and finish, so the caller gets
 * RESULT_CANCELED when the camera was cancelled or no code was found.
 */
package cn.obsaren.fosun.ui.scanner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * Scans a bar or QR code: the camera app takes the picture, this screen decodes it and returns
 * the text as "decodeString".
 */
public class CaptureActivity extends Activity {

	private static final int REQUEST_PICTURE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on a fresh start; after a restore the earlier camera request is still pending, and
		// launching again would open a second camera.
		if (savedInstanceState == null) {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PICTURE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap picture = resultCode == RESULT_OK && data != null && data.getExtras() != null
				? (Bitmap) data.getExtras().get("data") : null;
		String text = picture == null ? null : decode(picture);
		if (text == null) {
			// The toast shows only when a picture came back without a readable code; a cancelled
			// camera ends silently.
			if (picture != null) {
				Toast.makeText(this, "未识别到条码，请重新扫描", Toast.LENGTH_SHORT).show();
			}
			setResult(RESULT_CANCELED);
		} else {
			setResult(RESULT_OK, new Intent().putExtra("decodeString", text));
		}
		finish();
	}

	static String decode(Bitmap picture) {
		int width = picture.getWidth();
		int height = picture.getHeight();
		int[] pixels = new int[width * height];
		// Copies the ARGB pixels row by row, using width as the stride, into the flat array
		// RGBLuminanceSource expects.
		picture.getPixels(pixels, 0, width, 0, 0, width, height);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// TRY_HARDER makes ZXing spend more time searching the image.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels))), hints).getText();
		} catch (Exception e) {
			// Any failure, including "no code found", becomes null, which onActivityResult turns
			// into RESULT_CANCELED.
			return null;
		}
	}
}
