// Stand-in for the QPlus chat SDK (com.mmi.sdk.qplus): a picture message; content is its thumbnail.
package com.mmi.sdk.qplus.api.session.beans;

import java.io.File;

public class QPlusBigImageMessage extends QPlusMessage {
	private String resURL;
	private File resFile;

	public QPlusBigImageMessage(byte[] thumbData, String resURL) {
		setType(QPlusMessageType.BIG_IMAGE);
		setContent(thumbData);
		this.resURL = resURL;
	}

	public byte[] getThumbData() {
		return getContent();
	}

	/** Where the server keeps the picture; null until the server has it. */
	public String getResURL() {
		return resURL;
	}

	public void setResURL(String resURL) {
		this.resURL = resURL;
	}

	/** The downloaded picture, or null before downloadRes succeeds. */
	public File getResFile() {
		return resFile;
	}

	public void setResFile(File resFile) {
		this.resFile = resFile;
	}
}
