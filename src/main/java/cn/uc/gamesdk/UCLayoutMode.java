/*
 * Two orientation constants; none of the code here reads them.
 */
package cn.uc.gamesdk;

/**
 * 登录界面横竖屏模式（已不再生效）
 */
public enum UCLayoutMode {
	LANDSCAPE, PORTRAIT
}
