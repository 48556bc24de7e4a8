package cn.uc.gamesdk.log;

import android.util.Log;

import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.core.GameConfig;
import cn.uc.gamesdk.control.UploadLogCtrl;
import cn.uc.gamesdk.util.StringUtils;
import cn.uc.gamesdk.http.NetworkUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.Map;

/**
 * SDK日志记录类
 */
public final class UCLogger {

	private static final String TAG = "UCGameSdk";

	private static UCLogLevel currentLevel = UCLogLevel.DEBUG;

	public UCLogger(){
		
	}
	
	/**
	 * 设置日志等级
	 * @param logLevel UCLogLevel 结构
	 */
	public static void setLevel(UCLogLevel logLevel){
		currentLevel = logLevel;
	}

	/**
	 * Debug级别日志
	 * @param className 类名
	 * @param methodName 方法名
	 * @param msg 内容
	 */
	public static void debug(String className, String methodName, String msg){
		debugWithException(className, methodName, msg, null);
	}

	/**
	 * Debug级别日志（带异常信息）
	 * @param className 类名
	 * @param methodName 方法名
	 * @param msg 内容
	 * @param e 异常
	 */
	public static void debugWithException(String className, String methodName, String msg, Exception e){
		// Debug is written only when the current level's ordinal reaches DEBUG's ordinal. The same
		// ordinal comparison gates warn and error.
		if(currentLevel.ordinal() < UCLogLevel.DEBUG.ordinal())
			return;
		writeLog(LogType.DEBUG,className, methodName, msg, e);
	}

	/**
	 * Warn级别日志
	 * @param className 类名
	 * @param methodName 方法名
	 * @param msg 内容
	 */
	public static void warn(String className, String methodName, String msg){
		warnWithException(className, methodName, msg, null);
	}

	/**
	 * Warn级别日志（带异常信息）
	 * @param className 类名
	 * @param methodName 方法名
	 * @param msg 内容
	 * @param e 异常
	 */
	public static void warnWithException(String className, String methodName, String msg, Exception e){
		if(currentLevel.ordinal() < UCLogLevel.WARN.ordinal())
			return;
		writeLog(LogType.WARN, className, methodName, msg, e);
	}

	/**
	 * Error级别日志
	 * @param className 类名
	 * @param methodName 方法名
	 * @param bussiness 业务名称
	 * @param msg 内容
	 */
	public static void error(String className, String methodName, String bussiness, String msg){
		errorWithException(className, methodName, bussiness, msg, null);
	}

	/**
	 * Error级别日志（带异常信息）
	 * @param className 类名
	 * @param methodName 方法名
	 * @param bussiness 业务名称
	 * @param msg 内容
	 * @param e 异常
	 */
	public static void errorWithException(String className, String methodName, String bussiness, String msg, Exception e){
		// Errors logged with a message use level 2. logException uses level 1.
		reportError(className, methodName, bussiness, msg, e, 2);
	}

	/**
	 * 上报Error级别日志（带异常信息）
	 * @param className 类名
	 * @param methodName 方法名
	 * @param bussiness 业务名称
	 * @param msg 内容
	 * @param e 异常
	 * @param errorLevel Error级别
	 */
	public static void reportError(String className, String methodName, String bussiness, String msg, Exception e, int errorLevel) {
		if (currentLevel.ordinal() < UCLogLevel.ERROR.ordinal())
			return;
		writeError(className, methodName, bussiness, msg, e, errorLevel);
		// Every reported error writes to the file and then starts an asynchronous log upload.
		UploadLogCtrl.uploadLogsAsync();
	}

	/**
	 * 记录日志
	 * @param className 类名
	 * @param methodName 错误的方法名
	 * @param e 发生的异常
	 */
	public static void logException(String className,String methodName,Exception e){
		// Only the stack trace is recorded. The business field is fixed to "unknown error".
		reportError(className, methodName, "unknown error", null, e, 1);
	}

	/**
	 * 写Error级别的日志文件
	 * @param className 类名
	 * @param methodName 函数名
	 * @param bussiness 业务名称
	 * @param msg 内容
	 * @param e 异常
	 * @param errLevel 错误等级
	 */
	private static void writeError(String className, String methodName,String bussiness, String msg, Exception e, int errLevel) {
		if (e != null) {
			if (!StringUtils.isEmpty(msg)) {
				msg = msg + "\r\n" + stackTraceOf(e);
			} else {
				msg = stackTraceOf(e);
			}
		}
		// ucid and errLevel fill the two %d fields. Every other field is forced non-null so the
		// backtick-separated field count stays fixed.
		int ucid = GameConfig.ucid;
		String apn = NetworkUtil.getApn(GameConfig.context);

		if(className == null) { className = ""; }
		if(methodName == null) { methodName = ""; }
		if(bussiness == null) { bussiness = ""; }
		if(apn == null) { apn = ""; }
		if(msg == null) { msg = ""; }

		// The message's line breaks become "<br>" and CR characters are dropped. This keeps the
		// record on one CRLF-terminated line, while logcat still gets the original text.
		String content = String.format("%s`%s`%d`%d`%s`%s`%s", className, methodName, ucid, errLevel, bussiness, apn, msg.replace("\n", "<br>").replace("\r", ""));
		FileLogger.write(content, LogType.ERROR);

		writeToLogcat(LogType.ERROR, msg);
	}

	/**
	 * Update类型日志
	 * @param className 类名
	 * @param methodName 方法名
	 * @param msg 内容
	 */
	public static void update(String className, String methodName, String msg){
		// Update logs have no level check and are always written.
		writeLog(LogType.UPDATE, className, methodName, msg, null);
	}
	
	/**
	 * 记录日志
	 * @param logType 日志类型
	 * @param className 类名
	 * @param methodName 方法名
	 * @param msg 内容
	 * @param e 异常
	 */
	private static void writeLog(LogType logType, String className, String methodName, String msg, Exception e){
		 if(e!=null){
			if(!StringUtils.isEmpty(msg)){
				msg = msg+"\r\n"+ stackTraceOf(e);
			}else{
				msg = stackTraceOf(e);
			}
		}

		if(className==null){
			className="";
		}

		if(methodName == null) {
			methodName = "";
		}
		
		// Records here have three backtick-separated fields: class, method and message.
		msg = String.format("%s`%s`%s", className, methodName, msg);
		FileLogger.write(msg,logType);

		writeToLogcat(logType, msg);
	}
	/**
	 * 记录耗时日志
	 * @param business 业务描述
	 * @param step     步骤
	 * @param content  内容
	 */
	public static void recordStep(String business, String step, String content)
	{
		recordStepAt(business, step, content, System.currentTimeMillis());
	}
	/**
	 * 补充记录耗时日志
	 * @param business  业务描述
	 * @param step      步骤
	 * @param content   内容
	 * @param timeStamp 时间戳
	 */
	public static void recordStepAt(String business, String step, String content, long timeStamp)
	{
		// "enter" starts a timer from the current time and ignores timeStamp. Any other step is
		// written only while that business has a running timer. Writing it ends the timer, so a
		// repeated end step is dropped.
		if(step.equals("enter")){
			FileLogger.beginTiming(business, System.currentTimeMillis());
		}else{
			if (FileLogger.isTiming(business)) {
				int ucid = GameConfig.ucid;
				// The record fields are business, step, start time, end time, ucid and content.
				String msg = String.format("%s`%s`%d`%d`%d`%s", business,
						step, FileLogger.getTimingStart(business), timeStamp,
						ucid, content);
				FileLogger.write(msg, LogType.STAT);
				writeToLogcat(LogType.STAT, msg);
				FileLogger.endTiming(business);
				UploadLogCtrl.uploadLogsAsync();
			}
		}
	}
	/**
	 * 记录事件
	 * @param business 业务描述
	 * @param step     步骤
	 * @param content  内容
	 */
	public static void recordEvent(String business, String step, String content)
	{
		int ucid = GameConfig.ucid;
		// Start and end are both 0, which marks an untimed event with the same field layout as a
		// timed step.
		String msg = String.format("%s`%s`%d`%d`%d`%s", business, step, 0, 0, ucid, content);
		FileLogger.write(msg, LogType.STAT);
		writeToLogcat(LogType.STAT, msg);
	}
	/**
	 * 记录关键环节统计
	 * @param className 类名
	 * @param methodName 方法名
	 * @param step      步骤
	 * @param content   内容
	 */
	public static void recordCost(String className, String methodName, String step, String content){
		// The "cost-" prefix is what endCostTimings matches on.
		String finalBiz = "cost-"+className+"."+methodName;
		recordStep(finalBiz, step, content);
	}
	/**
	 * 强制结束所有未结束的计时
	 */
	public static void flushAllCosts(){
		// An empty prefix matches every running timer. Each one is closed with step "K" and end
		// time 0.
		flushTimings("", "K", 0l);
	}
	/**
	 * 强制将所有未结束的关闭页面日志结束
	 */
	public static void endPageTimings(){
		// Only timers whose business starts with "page." are closed.
		String selectBusiness = "page.";
		flushTimings(selectBusiness, "close", System.currentTimeMillis());
	}
	/**
	 * 强制将所有未结束的关键环节统计结束
	 */
	public static void endCostTimings(){
		flushTimings("cost-", "cost", System.currentTimeMillis());
	}
	/**
	 * 将某些业务的计时更新
	 * @param onlyLikeBusiness 业务描述
	 * @param endStep          结束步骤
	 * @param endTime          结束的时间
	 */
	private static synchronized void flushTimings(String onlyLikeBusiness, String endStep, long endTime){
		Iterator<Map.Entry<String,Long>> iter = GameConfig.timingMap.entrySet().iterator();
		Map.Entry<String, Long> entry = null;
		String business = null;//业务描述
		Long val=null;
		while(iter.hasNext()){
			entry = iter.next();
			business=entry.getKey();
			val=entry.getValue();
			if(val > 0l){
				// A null prefix flushes nothing. An empty prefix flushes every running timer.
				if(onlyLikeBusiness!=null && ((onlyLikeBusiness.length()>0 && business.startsWith(onlyLikeBusiness))|| onlyLikeBusiness.length()==0)){
					recordStepAt(business, endStep, "", endTime);
					FileLogger.endTiming(business);
				}
			}
		}
	}
	
	/**
	 * 写日志到Logcat
	 * @param logType 日志类型
	 * @param msg   日志内容
	 */
	private static void writeToLogcat(LogType logType, String msg){
		if(logType == LogType.DEBUG) {
			Log.d(TAG, msg);
		}

		if(logType == LogType.WARN) {
			Log.w(TAG, msg);
		}

		if(logType == LogType.ERROR) {
			Log.e(TAG, msg);
		}

		if(logType == LogType.UPDATE ) {
			// UPDATE and STAT both go to logcat at info level.
			Log.i(TAG, msg);
		}

		if(logType == LogType.STAT) {
			Log.i(TAG, msg);
		}
	}

	/**
	 * 获取异常的堆栈信息
	 * @param e 异常
	 * @return 堆栈信息文本
	 */
	private static String stackTraceOf(Exception e){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(baos);
		e.printStackTrace(ps);
		// The stack trace bytes are turned into text with the platform default charset.
		return baos.toString();
	}
}
