/*
 * Downloads a zip over anonymous FTP into the CustomerService folder on external storage, unpacks
 * it into that folder's html subfolder, and then posts a message carrying the caller's what code
 * to the given Handler. The message is sent after success and failure alike, so the receiver has
 * to check the files itself.
 */
package cn.obsaren.fosun.utils;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;

import com.melsanor.lib.util.DataConversion;

import java.io.File;

import org.apache.commons.lang.StringUtils;

@SuppressLint("NewApi")
public class DownloadZipThread extends Thread
{
    private int what;
    private String url;
    private Handler mHandler;

    public DownloadZipThread(String url, int what, Handler handler)
    {
	this.url = url;
	this.what = what;
	this.mHandler = handler;
    }

    @Override
    public void run()
    {
	String fileSdPath = Environment.getExternalStorageDirectory().getPath() + "/CustomerService/";
	String fileName = StringUtils.substringAfterLast(url, "\\");
	String targetPath = "file:////" + fileSdPath + "html/" + StringUtils.substringBefore(fileName, ".")
		+ ".html";

	if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
	{
	    // Allows disk and network access on this thread under StrictMode.
	    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	    StrictMode.setThreadPolicy(policy);

	}
	// 地址形如 ftp://主机:端口\目录\文件名
	String host = StringUtils.substringBetween(url, "ftp://", ":");
	String stbstr = StringUtils.substringAfterLast(url, ":");
	stbstr = stbstr.replaceAll("\\\\", "/");
	int port = DataConversion.parseInt(StringUtils.substringBefore(stbstr, "/"), 80);

	String module = StringUtils.substring(stbstr, (port + "").length(), StringUtils.lastIndexOf(stbstr, "/"));
	MyFtpClient ftpclient = new MyFtpClient(host, port, "anonymous", "guest@example.com", true);
	try
	{
	    boolean isConect = ftpclient.connect();
	    if (isConect)
	    {
		ftpclient.retrieveFile(module, fileSdPath, fileName);
	    }

	    // Unzips whenever the file exists, even if it was left by an earlier run and this
	    // connection failed.
	    if (new File(fileSdPath + fileName).exists())
	    {
		ZipUtils.upZipFile(fileSdPath + fileName, fileSdPath + "html");
	    }
	}
	catch (Exception e)
	{
	    Log.e("unzip", String.valueOf(e.getLocalizedMessage()), e);
	}

	Message msg = Message.obtain();
	msg.what = what;
	mHandler.sendMessage(msg);
    }
}
