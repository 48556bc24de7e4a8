/*
 * Covers the logging side against the stub server. Error and step records go to files named by
 * period. Once the server turns upload on, ended periods are sent through system.sdklog and then
 * deleted. The uncaught-exception handler that init installs writes the crash to the error file
 * and shows a toast. The log level decides what reaches logcat. The @After puts back the static
 * upload flag and level so that the next test starts at DEBUG with upload off.
 */
package cn.uc.gamesdk.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cn.uc.gamesdk.SdkTestSupport;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.control.UploadLogCtrl;
import cn.uc.gamesdk.core.GameConfig;

/** Error and stat logs written to files and uploaded through system.sdklog; the crash handler; the log level. */
public class LogTest extends SdkTestSupport {

	@After
	public void switchUploadOff() {
		UploadLogCtrl.setLogUploadFlag(0);
		UCLogger.setLevel(UCLogLevel.DEBUG);
	}

	/**
	 * Moves this type's current log file back, as if it had been written then; returns it. Errors go an hour
	 * back, not a minute, so that no file of the previous minute, which an upload may be deleting, is replaced.
	 */
	private static File endPeriod(LogType type) {
		File dir = new File(FileLogger.buildLogDir(type, StorageType.INTERNAL));
		File current = new File(dir, FileLogger.buildLogFileName(type));
		assertTrue(current + " not written", current.exists());
		boolean error = type == LogType.ERROR;
		// An error file is named by minute and a stat file by day, so going an hour or a day back
		// gives the name of an ended period. An error file current at 14:05 is renamed with 13:05
		// in its name.
		long earlier = System.currentTimeMillis() - (error ? 3600 * 1000L : 24 * 3600 * 1000L);
		String name = (error ? "error_" : "stat_")
				+ new SimpleDateFormat(error ? "yyyyMMddkkmm" : "yyyyMMdd", Locale.US).format(new Date(earlier)) + ".log";
		File ended = new File(dir, name);
		// renameTo must succeed; otherwise the file would still count as the current period and
		// would not be uploaded.
		assertTrue(current.renameTo(ended));
		return ended;
	}

	@Test
	public void errorsAndStatsAreUploadedThenDeleted() throws Exception {
		// With 3 the server turns on upload of both kinds, as the asserts show; the next test uses
		// 2 for stats only.
		server.logUpload = 3;
		initSdkOk();
		UCLogger.error("LogTest", "play", "game business", "an error to upload");
		UCLogger.recordStep("LogTest.stage", "enter", "");
		UCLogger.recordStep("LogTest.stage", "done", "stage one");
		File errors = endPeriod(LogType.ERROR);
		File stats = endPeriod(LogType.STAT);

		// Writes more errors until two system.sdklog calls have arrived, and ends once both ended
		// files are deleted.
		waitFor(() -> {
			if (server.count("system.sdklog") < 2) {
				UCLogger.error("LogTest", "play", "game business", "a later error");
			}
			return !errors.exists() && !stats.exists();
		});
		// Error lines are backquote-separated: tag, method, current ucid, a field 2 (1 for the
		// crash line below), business, then the message. Each must arrive exactly once.
		assertEquals(1, server.social.logLinesWith(UploadLogCtrl.LOG_TYPE_ERROR,
				"LogTest`play`" + GameConfig.ucid + "`2`game business`"));
		assertEquals(1, server.social.logLinesWith(UploadLogCtrl.LOG_TYPE_ERROR, "an error to upload"));
		assertEquals(1, server.social.logLinesWith(UploadLogCtrl.LOG_TYPE_STAT, "LogTest.stage`done`"));
	}

	@Test
	public void errorsStayLocalWhenOnlyStatsAreSwitchedOn() throws Exception {
		server.logUpload = 2;
		initSdkOk();
		UCLogger.error("LogTest", "play", "game business", "an error to keep");
		File errors = endPeriod(LogType.ERROR);
		UCLogger.recordStep("LogTest.stage", "enter", "");
		UCLogger.recordStep("LogTest.stage", "done", "stage one");
		File stats = endPeriod(LogType.STAT);

		waitFor(() -> {
			// More errors are written while the stat file still exists; the wait ends when the
			// stat line has reached the server once.
			if (stats.exists()) {
				UCLogger.error("LogTest", "play", "game business", "a later error");
			}
			return server.social.logLinesWith(UploadLogCtrl.LOG_TYPE_STAT, "LogTest.stage`done`") == 1;
		});
		// The ended error file stays on disk and no error line is uploaded.
		assertTrue(errors.exists());
		assertEquals(0, server.social.logLinesWith(UploadLogCtrl.LOG_TYPE_ERROR, ""));
	}

	@Test
	public void crashHandlerLogsTheUncaughtException() throws Exception {
		initSdkOk();
		// The default handler after init is the SDK's own; it is called directly on a fresh thread
		// so the test thread survives.
		final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// The handler exits the process 3 s after logging; an interrupt ends its wait before that.
		Thread crashed = new Thread(() -> {
			Thread.currentThread().interrupt();
			handler.uncaughtException(Thread.currentThread(), new IllegalStateException("game crashed"));
		});
		crashed.start();
		File errors = new File(FileLogger.buildLogDir(LogType.ERROR, StorageType.INTERNAL), FileLogger.buildLogFileName(LogType.ERROR));
		// The crash is written to the current error file, read as UTF-8, and the test polls until
		// it shows.
		waitFor(() -> errors.exists() && new String(Files.readAllBytes(errors.toPath()), "UTF-8").contains("game crashed"));
		// The second interrupt and the 5 s join check that the thread has ended before the log is
		// read again.
		crashed.interrupt();
		crashed.join(5000);
		assertFalse(crashed.isAlive());
		String log = new String(Files.readAllBytes(errors.toPath()), "UTF-8");
		// The crash line names handleUncaughtException as method, carries the ucid and field 1,
		// and has unknown error as business.
		assertTrue(log, log.contains("`handleUncaughtException`" + GameConfig.ucid + "`1`unknown error`"));
		assertTrue(log.contains("java.lang.IllegalStateException: game crashed"));
		// The exit notice toast must also have been shown.
		waitFor(() -> ShadowToast.showedToast("很抱歉，程序出现异常，即将退出。"));
	}

	@Test
	public void logLevelFilters() throws Exception {
		// At ERROR the warning is dropped, and at WARN the debug line is dropped; logcat lines
		// under tag UCGameSdk hold only the kept ones.
		sdk.setLogLevel(UCLogLevel.ERROR);
		UCLogger.warn("LogTest", "play", "a filtered warning");
		UCLogger.error("LogTest", "play", "game business", "a kept error");
		sdk.setLogLevel(UCLogLevel.WARN);
		UCLogger.debug("LogTest", "play", "a filtered debug line");
		UCLogger.warn("LogTest", "play", "a kept warning");
		StringBuilder logcat = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UCGameSdk")) {
			logcat.append(item.msg).append('\n');
		}
		assertFalse(logcat.toString().contains("filtered"));
		assertTrue(logcat.toString().contains("a kept error"));
		assertTrue(logcat.toString().contains("a kept warning"));
	}
}
