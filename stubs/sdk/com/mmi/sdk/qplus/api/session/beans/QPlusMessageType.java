// Stand-in for the QPlus chat SDK (com.mmi.sdk.qplus): the kinds of message.
package com.mmi.sdk.qplus.api.session.beans;

public enum QPlusMessageType {
	TEXT, VOICE, SMALL_IMAGE, BIG_IMAGE, VOICE_FILE
}
