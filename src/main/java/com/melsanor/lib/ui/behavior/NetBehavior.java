/*
 * Starts each HTTP request on its own background thread and hands the outcome back through the
 * activity's handler as a Message whose what is the caller's code. Every start method first checks
 * connectivity: without a network it sends an empty message with that code, shows the activity's
 * default page and returns false; otherwise it starts one worker thread and returns true. Each
 * worker calls one HttpUtil method and puts its result in obj: a String for text requests, a byte
 * array for byte GETs and a Boolean for downloads. For text and byte requests a failed request and
 * a missing network both arrive as the same what with a null obj, so only the return value tells
 * them apart.
 */
package com.melsanor.lib.ui.behavior;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.melsanor.lib.ui.IWXActivity;
import com.melsanor.lib.util.CommonUtils;
import com.melsanor.lib.util.HttpUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.mime.MultipartEntity;

public class NetBehavior implements INetBehavior {

	private IWXActivity iwxActivity;
	private Handler handler;

	public NetBehavior(IWXActivity iwxActivity) {
		this.iwxActivity = iwxActivity;
		// The handler is read once, here; every worker thread replies through this one instance,
		// so a later change of the base behavior's handler is not seen by this object.
		handler = iwxActivity.getBaseBehavior().getHandler();
	}

	@Override
	public boolean startDownloadFile(final String url, final int what,
			final String filePath) {
		Log.e("test", "download url--->" + url);
		boolean b = false;
		if (!CommonUtils.isNetworkAvailable(iwxActivity.getActivity())) {

			// The handler receives what with a null obj even though no thread is started, while a
			// normal reply for this request carries a Boolean instead.
			handler.sendEmptyMessage(what);
			iwxActivity.showDefaultPage();
			b = false;
		} else {
			// The download runs off the calling thread, so this method returns true before the
			// file exists; completion is known only from the later message.
			Thread t = new DownloadThread(url, handler, what, filePath);
			t.start();

			b = true;
		}
		return b;
	}

	/**
	 * Its reply carries Boolean true only when HttpUtil wrote a response body to filePath, and
	 * false otherwise; with a null handler the reply is dropped.
	 */
	private class DownloadThread extends Thread {
		private String url;
		private Handler handler;
		private int what;
		private String filePath;

		public DownloadThread(String url, Handler handler, int what,
				String filePath) {
			this.url = url;
			this.handler = handler;
			this.what = what;
			this.filePath = filePath;
		}

		@Override
		public void run() {
			boolean result = HttpUtil.download2FileByGet(url, filePath);
			Message msg = new Message();
			msg.what = what;
			msg.obj = result;
			if (handler != null) {
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	public boolean startGet4String(final String url, final int what) {
		// Starts true because only the no-network branch changes it, so a started request returns
		// true like the other start methods.
		boolean b = true;
		Log.e("test", "get string url--->" + url);
		if (!CommonUtils.isNetworkAvailable(iwxActivity.getActivity())) {
			// no network: the caller's what with a null obj
			handler.sendEmptyMessage(what);
			iwxActivity.showDefaultPage();
			b = false;
		} else {
			Thread t = new NetByGetThread(url, handler, what,
					NetByGetThread.RESPONSE_TYPE_STRING);
			t.start();
		}
		return b;
	}

	@Override
	public boolean startGet4Byte(final String url, final int what) {
		Log.e("test", "get byte url--->" + url);
		boolean b = false;
		if (!CommonUtils.isNetworkAvailable(iwxActivity.getActivity())) {

			handler.sendEmptyMessage(what);
			iwxActivity.showDefaultPage();
			b = false;
		} else {
			Thread t = new NetByGetThread(url, handler, what,
					NetByGetThread.RESPONSE_TYPE_BYTE);
			t.start();

			b = true;
		}
		return b;
	}

	@Override
	public boolean startPost4String(final String url, final int what,
			UrlEncodedFormEntity entity) {
		boolean b = false;
		if (!CommonUtils.isNetworkAvailable(iwxActivity.getActivity())) {
			handler.sendEmptyMessage(what);
			iwxActivity.showDefaultPage();
			b = false;
		} else {
			Thread thread = new NetByPostThread(url, handler, what, entity);
			thread.start();
			b = true;
		}

		return b;
	}

	@Override
	public boolean startPost4String(String url, int what, MultipartEntity entity) {
		boolean b = false;
		if (!CommonUtils.isNetworkAvailable(iwxActivity.getActivity())) {
			handler.sendEmptyMessage(what);
			iwxActivity.showDefaultPage();
			b = false;
		} else {
			Thread thread = new NetByPostThread(url, handler, what, entity);
			thread.start();
			b = true;
		}

		return b;
	}

	@Override
	public boolean startPostFile4String(String url, int what,
			Map<String, String> params, List<File> files) {
		boolean b = false;
		if (!CommonUtils.isNetworkAvailable(iwxActivity.getActivity())) {
			handler.sendEmptyMessage(what);
			iwxActivity.showDefaultPage();
			b = false;
		} else {
			Thread thread = new NetByPostThread(url, handler, what, params,
					files);
			thread.start();
			b = true;
		}

		return b;
	}

	@Override
	public boolean startPost4JsonString(String url, int what, String json) {
		boolean b = false;
		if (!CommonUtils.isNetworkAvailable(iwxActivity.getActivity())) {
			handler.sendEmptyMessage(what);
			iwxActivity.showDefaultPage();
			b = false;
		} else {
			Thread thread = new NetByPostJsonThread(url, handler, what, json);
			thread.start();
			b = true;
		}

		return b;
	}

	@Override
	public boolean startPost4StringSpecial(String url, int what, String str) {

		boolean b = false;
		if (!CommonUtils.isNetworkAvailable(iwxActivity.getActivity())) {
			handler.sendEmptyMessage(what);
			iwxActivity.showDefaultPage();
			b = false;
		} else {
			Thread thread = new NetByPostStringThread(url, handler, what, str);
			thread.start();
			b = true;
		}

		return b;
	}

	/**
	 * Serves both GET variants: responseType picks whether the body is read as text or bytes, and
	 * a value other than the two constants sends no reply at all.
	 */
	private class NetByGetThread extends Thread {
		public static final int RESPONSE_TYPE_STRING = 0x01;
		public static final int RESPONSE_TYPE_BYTE = 0x02;
		private String url;
		private Handler handler;
		private int what;
		private int responseType;
		Message msg;

		public NetByGetThread(String url, Handler handler, int what,
				int responseType) {
			this.url = url;
			this.handler = handler;
			this.what = what;
			this.responseType = responseType;
		}

		@Override
		public void run() {
			switch (responseType) {
			case RESPONSE_TYPE_STRING:
				final String result = HttpUtil.getStringByGet(url);

				msg = null;

				msg = new Message();
				msg.what = what;
				msg.obj = result;
				if (handler != null) {
					// The reply is posted as a Runnable to the handler's thread, where the
					// empty-string check picks the message; a null result is not equal to the
					// empty string, so it goes out as msg with obj null.
					handler.postAtTime(new Runnable() {
						@Override
						public void run() {
							// an empty response is reported with the caller's what and a null obj,
							// like a failed request
							if ("".equals(result)) {
								handler.sendEmptyMessage(what);
							} else {
								handler.sendMessage(msg);
							}
						}
					}, 10 * 1000);

				}
				break;
			case RESPONSE_TYPE_BYTE:
				byte[] data = HttpUtil.getByteByGet(url);
				msg = new Message();
				msg.what = what;
				// A failed byte request arrives as obj null, the same shape as the no-network
				// case.
				msg.obj = data;
				if (handler != null) {
					handler.sendMessage(msg);
				}
				break;
			}
		}
	}

	/**
	 * Each constructor fills only one body source, so run makes at most one request; the files
	 * constructor with a null files list makes none and replies with obj null.
	 */
	private class NetByPostThread extends Thread {
		private String url;
		private Handler handler;
		private int what;
		private UrlEncodedFormEntity entity;
		private MultipartEntity multipartEntity;
		private Map<String, String> params;
		private List<File> files;

		public NetByPostThread(String url, Handler handler, int what,
				UrlEncodedFormEntity entity) {
			this.url = url;
			this.handler = handler;
			this.what = what;
			this.entity = entity;
		}

		public NetByPostThread(String url, Handler handler, int what,
				MultipartEntity multipartEntity) {
			this.url = url;
			this.handler = handler;
			this.what = what;
			this.multipartEntity = multipartEntity;
		}

		public NetByPostThread(String url, Handler handler, int what,
				Map<String, String> params, List<File> files) {
			this.url = url;
			this.handler = handler;
			this.what = what;
			this.params = params;
			this.files = files;
		}

		@Override
		public void run() {
			String result = null;
			// The three checks run one after another rather than as alternatives; the constructors
			// ensure at most one of them holds.
			if (entity != null) {
				result = HttpUtil.getStringByPost(url, entity);
				System.out.println("~~result1:" + result);
			}
			if (multipartEntity != null) {
				result = HttpUtil.getStringByPost(url, multipartEntity);
				System.out.println("~~result2:" + result);
			}
			if (files != null) {
				// doPost declares Exception; catching it here lets the thread still reply, with
				// obj null.
				try {
					result = HttpUtil.getStringByPost(url, params, files);
				} catch (Exception e) {
					e.printStackTrace();
				}
				System.out.println("~~result3:" + result);
			}
			Message msg = new Message();
			msg.what = what;
			msg.obj = result;
			if (handler != null) {
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Replies like the form POST: obj is the response text from getStringByJsonPost, or null when
	 * that returns nothing.
	 */
	private class NetByPostJsonThread extends Thread {
		private String url;
		private Handler handler;
		private int what;
		private String body;

		public NetByPostJsonThread(String url, Handler handler, int what,
				String body) {
			this.url = url;
			this.handler = handler;
			this.what = what;
			this.body = body;
		}

		@Override
		public void run() {
			String result = HttpUtil.getStringByJsonPost(url, body);
			Message msg = new Message();
			msg.what = what;
			msg.obj = result;
			if (handler != null) {
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Matches the JSON thread except that the body goes through getStringByStringPost.
	 */
	private class NetByPostStringThread extends Thread {
		private String url;
		private Handler handler;
		private int what;
		private String body;

		public NetByPostStringThread(String url, Handler handler, int what,
				String body) {
			this.url = url;
			this.handler = handler;
			this.what = what;
			this.body = body;
		}

		@Override
		public void run() {
			String result = HttpUtil.getStringByStringPost(url, body);
			Message msg = new Message();
			msg.what = what;
			msg.obj = result;
			if (handler != null) {
				handler.sendMessage(msg);
			}
		}
	}
}
