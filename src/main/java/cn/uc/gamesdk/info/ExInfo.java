/*
 * Empty Serializable holder referenced by GameParamInfo; it declares no data fields.
 */
package cn.uc.gamesdk.info;

import java.io.Serializable;

/**
 * 游戏的扩展信息，随游戏参数保存
 */
public class ExInfo implements Serializable {
	private static final long serialVersionUID = 1L;
}
