// Stand-in for the QPlus chat SDK (com.mmi.sdk.qplus): voice playback events.
package com.mmi.sdk.qplus.api.codec;

public interface PlayListener {
	void onPlayStart();

	void onPlayStop();

	void onPlaying(float progress);

	void onError();
}
