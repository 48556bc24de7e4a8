/*
 * Immutable cleanup rule for one LogType. All fields are final and set only in the constructor,
 * which accepts any expiryDays value, including zero or a negative number.
 */
package cn.uc.gamesdk.log;

/**
 * 一种日志类型的清理配置
 */
public class LogConfig {
	private final LogType logType;
	private final int expiryDays;
	private final boolean alsoInternal;

	/**
	 * @param logType 日志类型
	 * @param expiryDays 超过该天数的日志视为过期
	 * @param alsoInternal 是否同时清理内部存储中的该类型日志
	 */
	public LogConfig(LogType logType, int expiryDays, boolean alsoInternal) {
		this.logType = logType;
		this.expiryDays = expiryDays;
		this.alsoInternal = alsoInternal;
	}

	public LogType getLogType() {
		return logType;
	}

	public int getExpiryDays() {
		return expiryDays;
	}

	public boolean isAlsoInternal() {
		return alsoInternal;
	}
}
