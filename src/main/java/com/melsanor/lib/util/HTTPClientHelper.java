package com.melsanor.lib.util;

import java.io.IOException;

public interface HTTPClientHelper {
	/** POSTs body with the given content type and returns the reply's bytes. */
	byte[] post(String url, String contentType, byte[] body) throws IOException;
}
