/*
 * Starts other apps by Intent from the held activity: dialler, SMS, camera and gallery. The camera
 * call first stores a new file path in photoPath, which getPhotoPath returns once the result
 * reaches the screen's onActivityResult; setPhotoPath puts it back into a rebuilt screen.
 */
package com.melsanor.lib.ui.behavior;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class MMBehavior implements IMMBehavior {

	private Activity activity;
	private String photoPath;

	public MMBehavior(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void callPhone(String phone) {
		// ACTION_DIAL opens the dialler with the number filled in; the user still places the call.
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}

	@Override
	public void sendSMS(String text) {
		activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", text));
	}

	@Override
	public void startCamera4Photo() {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dir.mkdirs();
		// The millisecond timestamp in the name gives each shot its own file in the folder made
		// just above.
		photoPath = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	@Override
	public void startPhotoGallary() {
		activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
				REQUEST_GALLERY);
	}

	@Override
	public String getPhotoPath() {
		return photoPath;
	}

	@Override
	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}
}
