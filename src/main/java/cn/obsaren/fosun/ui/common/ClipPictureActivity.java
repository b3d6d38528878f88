/*
 * The crop screen: onCreate decodes the JPEG bytes in the bitmap extra and shows them. The confirm
 * button cuts the largest centred square, encodes it as JPEG at quality 100 and returns it under
 * the same extra with RESULT_OK; any other button just closes.
 */
package cn.obsaren.fosun.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.obsaren.zanduoduo.R;

import java.io.ByteArrayOutputStream;

/**
 * The avatar crop: shows the picture given in "bitmap" (JPEG bytes) and, on confirm, returns its
 * centre square in "bitmap" with RESULT_OK.
 */
public class ClipPictureActivity extends Activity implements View.OnClickListener {

	private Bitmap picture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clip_picture);
		byte[] bytes = getIntent().getByteArrayExtra("bitmap");
		picture = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		((ImageView) findViewById(R.id.clip_picture_image)).setImageBitmap(picture);
		findViewById(R.id.clip_picture_ok).setOnClickListener(this);
		findViewById(R.id.clip_picture_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.clip_picture_ok) {
			// Example: a 400 by 300 picture gives side 300, x offset 50 and y offset 0, so equal
			// strips come off the left and the right.
			int side = Math.min(picture.getWidth(), picture.getHeight());
			Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2,
					(picture.getHeight() - side) / 2, side, side);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			square.compress(Bitmap.CompressFormat.JPEG, 100, out);
			setResult(RESULT_OK, new Intent().putExtra("bitmap", out.toByteArray()));
		}
		// Cancel sets no result, so the caller receives RESULT_CANCELED.
		finish();
	}
}
