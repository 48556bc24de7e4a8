/*
 * Two constants: INTERNAL has ordinal 0 and SDCARD has ordinal 1.
 */
package cn.uc.gamesdk.log;

/**
 * 日志的存储介质：内部存储（应用files目录）或外部存储
 */
public enum StorageType {
	INTERNAL, SDCARD
}
