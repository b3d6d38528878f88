/*
 * Wraps an Apache Commons Net FTPClient to connect, download, upload, delete and resume downloads
 * between a server directory and a local directory. Settings come from a constructor, setInfo or
 * the setters, and connect() must succeed before the transfer and delete methods, which check
 * isConnected and return false when it is closed. Most of them first change the server's working
 * directory, so that directory stays current for later calls on the same connection. Errors are
 * mostly printed and turned into false, but connect and retrieveFile throw, and retrieveFile
 * closes the connection when it ends, so later calls need a new connect.
 */
package cn.obsaren.fosun.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.SocketException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class MyFtpClient {
    /**
     * The single client that every method uses; replacing it through setFTP_ redirects all later
     * calls.
     */
    protected FTPClient FTP_;
    // 服务器名
    protected String host;
    // 端口
    protected int port = 21;
    // 用户名
    protected String userID;

    protected String password;
    // 是否为被动模式
    private boolean passiveMode = false;

    /**
     * Leaves host, user and password null, so setInfo or the setters must be called before
     * connect().
     */
    public MyFtpClient() {
        FTP_ = new FTPClient();
    }

    public MyFtpClient(String host, int port, String userID, String password) {
        this.host = host;
        this.port = port;
        this.userID = userID;
        this.password = password;
        this.FTP_ = new FTPClient();
    }

    public MyFtpClient(String host, int port, String userID, String password,
    		boolean passiveMode) {
    	this.host = host;
    	this.port = port;
    	this.userID = userID;
    	this.password = password;
    	this.passiveMode = passiveMode;
    	this.FTP_ = new FTPClient();
    }

    public MyFtpClient(String host, String userID, String password) {
        this.host = host;
        this.userID = userID;
        this.password = password;
        this.FTP_ = new FTPClient();
    }
    
    /**
     * Replaces all four settings but keeps passiveMode and the current client; the new values take
     * effect at the next connect().
     */
    public void setInfo(String host, int port, String userID, String password) {
        this.host = host;
        this.port = port;
        this.userID = userID;
        this.password = password;
    }

    /**
     * setDefaultPort must run before connect(host), which uses the client's default port. The data
     * timeout is 120000 ms, two minutes. A greeting that is not a 2xx reply disconnects and
     * returns false, while a socket that is not connected or a rejected login throws.
     */
    @SuppressWarnings("deprecation")
	public boolean connect() throws Exception {
            FTP_.setDefaultPort(this.port);
            FTP_.setDataTimeout(120000);
            FTP_.connect(host);
            if (!FTP_.isConnected())
            	throw new Exception("NOT CONNECT FTP");
            if (!FTPReply.isPositiveCompletion(FTP_.getReplyCode())) {
                FTP_.disconnect();
                System.out.println("Connection refused.");
                return false;
            } else {
                if (!FTP_.login(userID, password))
                	throw new Exception("NOT LOGIN");
                return true;
            }
    }

    /**
     * Uses the given host and credentials instead of the stored fields, and whatever default port
     * the client already has. The returned value depends only on whether the greeting is a 2xx
     * reply.
     */
    public boolean connect(String host, String userID, String password)
            throws IOException, SocketException {
        try {
            FTP_.connect(host);
            if (!FTPReply.isPositiveCompletion(FTP_.getReplyCode())) {
                FTP_.disconnect();
                System.out.println("Connection refused.");
                return false;
            } else {
                FTP_.login(userID, password);
                return true;
            }
        } catch (SocketException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        }
    }

    /**
     * QUIT is sent while the control connection is still open; only then is the socket closed.
     */
    public void disconnect() throws IOException {
        FTP_.logout();
        FTP_.disconnect();
    }
    
    // 获取远程文件
	public boolean retrieveFile(String remoteFileDir, String localDir,
            String remoteFileName) throws Exception {
        // Downloads the listed entry whose name equals remoteFileName into localDir, creating
        // localDir if needed. It returns false when not connected or when the server refuses the
        // transfer, rethrows any exception, and returns true once the listing is walked, also when
        // no name matched. The finally block disconnects on every path, including the
        // not-connected return.
        boolean retrieveFlag = false;
        try {
            if (!FTP_.isConnected()) {
                System.out.println("connetion is closed.....");
                return retrieveFlag;
            } else {
                FTP_.enterLocalPassiveMode();
                if(passiveMode)
                	FTP_.enterLocalPassiveMode();
                // Binary type keeps the bytes unchanged; ASCII type could rewrite line endings.
                FTP_.setFileType(FTPClient.BINARY_FILE_TYPE);
                FTP_.setBufferSize(1024);
                FTP_.setFileTransferMode(FTPClient.STREAM_TRANSFER_MODE);
                FTP_.setControlEncoding("UTF-8");
                
                FTP_.changeWorkingDirectory(remoteFileDir);
                FTPFile[] fs = FTP_.listFiles();
                for (FTPFile ff : fs) {
                    if (ff.getName().equals(remoteFileName)) {
                        // Checked before any local file is created, so a listed name such as ../x
                        // cannot write outside localDir.
                        if (!isInsideDir(localDir, ff.getName()))
                            throw new IOException("Invalid file name: " + ff.getName());
                        // The folder exists on no fresh install.
                        new File(localDir).mkdirs();
                        File localFile = new File(localDir + "/"
                                + ff.getName());
                        OutputStream is = new FileOutputStream(localFile);
                        boolean retrieved = false;
                        try {
                            retrieved = FTP_.retrieveFile(ff.getName(), is);
                        } finally {
                            is.close();
                            // Callers look for the file, so a refused or broken download leaves none.
                            if (!retrieved)
                                localFile.delete();
                        }
                        if (!retrieved)
                            return retrieveFlag;
                    }
                }
            }
            retrieveFlag = true;
            return retrieveFlag;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                FTP_.disconnect();
            } catch (IOException e) {
                System.out.println("3");
            }
        }
    }
    
    // 获取远程所有文件
    public boolean retrieveAllFile(String remoteFileDir, String localDir) {
        // Downloads every regular file in remoteFileDir into localDir, which is not created here
        // and must already exist. Names that resolve outside localDir are skipped. The flag is
        // true once the listing is walked without an exception, whatever each transfer returned,
        // and unlike retrieveFile the connection stays open.
        boolean retrieveFlag = false;
        try {
            if (!FTP_.isConnected()) {
                System.out.println("connetion is closed.....");
            } else {
                FTP_.changeWorkingDirectory(remoteFileDir);
                FTPFile[] fs = FTP_.listFiles();
                if (fs != null) {
                    for (int i = 0; i < fs.length; i++) {
                        if (fs[i].isFile()) {
                            if (!isInsideDir(localDir, fs[i].getName())) {
                                continue;
                            }
                            FileOutputStream out = new FileOutputStream(
                                    localDir + "/" + fs[i].getName());
                            try {
                                FTP_.retrieveFile(fs[i].getName(), out);
                                out.flush();
                            } finally {
                                out.close();
                            }
                        }
                    }
                }
                retrieveFlag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retrieveFlag;
    }
    
    private static boolean isInsideDir(String localDir, String name) throws IOException {
        // Both paths are made canonical, so .. segments and symbolic links are resolved before the
        // comparison. Example: localDir /data/in with name ../etc/x gives /data/etc/x, which does
        // not start with /data/in/, so the result is false; name a.txt gives /data/in/a.txt and
        // true.
        String basePath = new File(localDir + "/").getCanonicalPath();
        // The trailing separator keeps a sibling such as /data/input from counting as inside
        // /data/in.
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        String filePath = new File(localDir + "/" + name).getCanonicalPath();
        // The length test rejects a path equal to the base itself, which can happen when localDir
        // is the root directory.
        return filePath.startsWith(basePath) && filePath.length() > basePath.length();
    }

    public boolean storeFile(String remoteFileDir, String localDir,
            String localFileName) {
        // Uploads localDir/localFileName under the same name into remoteFileDir, closing the local
        // stream even if the upload throws. The flag is false when not connected or on any
        // exception, such as a missing local file, and otherwise true; the boolean from storeFile
        // does not affect it.
        boolean storeFlag = false;
        try {
            if (!FTP_.isConnected()) {
                System.out.println("connetion is closed.....");
            } else {
                FTP_.changeWorkingDirectory(remoteFileDir);
                FileInputStream in = new FileInputStream(localDir + "/"
                        + localFileName);
                try {
                    FTP_.storeFile(localFileName, in);
                } finally {
                    in.close();
                }
                storeFlag = true;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return storeFlag;
    }
    
    // 存所有文件
    public boolean storeAllFile(String remoteFileDir, String localDir) {
        boolean storeFlag = false;
        File ofile = new File(localDir);
        // list() returns null when localDir is not a readable directory; the loop then throws a
        // NullPointerException, which the catch below turns into false.
        String[] sFileName = ofile.list();

        try {
            if (!FTP_.isConnected()) {
                System.out.println("connetion is closed.....");
            } else {
                FTP_.changeWorkingDirectory(remoteFileDir);
                for (int i = 0; i < sFileName.length; i++) {
                    FileInputStream in = new FileInputStream(localDir + "/"
                            + sFileName[i]);
                    try {
                        FTP_.storeFile(sFileName[i], in);
                    } finally {
                        in.close();
                    }
                }
                return true;

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return storeFlag;
    }
    
    /**
     * pathname is resolved against the current working directory. The flag is true when connected
     * and no IOException occurred, whatever the server replied.
     */
    public boolean deleteFile(String pathname) {
        boolean deleteFlag = false;
        try {
            if (!FTP_.isConnected()) {
                System.out.println("connetion is closed.....");
            } else {
                FTP_.deleteFile(pathname);
                deleteFlag = true;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return deleteFlag;

    }

    /**
     * If the directory change fails, changeWorkingDirectory returns false rather than throwing, so
     * pathname is resolved against the previous directory.
     */
    public boolean deleteDirFile(String remoteFileDir, String pathname) {
        boolean deleteFlag = false;
        try {
            if (!FTP_.isConnected()) {
                System.out.println("connetion is closed.....");
            } else {
                FTP_.changeWorkingDirectory(remoteFileDir);
                FTP_.deleteFile(pathname);
                deleteFlag = true;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return deleteFlag;

    }

    /**
     * Deletes only regular files in remoteFileDir; subdirectories and their contents stay.
     */
    public boolean deleteAllFile(String remoteFileDir) {
        boolean deleteFlag = false;
        try {
            if (!FTP_.isConnected()) {
                System.out.println("connetion is closed.....");
            } else {
                FTP_.changeWorkingDirectory(remoteFileDir);
                FTPFile[] fs = FTP_.listFiles();
                if (fs != null) {
                    for (int i = 0; i < fs.length; i++) {
                        if (fs[i].isFile()) {
                            FTP_.deleteFile(fs[i].getName());
                        }
                    }

                }
                deleteFlag = true;
            }

        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return deleteFlag;

    }

    /**
     * Returns the server's answer to the directory change and false on IOException; there is no
     * isConnected check here.
     */
    public boolean changeWorkDir(String dir) {
        boolean workDirFlag = false;
        try {
            workDirFlag = FTP_.changeWorkingDirectory(dir);
        } catch (IOException ex) {
        }
        return workDirFlag;

    }
    
    /**
     * 从断点处起传 注意：如果把文件从网上传到本地的方式是用DataInputStream循环读，处理断点问题比较麻烦
     */
    public boolean fileTransferResume(String remoteFileDir, String localDir,
            String remoteFileName) {
        // Resumes a download by appending to localDir/remoteFileName from its current length, and
        // RandomAccessFile in rw mode creates the file empty if it is absent. Example: a 4096-byte
        // local file is sought to 4096 and the restart offset 4096 asks the server to send from
        // that byte, so only the remainder is appended.
        boolean transferFlag = false;
        if (!FTP_.isConnected()) {
            System.out.println("connetion is closed.....");
        } else {

            File file = new File(localDir + "/" + remoteFileName);// 本地等待传送的文件目录
            // A 20 KB buffer; each pass writes only the number of bytes that read returned.
            byte[] buf = new byte[20 * 1024];
            int length = 0;
            InputStream datStream = null;
            RandomAccessFile rafile = null;
            try {
                rafile = new RandomAccessFile(file, "rw");

                // 强行把文件指针移向文件尾
                long lLen = rafile.length();
                // 在java中大家都知道是通过in.skip(offset)来跳过已经传输完的文件部分，但ftp不能这样说
                // 必须用rest的方法来实现,这个方法是org.apache.commons.net.ftp.FtpClient中的方法
                rafile.seek(lLen);
                // Must be set before retrieveFileStream so the server is told the offset ahead of
                // the RETR command.
                FTP_.setRestartOffset(lLen);
                // retrieveFileStream returns null when the server refuses the transfer; the read
                // below then throws and the catch returns false.
                datStream = FTP_.retrieveFileStream(remoteFileName);

                do {
                    length = datStream.read(buf);
                    if (length != -1) {
                        rafile.write(buf, 0, length);
                    }
                } while (length != -1);

                rafile.close();
                datStream.close();
                // Cleared so the finally block does not close the stream a second time.
                datStream = null;
                // Called after the data stream is closed to read the server's final transfer
                // reply; its answer becomes the return value.
                transferFlag = FTP_.completePendingCommand();
            } catch (Exception e) {
                e.printStackTrace();
                transferFlag = false;
            } finally {
                try {
                    if (datStream != null)
                        datStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (rafile != null)
                        rafile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return transferFlag;

    }

    /**
     * Lists the current working directory without a connection check; an IOException reaches the
     * caller.
     */
    public FTPFile[] listFiles() throws IOException {
        return FTP_.listFiles();
    }

    
    public FTPClient getFTP_() {
        return FTP_;
    }

    
    public void setFTP_(FTPClient connect) {
        FTP_ = connect;
    }

    
    public String getHost() {
        return host;
    }

    
    public void setHost(String host) {
        this.host = host;
    }

    
    public String getPassword() {
        return password;
    }

    
    public void setPassword(String password) {
        this.password = password;
    }

    
    public int getPort() {
        return port;
    }

    
    public void setPort(int port) {
        this.port = port;
    }

    
    public String getUserID() {
        return userID;
    }

    
    public void setUserID(String userID) {
        this.userID = userID;
    }
}
