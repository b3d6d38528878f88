/*
 * A resumable FTP download. download() starts a worker thread that first waits for any earlier
 * worker; fetch() then opens an anonymous, passive, binary session and restarts the transfer at
 * the local file's length, appending to the file. pause() clears running, and the worker checks
 * active() around each read, so it stops after the current buffer and sends nothing more. The
 * handler gets PROGRESS (100) messages with the percent in arg1 and the ChapterAttch as obj, and
 * then FINISHED or FAILED.
 */
package cn.obsaren.fosun.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

/**
 * Downloads a file from ftp://host:port/path on its own thread, going on where a paused or broken
 * download stopped; it reports the percent done to the handler (what 200 once finished, FAILED with
 * -1 when it could not connect, log in or transfer) with the chapter as obj.
 */
public class Downloader {

	public static final int FINISHED = 200;
	public static final int FAILED = 300;
	private static final int PROGRESS = 100;

	private ChapterAttch chapter = new ChapterAttch();
	private String remoteUrl;
	private String localFile;
	private Handler handler;
	private volatile boolean running;
	private volatile Thread worker;

	public Downloader(String chapterID, String courseID, String remoteUrl, String localFile, int threadCount,
			Context context, Handler handler) {
		chapter.chapterID = chapterID;
		chapter.courseID = courseID;
		this.remoteUrl = remoteUrl;
		this.localFile = localFile;
		this.handler = handler;
	}

	/**
	 * Synchronized with the worker's end-of-run block, so a start and a finishing worker never
	 * change running and worker together. A call while running does nothing.
	 */
	public synchronized void download() {
		if (running) {
			return;
		}
		running = true;
		final Thread previous = worker;
		worker = new Thread() {
			@Override
			public void run() {
				if (previous != null) {
					try {
						// Waiting for the paused worker keeps two threads from appending to the
						// same file.
						previous.join();
					} catch (InterruptedException e) {
						// go on
					}
				}
				fetch();
				synchronized (Downloader.this) {
					// Only the newest worker clears running, so an older one that ends after a
					// restart leaves the new run's flag alone.
					if (worker == this) {
						running = false;
					}
				}
			}
		};
		worker.start();
	}

	private boolean active() {
		// Active only while running is set and this thread is still the current worker, so a
		// paused worker that outlives a restart never reports.
		return running && worker == Thread.currentThread();
	}

	public void pause() {
		running = false;
	}

	private void fetch() {
		FTPClient ftp = new FTPClient();
		InputStream in = null;
		OutputStream out = null;
		try {
			URI uri = new URI(remoteUrl);
			ftp.connect(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : FTP.DEFAULT_PORT);
			ftp.login("anonymous", "");
			ftp.enterLocalPassiveMode();
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			// total is -1 when the server returns no entry for the path, and then every percent
			// reported is 0.
			long total = ftp.mlistFile(uri.getPath()) != null ? ftp.mlistFile(uri.getPath()).getSize() : -1;
			File file = new File(localFile);
			file.getParentFile().mkdirs();
			long done = file.length();
			// Resumes at the bytes already on disk: with 40000 of 100000 saved, the server sends
			// from byte 40000, and the first percent reported is at least 40.
			ftp.setRestartOffset(done);
			in = ftp.retrieveFileStream(uri.getPath());
			out = new FileOutputStream(file, true);
			byte[] buffer = new byte[8192];
			int n;
			int reported = -1;
			while (active() && (n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				done += n;
				// Example: done 52000 of total 100000 gives 52. A message goes out only when the
				// whole percent changes from the last one reported.
				int percent = total > 0 ? (int) (done * 100 / total) : 0;
				// A read in flight when the download was paused reports nothing.
				if (active() && percent != reported) {
					reported = percent;
					send(PROGRESS, percent);
				}
			}
			out.close();
			in.close();
			// completePendingCommand checks the end of the transfer with the server; after a
			// pause, neither outcome sends a message.
			if (active() && ftp.completePendingCommand()) {
				send(FINISHED, 100);
			} else if (active()) {
				send(FAILED, -1);
			}
			ftp.logout();
		} catch (Exception e) {
			e.printStackTrace();
			if (active()) {
				send(FAILED, -1);
			}
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				// already closed
			}
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				// already closed
			}
			try {
				ftp.disconnect();
			} catch (Exception e) {
				// already closed
			}
		}
	}

	private void send(int what, int percent) {
		Message message = handler.obtainMessage(what, percent, 0, chapter);
		handler.sendMessage(message);
	}
}
