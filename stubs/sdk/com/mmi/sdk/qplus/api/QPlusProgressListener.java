// Stand-in for the QPlus chat SDK (com.mmi.sdk.qplus): progress of a download, 0..1.
package com.mmi.sdk.qplus.api;

import com.mmi.sdk.qplus.api.session.beans.QPlusMessage;

public interface QPlusProgressListener {
	void onProgressUpdate(QPlusMessage message, float progress);
}
