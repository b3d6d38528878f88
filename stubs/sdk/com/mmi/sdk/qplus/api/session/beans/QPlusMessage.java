// Stand-in for the QPlus chat SDK (com.mmi.sdk.qplus): a chat message.
package com.mmi.sdk.qplus.api.session.beans;

import java.util.concurrent.atomic.AtomicLong;

public class QPlusMessage {
	private static final AtomicLong COUNT = new AtomicLong();

	// Unique per object, so the app can key files and maps by it before the server numbers it.
	private final String id = "q" + System.currentTimeMillis() + "-" + COUNT.incrementAndGet();
	private long msgID;
	private QPlusMessageType type = QPlusMessageType.TEXT;
	private long date;
	private byte[] content = new byte[0];
	private String senderID;
	private String targetID;

	public String getId() {
		return id;
	}

	/** The server's number for the message; 0 until the server has it. */
	public long getMsgID() {
		return msgID;
	}

	public void setMsgID(long msgID) {
		this.msgID = msgID;
	}

	public QPlusMessageType getType() {
		return type;
	}

	public void setType(QPlusMessageType type) {
		this.type = type;
	}

	/** Seconds since 1970. */
	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	/** UTF-8 text, or a picture's thumbnail JPEG. */
	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public String getSenderID() {
		return senderID;
	}

	public void setSenderID(String senderID) {
		this.senderID = senderID;
	}

	/** The receiving user, or the group. */
	public String getTargetID() {
		return targetID;
	}

	public void setTargetID(String targetID) {
		this.targetID = targetID;
	}
}
