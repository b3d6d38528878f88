/*
 * Starts and tracks file downloads for chapters and courses and reports their progress to
 * registered listeners. A lazily created single instance holds a static list of registered objects
 * and a map of Downloader objects keyed by remote URL. downloadFtp turns backslashes in the URL
 * into slashes, picks a local folder through getMoudlePath, then creates or reuses a Downloader
 * only when the calling Context is registered. Downloader posts progress, finish and failure
 * messages to updateBarHandler, which records them through DataService. The handler then fans each
 * event out through downloadFtpCallBack to every registered IDownload.
 */
package cn.obsaren.fosun.service.download;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import cn.obsaren.fosun.service.ChapterAttch;
import cn.obsaren.fosun.service.DataService;
import cn.obsaren.fosun.service.Downloader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DownloadInstance implements IDownload {

    public static final String TRAIN_MOUDEL="1";
    static String fileSdPath =Environment.getExternalStorageDirectory().getPath()+"/CustomerService/";
     /**
      * Stays null until the first getInstance call.
      */
     private static DownloadInstance ourInstance;

    /**
     * Creates the instance on the first call; every later call returns that same object and its
     * Downloader map.
     */
    public static DownloadInstance getInstance() {
        if (ourInstance == null) {
            ourInstance = new DownloadInstance();
        }
        return ourInstance;
    }

    /**
     * Static, so registrations outlive any one instance. Contexts are matched against it by
     * identity in downloadFtp and pauseDownload, and IDownload members receive callbacks.
     */
    private static List<Object> list = new ArrayList<Object>();

    public static void registerListener(Object obj) {
        // Duplicates are skipped, so an object appears at most once and a download starts once per
        // call.
        if (!(list.contains(obj))) {
            list.add(obj);
        }
    }

    public static void unRegisterListener(Object obj) {
        if (list.contains(obj)) {
            list.remove(obj);
        }
    }

    /**************************** 向外提供接口 ************************************/
    // 文件下载列表
    // 列表需要在activity用完后清空
    private HashMap<String, Downloader> downloaders = new HashMap<String, Downloader>();
    /**
     * new Handler() binds to the looper of the thread that first calls getInstance(), so that call
     * has to happen on the main thread. what Downloader.FINISHED means the download finished,
     * Downloader.FAILED that it stopped on an error (percent -1, nothing saved); any other what is
     * a progress report. arg1 carries the percent.
     */
    Handler updateBarHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 下载任务反馈的信息
            ChapterAttch downloadInfo = (ChapterAttch) msg.obj;
            // A finished download is marked complete in DataService before listeners are told,
            // with isfinish true.
            if(msg.what==Downloader.FINISHED)
            {
                //下载完成
                DataService.getInstance().updateCourseFinish(downloadInfo.chapterID,downloadInfo.courseID);
                downloadFtpCallBack(downloadInfo, msg.arg1, true);
            }
            else if(msg.what==Downloader.FAILED)
            {
                downloadFtpCallBack(downloadInfo, msg.arg1, false);
            }
            else
            {
                // Progress reports store the percent from arg1, then reach listeners with isfinish
                // false.
                DataService.getInstance().saveCourseProgress(
                        downloadInfo.chapterID, downloadInfo.courseID,
                        msg.arg1);
                downloadFtpCallBack(downloadInfo, msg.arg1, false);
            }
        }
    };

    /**
     * 用户选择从ftp下载
     */
    public void downloadFtp(Context ac, String chapterID, String courseID,
                            String remoteurl, String module) {
        // 请求队列
        remoteurl = remoteurl.replaceAll("\\\\", "/");
        // For a URL such as "docs\\ch1\\intro.mp4", the replacement gives "docs/ch1/intro.mp4" and
        // the local file name becomes "intro.mp4".
        String filename = StringUtils.substringAfterLast(remoteurl, "/");
        String path = getMoudlePath(module);
        // 查询当前调用的activity是否监听，如果有就下载文件
        for (Object itemobj : list) {
            // Only a registered Context can start a download. An unregistered caller gets no
            // download and no error.
            if (ac == itemobj) {
                Downloader down = downloaders.get(remoteurl);
                // A second call for the same remote URL reuses the stored Downloader, so the
                // chapter, course and local path from the first call stay in effect.
                if (down == null) {
                    down = new Downloader(chapterID, courseID, remoteurl,path+filename, 1,
                            ac, updateBarHandler);
                    downloaders.put(remoteurl, down);
                }
                down.download();
            }
        }
    }
    public void pauseDownload(Context ac, String fileName) {
        for (Object obj : list) {
            if (ac == obj) {
                // The key is the remote URL with backslashes made slashes, as downloadFtp keeps it,
                // not the local file name. An unknown key just returns without doing anything.
                Downloader down = downloaders.get(fileName.replaceAll("\\\\", "/"));
                if (down == null)
                    return;
                down.pause();
            }

        }
    }
    /**
     * Module "1" gives fileSdPath + "train/", and any other value, including null, gives
     * fileSdPath itself. mkdir creates only the last folder, so the "train/" folder is made only
     * when its parent already exists.
     */
    public  static String getMoudlePath(String module) {

        String  path="";
        if(TRAIN_MOUDEL.equals(module))
        {
            if(!new File(fileSdPath+"train/").exists())
            {
                new File(fileSdPath+"train/").mkdir();
            }
            path=fileSdPath+"train/";
        }
        else
        {
            path=fileSdPath;
        }
        return  path;
    }

    @Override
    public void downloadFtpCallBack(ChapterAttch attch, int percent,boolean isfinish) {
        // Registered objects that are not IDownload are skipped, so an Activity registered only to
        // start downloads gets no progress callbacks.
        for (Object obj : list) {
            if (obj instanceof IDownload) {
                ((IDownload) obj).downloadFtpCallBack(attch, percent,isfinish);
            }
        }
    }
    /**
     * 退出时清空对象
     */
    public void freeDownloaders()
    {
        // Once the map is replaced, a later downloadFtp for the same URL builds a new Downloader
        // instead of reusing the old one.
        downloaders=null;
        downloaders=new HashMap<String, Downloader>();
    }

}
