package cn.obsaren.fosun.service.download;

import cn.obsaren.fosun.service.ChapterAttch;

/**
 * Registered listeners implement this, and DownloadInstance forwards each progress, finish or
 * failure event to them.
 */
public interface IDownload {
    /**
     * 从Moudle下载回到的方法，
     * @param info 当前文件信息
     * @param downlodpecent 当前进度; -1 when the download failed and stopped
     * @param isfinish  是否下载完
     */
        void downloadFtpCallBack(ChapterAttch info,int downlodpecent,boolean isfinish );
}
