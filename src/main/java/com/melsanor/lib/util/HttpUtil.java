/*
 * Wraps Apache HttpClient and helper classes in static calls that each run one blocking request
 * and return its body as a String, a byte array or a file on disk, with null or false on failure.
 * The GET and entity-POST methods build a new client per call with timeouts from getHttpParams,
 * swallow their exceptions and record the last response status in the shared STATUS_CODE, which
 * errorHandle later inspects to log and report a non-200 result. The addPart overloads build the
 * multipart bodies those POSTs send, while doPost assembles its own multipart body from a map and
 * a file list and, unlike the rest, lets exceptions reach its caller.
 */
package com.melsanor.lib.util;

import android.util.Log;

import com.melsanor.lib.global.Constants;
import com.melsanor.lib.global.SessionApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
	/**
	 * Status of the latest response seen by the GET and entity-POST methods: 0 until the first
	 * one, and 204 (SC_NO_CONTENT) after a connect timeout; doPost and the JSON and string POSTs
	 * never update it.
	 */
	public static int STATUS_CODE = 0;
	static LogUtil log = LogUtil.createInstance(HttpUtil.class);
	private static String URL_GO_FIRST = "http://12345";

	private static HttpResponse getHttpGetResponse(String url)
			throws ClientProtocolException, IOException {
		// A new client per request, configured by getHttpParams, so no connection is reused
		// between calls.
		HttpClient httpClient = new DefaultHttpClient(getHttpParams());
		HttpGet httpGet = new HttpGet(url);
		return httpClient.execute(httpGet);
	}

	public static byte[] getByteByGet(String url) {
		byte[] result = null;
		if (url != null && url.indexOf("http") >= 0) {
			try {
				HttpResponse response = getHttpGetResponse(url);
				HttpEntity entity = response.getEntity();
				// The status is only recorded, not checked, so a 404 that has a body still returns
				// that body as bytes and only STATUS_CODE shows the error.
				STATUS_CODE = response.getStatusLine().getStatusCode();
				if (entity != null) {
					result = EntityUtils.toByteArray(entity);
				}
			} catch (ConnectTimeoutException e) {
				log.makeLogText("ConnectTimeoutException");
				// A connect timeout leaves result null and stores 204, which errorHandle reports
				// through its default branch as "204".
				STATUS_CODE = HttpStatus.SC_NO_CONTENT;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static boolean download2FileByGet(String url, String filePath) {
		boolean result = false;
		try {
			HttpResponse response = getHttpGetResponse(url);
			HttpEntity entity = response.getEntity();
			// true means a body existed and was written, whatever the status code: a 500 page with
			// a body also yields true.
			STATUS_CODE = response.getStatusLine().getStatusCode();
			if (entity != null) {
				InputStream instream = entity.getContent();
				FileUtils.write(instream, filePath);
				instream.close();
				result = true;
			}
		} catch (ConnectTimeoutException e) {
			result = false;
			STATUS_CODE = HttpStatus.SC_NO_CONTENT;
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public static String getStringByGet(String url) {
		String result = null;
		long start = System.currentTimeMillis();
		if (url != null && url.indexOf("http") >= 0) {
			try {
				HttpResponse response = getHttpGetResponse(url);
				HttpEntity entity = response.getEntity();
				STATUS_CODE = response.getStatusLine().getStatusCode();
				if (entity != null) {
					// EntityUtils.toString decodes with the charset the response declares, falling
					// back to ISO-8859-1, unlike the UTF-8 decoding that readBody applies on the
					// POST paths.
					result = EntityUtils.toString(entity);
				}
			} catch (ConnectTimeoutException e) {
				Log.e("请求ConnectTimeoutException", e.toString());
				STATUS_CODE = HttpStatus.SC_NO_CONTENT;
			} catch (IOException e) {
				Log.e("请求IOException", e.toString());
				e.printStackTrace();
			}
			// Elapsed time is logged only when the url passed the guard, including after a caught
			// failure.
			long end = System.currentTimeMillis();
			Log.e("请求耗时:", (end - start) + "");
		}
		return result;
	}

	private static void visitURLFirst(HttpClient client) {
		HttpGet goFirser = new HttpGet(URL_GO_FIRST);
		try {
			client.execute(goFirser);
		} catch (Exception e) {

		}
	}

	public static String getStringByPost(String url,
			UrlEncodedFormEntity entity) {
		String result = null;
		if (url != null && url.indexOf("http") >= 0) {
			HttpPost httpPost = new HttpPost(url);
			StringBuffer sb = new StringBuffer();
			try {
				HttpClient httpClient = new DefaultHttpClient(getHttpParams());
				// Forces HTTP/1.1 on top of the timeouts from getHttpParams.
				httpClient.getParams().setParameter(
						CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
				// A null entity sends the POST with no body rather than failing.
				if (entity != null) {
					httpPost.setEntity(entity);
				}
				HttpResponse response = httpClient.execute(httpPost);
				HttpEntity entityResp = response.getEntity();
				STATUS_CODE = response.getStatusLine().getStatusCode();
				if (entityResp != null) {
					// result stays null only when there is no response entity or an exception was
					// caught; an empty body yields an empty string, not null.
					sb.append(readBody(entityResp.getContent()));
					result = sb.toString();
				}
			} catch (ConnectTimeoutException e) {
				STATUS_CODE = HttpStatus.SC_NO_CONTENT;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/** The whole body decoded as UTF-8 and trimmed once, read in 2048-byte chunks; the stream is closed. */
	private static String readBody(InputStream instream) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[2048];
			int length;
			// Each read is followed by a 10 ms sleep: a 10,240-byte body arriving in full
			// 2048-byte reads takes 5 reads and at least 50 ms extra; an interrupt is printed and
			// reading goes on.
			while ((length = instream.read(buffer)) != -1) {
				bos.write(buffer, 0, length);
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return new String(bos.toByteArray(), "UTF-8").trim();
		} finally {
			// Closing in finally releases the stream even when reading or decoding throws.
			instream.close();
		}
	}

	/**
	 * Identical to the form version except for the body type, with the same null, timeout and
	 * STATUS_CODE rules.
	 */
	public static String getStringByPost(String url, MultipartEntity entity) {
		String result = null;
		if (url != null && url.indexOf("http") >= 0) {
			HttpPost httpPost = new HttpPost(url);
			StringBuffer sb = new StringBuffer();
			try {
				HttpClient httpClient = new DefaultHttpClient(getHttpParams());
				httpClient.getParams().setParameter(
						CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
				if (entity != null) {
					httpPost.setEntity(entity);
				}
				HttpResponse response = httpClient.execute(httpPost);
				HttpEntity entityResp = response.getEntity();
				STATUS_CODE = response.getStatusLine().getStatusCode();
				if (entityResp != null) {
					sb.append(readBody(entityResp.getContent()));
					result = sb.toString();
				}
			} catch (ConnectTimeoutException e) {
				STATUS_CODE = HttpStatus.SC_NO_CONTENT;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	public static String getStringByPost(String url, Map<String, String> params, List<File> file) throws Exception{
		// The files are sent under the part name passed here as key.
		return doPost(url, params, file, "");
	}
	
	/**
	 * Unlike the other POSTs it uses fixed 15-second timeouts instead of getHttpParams, has no url
	 * guard and returns text only for status 200; any other status gives null, and exceptions
	 * propagate to the caller.
	 */
	public static String doPost(String url,Map<String, String> param,List<File> files,String key) throws Exception{
		HttpPost post=new HttpPost(url);
		HttpParams params = new BasicHttpParams();
		 
		HttpConnectionParams.setConnectionTimeout(params, 15000);
		HttpConnectionParams.setSoTimeout(params, 15000);
		 HttpClient client=new DefaultHttpClient(params);
		MultipartEntity entity=new MultipartEntity();
		if(param!=null&&!param.isEmpty()){
			for (Map.Entry<String, String> entry:param.entrySet()) {
				// Map fields are added first, each as a text part; the map is skipped when null or
				// empty.
				entity.addPart(entry.getKey(), new StringBody(entry.getValue()));
			}
		}
		if(files!=null){
			for (File f:files) {
				// Files that do not exist are left out without notice, and every remaining file
				// shares the one part name key.
				if(f.exists()){
					entity.addPart(key,new FileBody(f));
				}
			}
		}
		post.setEntity(entity);
		String result=null;
		try {
			HttpResponse  response=client.execute(post);
			int stateCode=response.getStatusLine().getStatusCode();
			if(stateCode==HttpStatus.SC_OK){
				result   = EntityUtils.toString(response.getEntity());
			}
		} finally {
			// abort runs whether execute succeeded or threw, and only after the body has already
			// been read into result.
			post.abort();
		}
        return result;
	}
	
	public static String getStringByJsonPost(String url, String body) {
		String result = null;
		if (url != null && url.indexOf("http") >= 0) {
			// A fresh helper per call; this path does not use getHttpParams and does not update
			// STATUS_CODE.
			WCFClientHelper helper = new WCFClientHelper();
			HTTPClientHelper httpClient = new URLConnectionHTTPClientHelper();
			helper.setHttpClientHelper(httpClient);
			try {
				byte[] data = helper.postJSONData(url, body);
				// Decoded with the platform default charset; any exception thrown while posting or
				// decoding leaves result null.
				result = new String(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static String getStringByStringPost(String url, String body) {
		String result = null;
		if (url != null && url.indexOf("http") >= 0) {
			WCFClientHelper helper = new WCFClientHelper();
			HTTPClientHelper httpClient = new URLConnectionHTTPClientHelper();
			helper.setHttpClientHelper(httpClient);
			try {
				byte[] data = helper.postStringData(url, body);
				// Same decoding and failure rule as the JSON post.
				result = new String(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static MultipartEntity getEntityForPost() {
		return new MultipartEntity();
	}

	/**
	 * Creates an entity when given null and returns the one it filled, so the caller must keep the
	 * returned value; the text is sent as UTF-8, and an encoding error leaves the part out.
	 */
	public static MultipartEntity addPart(MultipartEntity entity, String key,
			String value) {
		if (entity == null) {
			entity = getEntityForPost();
		}
		try {
			entity.addPart(
					key,
					new org.apache.http.entity.mime.content.StringBody(value,
							Charset.forName("UTF-8")));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return entity;
	}

	public static MultipartEntity addPart(MultipartEntity entity,
			String fileName, InputStream is) {
		if (entity == null) {
			entity = getEntityForPost();
		}
		// fileName serves as both the form field name and the file name sent with the stream.
		entity.addPart(fileName,
				new org.apache.http.entity.mime.content.InputStreamBody(is,
						fileName));
		return entity;
	}

	public static MultipartEntity addPart(MultipartEntity entity,
			String inputName, InputStream is, String fileName) {
		if (entity == null) {
			entity = getEntityForPost();
		}
		// Separates the field name from the file name, for example inputName "photo" with fileName
		// "a.jpg".
		entity.addPart(inputName,
				new org.apache.http.entity.mime.content.InputStreamBody(is,
						fileName));
		return entity;
	}

	public static MultipartEntity addPart(MultipartEntity entity,
			String fileName, byte[] data) {
		if (entity == null) {
			entity = getEntityForPost();
		}
		// Byte-array counterpart of the stream version: fileName is again both field name and file
		// name.
		entity.addPart(fileName,
				new org.apache.http.entity.mime.content.ByteArrayBody(data,
						fileName));
		return entity;
	}

	public static MultipartEntity addPart(MultipartEntity entity,
			String inputName, byte[] data, String fileName) {
		if (entity == null) {
			entity = getEntityForPost();
		}
		// Byte-array counterpart with separate field and file names.
		entity.addPart(inputName,
				new org.apache.http.entity.mime.content.ByteArrayBody(data,
						fileName));
		return entity;
	}

	private static HttpParams getHttpParams() throws ConnectTimeoutException {
		// Starts from a default client's parameters and turns the seconds in NET_CONNECT_TIMEOUT
		// into milliseconds for both connect and read timeouts, for example 20 becomes 20000.
		HttpParams httpParams = new DefaultHttpClient().getParams();
		
		HttpConnectionParams.setConnectionTimeout(httpParams,
				Constants.NET_CONNECT_TIMEOUT * 1000);

		HttpConnectionParams.setSoTimeout(httpParams, Constants.NET_CONNECT_TIMEOUT * 1000);
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192);

		return httpParams;
	}

	/**
	 * Reads the shared STATUS_CODE, so it reflects whichever GET or entity POST finished last;
	 * while the value is still 0, before any such request, it logs "0" and sends the log file too.
	 */
	public static void errorHandle() {
		if (STATUS_CODE != HttpStatus.SC_OK) {
			switch (STATUS_CODE) {

			// 403, 400, 503 and 404 log their number just as the default branch would, and every
			// non-200 code ends in the same report below.
			case HttpStatus.SC_FORBIDDEN:
				log.makeLogText("403");
				break;
			case HttpStatus.SC_BAD_REQUEST:
				log.makeLogText("400");
				break;
			case HttpStatus.SC_SERVICE_UNAVAILABLE:
				log.makeLogText("503");
				break;
			case HttpStatus.SC_NOT_FOUND:
				log.makeLogText("404");
				break;
			default:
				log.makeLogText(STATUS_CODE + "");
				break;
			}
			// Appends the code to the session log, then hands the log file to the crash handler
			// with the application context.
			SessionApp.appendLogString("Network Connection Error:"
					+ STATUS_CODE);
			CrashHandler.getInstance().sendLogFile(
					SessionApp.getInstance().getApplicationContext());
		}
	}
}
