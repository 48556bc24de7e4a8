/*
 * STANDARD is the only value, so code that takes a UCUIStyle has one case to handle.
 */
package cn.uc.gamesdk;

/**
 * SDK界面样式
 */
public enum UCUIStyle {
	STANDARD
}
