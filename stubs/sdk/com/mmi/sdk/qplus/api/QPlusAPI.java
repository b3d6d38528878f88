// Stand-in for the QPlus chat SDK (com.mmi.sdk.qplus): text and picture messages to users and groups
// through the stand-in server (stubs/server Chat, at qplus_url of assets/config.properties), delivery by
// polling, history and downloads. Recording and playback need a microphone and a speaker: they fail.
package com.mmi.sdk.qplus.api;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.mmi.sdk.qplus.api.codec.PlayListener;
import com.mmi.sdk.qplus.api.login.LoginError;
import com.mmi.sdk.qplus.api.login.QPlusGeneralListener;
import com.mmi.sdk.qplus.api.session.QPlusGroupListener;
import com.mmi.sdk.qplus.api.session.QPlusSingleChatListener;
import com.mmi.sdk.qplus.api.session.beans.QPlusBigImageMessage;
import com.mmi.sdk.qplus.api.session.beans.QPlusMessage;
import com.mmi.sdk.qplus.api.session.beans.QPlusMessageType;

public class QPlusAPI {
	static final long POLL_MILLIS = 300;
	static final int THUMB_SIZE = 120;

	private static final QPlusAPI INSTANCE = new QPlusAPI();

	private final List<QPlusGeneralListener> generalListeners = new CopyOnWriteArrayList<QPlusGeneralListener>();
	private final List<QPlusSingleChatListener> singleListeners = new CopyOnWriteArrayList<QPlusSingleChatListener>();
	private final List<QPlusGroupListener> groupListeners = new CopyOnWriteArrayList<QPlusGroupListener>();
	private volatile String url;
	private volatile PlayListener playListener;
	// A login starts a session; logout or the next login ends it, and its poll thread with it.
	private int session;
	private String userId;
	private long lastMsgID;

	private QPlusAPI() {
	}

	public static QPlusAPI getInstance() {
		return INSTANCE;
	}

	/** Starts a fresh session: listeners added before are dropped. */
	public void init(String appKey, Context context) {
		generalListeners.clear();
		singleListeners.clear();
		groupListeners.clear();
		Properties settings = new Properties();
		try (InputStream in = context.getAssets().open("config.properties")) {
			settings.load(new InputStreamReader(in, "UTF-8"));
		} catch (IOException e) {
			// Without the address every request fails, as with no network.
		}
		url = settings.getProperty("qplus_url");
	}

	public void addGeneralListener(QPlusGeneralListener listener) {
		addIfAbsent(generalListeners, listener);
	}

	public void addSingleChatListener(QPlusSingleChatListener listener) {
		addIfAbsent(singleListeners, listener);
	}

	public void addGroupChatListener(QPlusGroupListener listener) {
		addIfAbsent(groupListeners, listener);
	}

	public void removeGeneralListener(QPlusGeneralListener listener) {
		generalListeners.remove(listener);
	}

	public void removeGroupListener(QPlusGroupListener listener) {
		groupListeners.remove(listener);
	}

	public void removeSingleChatListener(QPlusSingleChatListener listener) {
		singleListeners.remove(listener);
	}

	public void setRelogin(boolean relogin) {
	}

	public void login(final String user) {
		final int mine;
		final boolean again;
		synchronized (this) {
			mine = ++session;
			// The user logged in again keeps sending while the reply is pending, and delivery goes on from where it stood.
			again = user != null && user.equals(userId);
			if (!again) {
				userId = null;
			}
		}
		background(() -> {
			JSONObject reply = call("QPlus.Login", user, new JSONObject());
			JSONObject data = data(reply);
			synchronized (this) {
				if (mine != session) {
					return;
				}
				userId = data != null ? user : null;
				if (data != null && !again) {
					lastMsgID = data.optLong("LastMsgID");
				}
			}
			final LoginError error = data != null ? null : reply != null ? LoginError.REFUSED : LoginError.NETWORK;
			onMain(() -> {
				for (QPlusGeneralListener l : generalListeners) {
					if (error == null) {
						l.onLoginSuccess(false);
					} else {
						l.onLoginFailed(error);
					}
				}
			});
			while (error == null && poll(mine)) {
				try {
					Thread.sleep(POLL_MILLIS);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
	}

	public synchronized void logout() {
		session++;
		userId = null;
	}

	public void stopPlayVoice() {
	}

	public void startPlayVoice(File file) {
		final PlayListener l = playListener;
		if (l != null) {
			onMain(l::onError);
		}
	}

	public void setPlayListener(PlayListener listener) {
		playListener = listener;
	}

	public boolean startVoiceToGroup(String groupId, WhineMode mode) {
		return false;
	}

	public void stopVoiceToGroup(String groupId) {
	}

	public boolean startVoiceToUser(String userId, WhineMode mode) {
		return false;
	}

	public void stopVoiceToUser(String userId) {
	}

	public QPlusMessage sendTextMessgeToGroup(String groupId, String text) {
		return send(true, groupId, text, null);
	}

	public QPlusMessage sendTextMessageToUser(String userId, String text) {
		return send(false, userId, text, null);
	}

	public QPlusMessage sendPicMessageToUser(String userId, Bitmap bitmap) {
		return bitmap == null ? null : send(false, userId, null, bitmap);
	}

	public QPlusMessage sendPicMessageToGroup(String groupId, Bitmap bitmap) {
		return bitmap == null ? null : send(true, groupId, null, bitmap);
	}

	/** type 3: a group's messages, 0: those between the user and targetId; before null means the newest. */
	public void reqGetHistoryMessages(final int type, final String targetId, QPlusMessage before, int count) {
		final String user = user();
		final JSONObject params = new JSONObject();
		try {
			params.put("Type", String.valueOf(type));
			params.put("TargetID", targetId);
			params.put("Before", before == null ? 0 : before.getMsgID());
			params.put("Count", count);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		background(() -> {
			JSONObject data = data(call("QPlus.History", user, params));
			final ArrayList<QPlusMessage> msgs = data == null ? null : messages(data);
			onMain(() -> {
				for (QPlusGeneralListener l : generalListeners) {
					l.onGetHistoryMessageList(msgs, type, targetId);
				}
			});
		});
	}

	public void downloadRes(final QPlusMessage msg, final String localPath, final QPlusProgressListener progress) {
		background(() -> {
			String res = msg instanceof QPlusBigImageMessage ? ((QPlusBigImageMessage) msg).getResURL() : null;
			File file = new File(localPath);
			boolean ok = false;
			if (res != null && !res.isEmpty()) {
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(res).openConnection();
					c.setConnectTimeout(5000);
					c.setReadTimeout(10000);
					long total = c.getContentLength();
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file)) {
						byte[] buffer = new byte[8192];
						long done = 0;
						for (int n; (n = in.read(buffer)) > 0;) {
							out.write(buffer, 0, n);
							done += n;
							final float fraction = total > 0 ? Math.min(1f, (float) done / total) : 0f;
							if (progress != null && total > 0) {
								onMain(() -> progress.onProgressUpdate(msg, fraction));
							}
						}
					}
					ok = true;
					if (progress != null && total <= 0) {
						onMain(() -> progress.onProgressUpdate(msg, 1f));
					}
					((QPlusBigImageMessage) msg).setResFile(file);
				} catch (IOException e) {
					file.delete();
				}
			}
			final boolean done = ok;
			onMain(() -> {
				for (QPlusGeneralListener l : generalListeners) {
					l.onGetRes(msg, done);
				}
			});
		});
	}

	// Returns the message at once (null when nobody is logged in) and reports the send later.
	private QPlusMessage send(final boolean group, String targetId, String text, Bitmap bitmap) {
		final String user = user();
		if (user == null || targetId == null) {
			return null;
		}
		final QPlusMessage msg;
		final JSONObject params = new JSONObject();
		try {
			if (bitmap == null) {
				msg = new QPlusMessage();
				msg.setType(QPlusMessageType.TEXT);
				msg.setContent(text == null ? new byte[0] : text.getBytes("UTF-8"));
				params.put("Text", text == null ? "" : text);
			} else {
				byte[] thumb = jpeg(bitmap, THUMB_SIZE);
				msg = new QPlusBigImageMessage(thumb, null);
				params.put("Thumb", Base64.encodeToString(thumb, Base64.NO_WRAP));
				params.put("Image", Base64.encodeToString(jpeg(bitmap, 0), Base64.NO_WRAP));
			}
			params.put("Type", msg.getType().name());
			params.put("ToGroup", group ? "1" : "0");
			params.put("TargetID", targetId);
		} catch (JSONException | IOException e) {
			throw new IllegalStateException(e);
		}
		msg.setSenderID(user);
		msg.setTargetID(targetId);
		msg.setDate(System.currentTimeMillis() / 1000);
		background(() -> {
			JSONObject data = data(call("QPlus.Send", user, params));
			if (data != null) {
				msg.setMsgID(data.optLong("MsgID"));
				if (msg instanceof QPlusBigImageMessage) {
					((QPlusBigImageMessage) msg).setResURL(data.optString("ResURL"));
				}
			}
			final boolean ok = data != null;
			onMain(() -> {
				if (group) {
					for (QPlusGroupListener l : groupListeners) {
						l.onSendMessage(ok, msg);
					}
				} else {
					for (QPlusSingleChatListener l : singleListeners) {
						l.onSendMessage(ok, msg);
					}
				}
			});
		});
		return msg;
	}

	// One poll of the session: delivers what others sent since the last one. False once the session ended.
	private boolean poll(int mine) {
		String user;
		long after;
		synchronized (this) {
			if (mine != session) {
				return false;
			}
			user = userId;
			after = lastMsgID;
		}
		JSONObject params = new JSONObject();
		try {
			params.put("After", after);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		JSONObject data = data(call("QPlus.Poll", user, params));
		JSONArray list = data == null ? null : data.optJSONArray("Messages");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			final QPlusMessage msg = message(o);
			final boolean group = "1".equals(o.optString("ToGroup"));
			synchronized (this) {
				if (mine != session) {
					return false;
				}
				lastMsgID = Math.max(lastMsgID, msg.getMsgID());
			}
			onMain(() -> {
				if (group) {
					for (QPlusGroupListener l : groupListeners) {
						l.onReceiveMessage(msg);
					}
				} else {
					for (QPlusSingleChatListener l : singleListeners) {
						l.onReceiveMessage(msg);
					}
				}
			});
		}
		return true;
	}

	private static ArrayList<QPlusMessage> messages(JSONObject data) {
		ArrayList<QPlusMessage> msgs = new ArrayList<QPlusMessage>();
		JSONArray list = data.optJSONArray("Messages");
		for (int i = 0; list != null && i < list.length(); i++) {
			msgs.add(message(list.optJSONObject(i)));
		}
		return msgs;
	}

	// {MsgID, Type, SenderID, TargetID, ToGroup, Date, Text, Thumb, ResURL} of the server.
	private static QPlusMessage message(JSONObject o) {
		QPlusMessage msg;
		if (QPlusMessageType.BIG_IMAGE.name().equals(o.optString("Type"))) {
			msg = new QPlusBigImageMessage(Base64.decode(o.optString("Thumb"), Base64.DEFAULT), o.optString("ResURL"));
		} else {
			msg = new QPlusMessage();
			msg.setType(QPlusMessageType.TEXT);
			msg.setContent(o.optString("Text").getBytes(StandardCharsets.UTF_8));
		}
		msg.setMsgID(o.optLong("MsgID"));
		msg.setDate(o.optLong("Date"));
		msg.setSenderID(o.optString("SenderID"));
		msg.setTargetID(o.optString("TargetID"));
		return msg;
	}

	// POSTs req={UserID, Parameters} to the action: the reply, or null when the server can't be reached.
	private JSONObject call(String action, String user, JSONObject params) {
		String base = url;
		if (base == null) {
			return null;
		}
		try {
			JSONObject req = new JSONObject();
			req.put("UserID", user == null ? "" : user);
			req.put("Parameters", params);
			HttpURLConnection c = (HttpURLConnection) new URL(base + "action=" + action).openConnection();
			c.setConnectTimeout(5000);
			c.setReadTimeout(10000);
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = c.getOutputStream()) {
				out.write(("req=" + URLEncoder.encode(req.toString(), "UTF-8")).getBytes("UTF-8"));
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = c.getInputStream()) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					body.write(buffer, 0, n);
				}
			}
			return new JSONObject(body.toString("UTF-8"));
		} catch (IOException | JSONException e) {
			return null;
		}
	}

	// The Data of an accepted reply, or null.
	private static JSONObject data(JSONObject reply) {
		if (reply == null || reply.optInt("ResultCode", 1) != 0) {
			return null;
		}
		JSONObject data = reply.optJSONObject("Data");
		return data == null ? new JSONObject() : data;
	}

	private synchronized String user() {
		return userId;
	}

	private static byte[] jpeg(Bitmap bitmap, int max) {
		Bitmap b = bitmap;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (max > 0 && Math.max(w, h) > max) {
			float k = (float) max / Math.max(w, h);
			b = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * k)), Math.max(1, Math.round(h * k)), true);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 85, out);
		return out.toByteArray();
	}

	private static <T> void addIfAbsent(List<T> list, T item) {
		if (item != null && !list.contains(item)) {
			list.add(item);
		}
	}

	private static void background(Runnable work) {
		Thread t = new Thread(work, "qplus");
		t.setDaemon(true);
		t.start();
	}

	private static void onMain(Runnable work) {
		new Handler(Looper.getMainLooper()).post(work);
	}
}
