package com.melsanor.lib.ui.behavior;

/**
 * Phone, SMS, camera and gallery, each another app reached by Intent; the camera and gallery
 * answer the screen's onActivityResult under REQUEST_CAMERA and REQUEST_GALLERY.
 */
public interface IMMBehavior {
	int REQUEST_CAMERA = 0x7701;
	int REQUEST_GALLERY = 0x7702;

	void callPhone(String phone);

	void sendSMS(String text);

	void startCamera4Photo();

	void startPhotoGallary();

	/** Where the camera was asked to save its last photo. */
	String getPhotoPath();

	/** Sets it again in a screen rebuilt while the camera was open. */
	void setPhotoPath(String photoPath);
}
