/*
 * Appends timestamped log lines to per-type files and keeps the start times used for timed
 * statistics. Each write first runs a one-time purge of expired files and a one-time load of the
 * statistics filter list into GameConfig. It then picks a storage root, builds a directory from
 * the log type and game id, and builds a file name from the current time. Timing state lives in
 * GameConfig.timingMap, where a positive value is a running start time and 0 marks a finished
 * timing.
 */
package cn.uc.gamesdk.log;

import android.content.Context;
import android.os.Environment;

import cn.uc.gamesdk.core.AppContext;
import cn.uc.gamesdk.core.GameConfig;
import cn.uc.gamesdk.util.CommonUtil;
import cn.uc.gamesdk.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 文件日志记录器
 * @see {@link cn.uc.gamesdk.log.LogType}
 * @see {@link cn.uc.gamesdk.log.LogConfig}
 */
public class FileLogger {
	
	/**
	 * Read once through AppContext by openFilterConfig; each line of the file becomes one entry of
	 * GameConfig.statFilterList.
	 */
	private static final String filterConfigPath = "ucgamesdk/config/statcost_filter.ini";
	
	/**
	 * Each format takes the storage root, then the game id, which is 0 when no game params are
	 * set.
	 */
	private static final String errlogPathFormat = "%s/ucgamesdk/%d/logs/errlog";
	private static final String warnLogPathFormat = "%s/ucgamesdk/%d/logs/warnlog";
	private static final String debugLogPathFormat = "%s/ucgamesdk/%d/logs/debuglog";
	private static final String updateLogPathFormat = "%s/ucgamesdk/%d/logs/updatelog";
	private static final String statLogPathFormat = "%s/ucgamesdk/%d/logs/statlog";
	
	/**
	 * Used only for internal storage; these paths have no game id, so internal logs for ERROR,
	 * UPDATE and STAT share one folder per type.
	 */
	private static final String errlogLegacyFormat = "%s/errlog";
	private static final String updateLogLegacyFormat = "%s/updatelog";
	private static final String statLogLegacyFormat = "%s/statlog";
	
	/**
	 * Set after the first write, so expired files are purged at most once per process, not on
	 * every write.
	 */
	private static boolean cleanupDone = false;
	private static boolean filterLoaded = false;
	/**
	 * One entry per log type: how many days a file is kept, and whether the internal-storage
	 * folder is also purged.
	 */
	private static ArrayList<LogConfig> logConfigs = new ArrayList<LogConfig>();
	
	static{
		logConfigs.add( new LogConfig(LogType.DEBUG,7,false) );
		logConfigs.add( new LogConfig(LogType.WARN,15,false) );
		logConfigs.add( new LogConfig(LogType.ERROR,30,true) );
		logConfigs.add( new LogConfig(LogType.UPDATE,30,true) );
		logConfigs.add( new LogConfig(LogType.STAT,30,true) );
	}

	/**
	 * 写入日志到文件系统，出错时不抛出异常，仅忽略处理，不影响主流程
	 * @param msg 日志内容
	 * @param logType 日志类型
	 */
	public static void write(String msg, LogType logType) {
		// Both calls return at once after their first run, so their cost falls only on the first
		// write.
		cleanupOldLogs();
		loadFilterList();

		String path = resolveLogDir(logType);
		// Null means no writable root for this type, for example DEBUG or WARN when external
		// storage can't be written; the line is dropped silently.
		if(path == null) {
			return;
		}

		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		String fileName = buildLogFileName(logType);
		StringBuffer sb = new StringBuffer();
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(path + "/" + fileName, "rw");
			sb.append(StringUtils.formatDate("yyyy-MM-dd kk:mm:ss.SSS") + "`");
			sb.append(msg+"\r\n");
			// Moves to the end so each write appends; "rw" alone would overwrite the file from the
			// start.
			raf.seek(raf.length());
			raf.write(sb.toString().getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 获取存储介质的根路径，如果不可写则返回null
	 * @param ctx 应用上下文，用来获取内部存储路径
	 * @param storage 要获取的存储介质类型
	 * @return 存储介质的根路径，如果不可写则返回null
	 */
	private static String resolveStorageRoot(Context ctx, StorageType storage) {
		String storageRoot = null;

		switch (storage) {
			case INTERNAL:
				if (ctx != null) {
					storageRoot = ctx.getFilesDir().getPath();
				}
				break;
			case SDCARD:
				File sdcard = Environment.getExternalStorageDirectory();
				if (sdcard != null && sdcard.canWrite()) {
					storageRoot = sdcard.getAbsolutePath();
				}
				break;
		}

		return storageRoot;
	}

	/**
	 * DEBUG and WARN never fall back to internal storage, so they are lost when external storage
	 * is unwritable.
	 */
	private static String resolveLogDir(LogType logType) {
		// 优先使用外部存储，如果不可写则使用内部存储
		StorageType storage = StorageType.SDCARD;
		if((logType == LogType.ERROR || logType == LogType.UPDATE || logType == LogType.STAT)
				&& ! CommonUtil.isExternalStorageWritable()){
			storage = StorageType.INTERNAL;
		}

		return buildLogDir(logType, storage);
	}

	public static String buildLogDir(LogType logType, StorageType storage) {
		// For INTERNAL with a null GameConfig.context, this gives null and so does the whole
		// method.
		String dir = resolveStorageRoot(GameConfig.context, storage);

		int gameId = 0;
		if(GameConfig.gameParams != null){
			gameId = GameConfig.gameParams.getGameId();
		}

		if(dir != null){
			switch (logType) {
				case DEBUG:
					dir = String.format(debugLogPathFormat, dir, gameId);
					break;
				case WARN:
					dir = String.format(warnLogPathFormat, dir, gameId);
					break;
				case ERROR:
					// With SDCARD the path is per game; otherwise the legacy format drops the game
					// id.
					if(storage == StorageType.SDCARD){
						dir = String.format(errlogPathFormat, dir, gameId);
					} else {
						dir = String.format(errlogLegacyFormat, dir);
					}
					break;
				case UPDATE:
					if(storage == StorageType.SDCARD){
						dir = String.format(updateLogPathFormat, dir, gameId);
					} else {
						dir = String.format(updateLogLegacyFormat, dir);
					}
					break;
				case STAT:
					if(storage == StorageType.SDCARD){
						dir = String.format(statLogPathFormat, dir, gameId);
					} else {
						dir = String.format(statLogLegacyFormat, dir);
					}
					break;
				default:
					dir = null;
			}
		}

		return dir;
	}

	public static String buildLogFileName(LogType logType) {
		// kk is the 1-24 hour, so ERROR files change every minute, STAT files every day and the
		// others every hour.
		String levelDateString = StringUtils.formatDate("yyyyMMddkk");
		if(logType == LogType.ERROR) {
			levelDateString = StringUtils.formatDate("yyyyMMddkkmm");
		}
		switch (logType) {
			case DEBUG:  return "debug_"+levelDateString+".log";
			case WARN:   return "warn_"+levelDateString+".log";
			case ERROR:  return "error_"+levelDateString+".log";
			case UPDATE: return "update_"+levelDateString+".log";
			case STAT:   return "stat_"+StringUtils.formatDate("yyyyMMdd")+".log";
			default:     return "unknown_"+levelDateString+".log";
		}
	}
	
	/**
	 * 清理超过7天调试日志，超过15天的警告日志，每次启动只执行一次
	 */
	private static void cleanupOldLogs() {
		if(cleanupDone){
			return;
		}

		// Cleanup always checks the external path, even for types whose writes went to internal
		// storage.
		for(LogConfig config : logConfigs) {

			String logPath = buildLogDir(config.getLogType(), StorageType.SDCARD);
			if(logPath != null) {
				FileLogger.deleteExpiredLogs(logPath, config.getExpiryDays());
			}

			// 错误、更新和统计日志也会写入内部存储，所以也需要对内部存储进行清理
			if(config.isAlsoInternal() ) {
				logPath = buildLogDir(config.getLogType(), StorageType.INTERNAL);
				if(logPath != null) {
					FileLogger.deleteExpiredLogs(logPath, config.getExpiryDays());
				}

			}
		}
		
        // Set only after every folder is scanned; a failure inside the loop lets the next write
        // try again.
        cleanupDone = true;
	}
	
	/**
	 * 从配置文件中读取统计日志过滤列表
	 */
	private static synchronized void loadFilterList()
	   {
		   if(filterLoaded)
			   return;
		   String line = "";
		   BufferedReader reader = null;
		   try{
			   reader = new BufferedReader(new InputStreamReader(openFilterConfig()), 1024);
			   while ((line = reader.readLine()) != null)
			   {
				   GameConfig.statFilterList.add(line);
			   }
		   }
		   catch(Exception ex)
		   {
			   System.err.print("读取关键环节统计忽略列表错误,exception:"+ex.getMessage());
			   ex.printStackTrace();
		   }
		   finally
		   {
			   CommonUtil.closeQuietly(reader);
		   }
		   // Set even when reading failed, so a missing or broken filter file is never read again.
		   filterLoaded = true;
	   }
	/**
	 * 打开过滤配置文件
	 * @return 过滤配置文件输入流
	 */
	public static InputStream openFilterConfig(){
		 try {
			return  AppContext.openInputStream(filterConfigPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 删除特定目录下过期的日志文件
	 * @param folderPath    日志文件所在目录
	 * @param expiryDays 说明超过days天数的认为是过期日志
	 */
	private static void deleteExpiredLogs(String folderPath, int expiryDays) {
		Calendar calThreshold = Calendar.getInstance();
		// For a 7-day expiry the threshold is now minus 7 days; any file dated before that moment
		// is deleted.
		calThreshold.add(Calendar.DAY_OF_MONTH, -expiryDays);

		Calendar calLog = Calendar.getInstance();
		File file = new File(folderPath);
		if (file.exists() && file.isDirectory() && file.canWrite()) {
			// File names must look like prefix_yyyyMMdd...; the eight characters after the first
			// underscore are read as the date.
			for (File logfile : file.listFiles()) {
				if (logfile != null) {
					String filename = logfile.getName();
					// For "warn_" the underscore is at 4, so the date spans indices 5 to 13. A
					// name with no underscore gives startIdx 0 and skips parsing.
					int startIdx = filename.indexOf("_") + 1;
					String strDate = null;
					int endIdx = startIdx + 8;
					
					// The same Calendar serves every file, so it is reset here; without the reset,
					// a name that can't be parsed would take the previous file's date.
					calLog.set(1970, 1, 1);
					if (startIdx > 0 && endIdx <= filename.length()) {
						strDate = filename.substring(startIdx, endIdx);

						String syyyy = strDate.substring(0, 4);
						String sMM = strDate.substring(4, 6);
						String sdd = strDate.substring(6, 8);
						try  {
							int year = Integer.parseInt(syyyy);
							int month = Integer.parseInt(sMM);
							// Calendar months start at 0, so "03" becomes 2; "00" stays 0.
							if(month > 0) {
								month = month-1;
							}
							int day = Integer.parseInt(sdd);

							calLog.set(year,month,day);
						} catch(Exception e) {
							//parse int error, just ignore and then delete this file
						}
					}

					// Unparsed names keep the 1970 fallback, which always falls before the
					// threshold, so such files are deleted.
					if (calLog.before(calThreshold)) {
						logfile.delete();
					}
				}
			}
		}
	}
	

	  /**
	   * Called for the "enter" step; a later step on the same key writes a STAT line only while
	   * this value is still positive.
	   */
	  public static synchronized void beginTiming(String biz, long startTime)
	  {
	    GameConfig.timingMap.put(biz, startTime);
	  }

	  public static boolean isTiming(String biz) {
	    if ((GameConfig.timingMap.containsKey(biz)) && 
	      (GameConfig.timingMap.get(biz) > 0L)) {
	      return true;
	    }
	    return false;
	  }

	  /**
	   * Returns 0 for unknown keys, the same value endTiming stores, so callers can't tell "never
	   * started" from "ended".
	   */
	  public static long getTimingStart(String biz)
	  {
	    if (GameConfig.timingMap.containsKey(biz)) {
	      return GameConfig.timingMap.get(biz);
	    }
	    return 0L;
	  }

	  /**
	   * Stores 0 instead of removing the key, so flushTimings can go on iterating timingMap while
	   * it calls this.
	   */
	  public static synchronized void endTiming(String biz)
	  {
	    GameConfig.timingMap.put(biz, 0L);
	  }
}
