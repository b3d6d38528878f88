/*
 * Declares one entry point per kind of HTTP request: GET for text or bytes, file download, and
 * POST of form, multipart, JSON, plain-string or fields-plus-files bodies, each tagged by a what
 * code that identifies its reply.
 */
package com.melsanor.lib.ui.behavior;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.mime.MultipartEntity;

public interface INetBehavior {
	boolean startPost4String(String url, int what, MultipartEntity entity);

	boolean startPost4StringSpecial(String url, int what, String str);

	boolean startPost4JsonString(String url, int what, String json);

	boolean startDownloadFile(String url, int what, String filePath);

	boolean startPost4String(String url, int what, UrlEncodedFormEntity entity);

	boolean startPostFile4String(String url, int what, Map<String, String> map,
			List<File> file);

	boolean startGet4String(String url, int what);

	boolean startGet4Byte(String url, int what);
}
