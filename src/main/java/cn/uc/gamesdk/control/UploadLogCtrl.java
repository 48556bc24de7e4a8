/*
 * Uploads log files written on the device to the server in the background and deletes them once
 * the server accepts them. uploadLogsAsync starts at most one worker thread at a time, guarded by
 * the uploading flag. For each log type enabled in logUploadFlag (0x01 error, 0x02 stat), the
 * worker scans the internal and SD-card log directories. Per directory, selectLogFiles picks
 * finished files up to about logLimitSize KB, readLogContent keeps well-formed lines and
 * compresses them, and postLogs sends them synchronously. Only files that were read without error
 * are deleted after success.
 */
package cn.uc.gamesdk.control;

import cn.uc.gamesdk.core.GameConfig;
import cn.uc.gamesdk.log.FileLogger;
import cn.uc.gamesdk.log.LogType;
import cn.uc.gamesdk.log.StorageType;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.network.HostConfig;
import cn.uc.gamesdk.network.SdkHttpWorker;
import cn.uc.gamesdk.network.SdkResponse;
import cn.uc.gamesdk.network.request.UploadLogRequest;
import cn.uc.gamesdk.util.CommonUtil;
import cn.uc.gamesdk.util.ZipUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

public class UploadLogCtrl
{
    public static final int LOG_TYPE_ERROR = 1;

    public static final int LOG_TYPE_STAT = 2;

    private static final String LOG_TAG = "UploadLogCtrl";

    /**
     * Batch size limit in KB; selectLogFiles multiplies it by 1024.
     */
    private static int logLimitSize = 10;

    /**
     * Bit set: 0x01 enables error logs and 0x02 enables stat logs. A value of 0 or below stops
     * uploadLogsAsync from starting at all.
     */
    private static int logUploadFlag = 0; // 需要上传的日志

    private static Thread uploadThread = null;

    /**
     * volatile because it is set under the class lock but cleared on the worker thread.
     */
    private static volatile boolean uploading = false;

    public static void setLogLimitSize(int limit)
    {
        logLimitSize = limit;
    }

    public static int getLogLimitSize()
    {
        return logLimitSize;
    }

    public static boolean isErrorLogEnabled()
    {
        return (logUploadFlag & 0x01) != 0;
    }

    public static boolean isStatLogEnabled()
    {
        return (logUploadFlag & 0x02) != 0;
    }

    public static void setLogUploadFlag(int flag)
    {
        logUploadFlag = flag;
    }

    /*
     * 上传日志文件到服务端。扫描已经产生的日志文件（排除当前分钟的日志文件），根据日志的上限大小决定哪一些文件需要上传，然后读取他们的内容将其上传到服务端，如果上传成功，则删除本地的这些日志文件。上传在独立线程中执行
     */
    public static synchronized void uploadLogsAsync()
    {
        // A second call while a worker is running returns at once instead of starting another
        // thread.
        if (uploading || logUploadFlag <= 0)
            return;
        uploading = true;

        uploadThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (this)
                {
                    // Error logs go first, internal storage before SD card, then stat logs in the
                    // same order. The flag bits are read when the thread runs, not when it was
                    // started.
                    if (isErrorLogEnabled())
                    {
                        uploadLogsOf(StorageType.INTERNAL, LogType.ERROR);
                        uploadLogsOf(StorageType.SDCARD, LogType.ERROR);
                    }
                    if (isStatLogEnabled())
                    {
                        uploadLogsOf(StorageType.INTERNAL, LogType.STAT);
                        uploadLogsOf(StorageType.SDCARD, LogType.STAT);
                    }
                    uploading = false;
                }
            }
        });
        uploadThread.start();

    }

    private static void uploadLogsOf(StorageType storage, LogType logType)
    {
        // Maps the enum to the number sent to the server: ERROR gives 1, STAT gives 2, anything
        // else 0.
        int uploadLogType = 0x00;
        switch (logType)
        {
            case ERROR:
                uploadLogType = LOG_TYPE_ERROR;
                break;
            case STAT:
                uploadLogType = LOG_TYPE_STAT;
                break;
            default:
                uploadLogType = 0x00;
        }

        String path = FileLogger.buildLogDir(logType, storage);
        if (path == null)
            return;

        // 判断是否可以上传日志
        File f = new File(path);
        if (f == null)
            return;
        if (!f.canWrite())
            return;

        // 目录不存在则创建
        if (!f.exists())
        {
            f.mkdirs();
        }

        // 遍历文件
        File[] fileArray = f.listFiles();
        // 选定需要上传的文件
        ArrayList<File> needToHandleFiles = selectLogFiles(fileArray, logType);
        String content = readLogContent(needToHandleFiles, logType);
        // Nothing is posted when no lines survive, and the files are then left in place.
        if (null == content || 0 >= content.length())
            return;
        UCLogger.debug(LOG_TAG, "uploadLogs", "upload log " + logType.ordinal() + " content:" + content);
        SdkResponse sdkResponse = postLogs(content, uploadLogType);
        // Files are deleted only after a successful response, so a failed post leaves them for the
        // next run.
        if (sdkResponse.isSuccess())
            deleteFiles(needToHandleFiles);
    }

    private static SdkResponse postLogs(String content, int logType)
    {
        UploadLogRequest uploadLogData = new UploadLogRequest();
        uploadLogData.setContent(content);
        uploadLogData.setLogType(logType);
        // Uses postSync with the host URL from HostConfig rather than postSyncDefault.
        String url = HostConfig.getHostUrl();
        return SdkHttpWorker.postSync(url, ApiPath.SYSTEM_SDKLOG,
                uploadLogData);
    }

    private static String readLogContent(ArrayList<File> fileArray, LogType logType)
    {
        if (fileArray.size() == 0)
        {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < fileArray.size(); i++)
        {
            File logFile = fileArray.get(i);
            String line = "";
            // Marks where this file's text starts, so a read error can cut off just this file's
            // lines.
            int fileStart = sb.length();
            BufferedReader reader = null;
            try
            {
                reader = new BufferedReader(new FileReader(logFile), 1024);
                // A line is kept only if it splits into 6, 7 or 8 backtick-separated fields; for
                // example, a`b`c`d`e`f has 6. Every "cost-" is removed from a kept line, and it is
                // ended with \r\n.
                while ((line = reader.readLine()) != null)
                {
                    // 只保留字段数为6、7或8的日志行，统计日志跳过被过滤的业务
                    if ((line.split("`").length == 8
                            || line.split("`").length == 6 || line.split("`").length == 7)
                            && !(logType == LogType.STAT && isFilteredLog(line)))
                        sb.append(line.replace("cost-", "") + "\r\n");
                }
            }
            catch (Exception e1)
            {
                System.err.println("read log file exception:" + e1.getMessage());
                e1.printStackTrace();
                // 读取不完整的文件不上传，也不随本次上传删除，留待下次
                sb.setLength(fileStart);
                // Removing the file from the list the caller later deletes keeps it on disk. i--
                // makes the loop visit the element that shifts into slot i.
                fileArray.remove(i--);
            }
            finally
            {
                CommonUtil.closeQuietly(reader);
            }

        }
        // Compresses the joined text of all files. An empty list returns "" uncompressed, which
        // the caller treats as nothing to send.
        return ZipUtil.compress(sb.toString());
    }

    /**
     * 判断是否是过滤的日志
     */
    private static boolean isFilteredLog(String line)
    {

        // Field 1 is checked after its first 5 characters. A field of exactly 5 characters leaves
        // an empty remainder that never matches. For example, "xxxxxpay_1" gives "pay_1", which is
        // filtered if any entry of GameConfig.statFilterList is a prefix of it.
        String[] contentArray = line.split("`");
        if (contentArray.length > 2)
        {
            String bizField = contentArray[1];
            if (bizField.length() >= 5)
            {
                String biz = bizField.substring(5, bizField.length());
                for (String filter : GameConfig.statFilterList)
                {
                    if (biz.length() > 0 && biz.startsWith(filter))
                        return true;
                }
            }
        }

        return false;
    }

    private static void deleteFiles(ArrayList<File> fileArray)
    {
        if (fileArray.size() == 0)
        {
            return;
        }

        for (int i = 0; i < fileArray.size(); i++)
        {
            File logFile = fileArray.get(i);
            UCLogger.debug(LOG_TAG, "deleteUploadedLogFile", "delete log file:" + logFile.getName());
            logFile.delete();
        }
    }

    /*
     * 选定需要上传的文件 */
    private static ArrayList<File> selectLogFiles(File[] fileArray, LogType logType)
    {
        long logFileSize = 0;
        // For example, the default of 10 gives 10240 bytes.
        long logFileLimitByteSize = logLimitSize * 1024;
        ArrayList<File> needToHandleLogFiles = new ArrayList<File>();
        // Name of the file being written for the current minute; files are compared with it by
        // name only.
        String currentMituteLogFileName = FileLogger.buildLogFileName(logType);
        for (int i = 0; i < fileArray.length; i++)
        {
            File logFile = fileArray[i];
            // 跳过正在写入的当前分钟日志文件
            if (logFile.isFile() && !currentMituteLogFileName.equals(logFile.getName()))
            {
                needToHandleLogFiles.add(logFile);
                logFileSize += logFile.length();
            }
            // The check runs after a file is added, so the last chosen file can push the batch
            // past the limit. Files are taken in listFiles order.
            if (logFileSize >= logFileLimitByteSize)
                break;
        }

        return needToHandleLogFiles;
    }

}
