/*
 * Declaration order fixes the ordinals, from DEBUG at 0 to STAT at 4.
 */
package cn.uc.gamesdk.log;

/**
 * 日志记录的类型，每种类型写入各自的目录和文件
 */
public enum LogType {
	DEBUG, WARN, ERROR, UPDATE, STAT
}
