/*
 * Declaration order sets the ordinals, so reordering these constants changes which messages get
 * logged.
 */
package cn.uc.gamesdk;

/**
 * SDK日志级别。UCLogger 按 ordinal 比较：级别越高记录越多，DEBUG 记录全部，ERROR 只记录错误。
 */
public enum UCLogLevel {
	ERROR, WARN, DEBUG
}
