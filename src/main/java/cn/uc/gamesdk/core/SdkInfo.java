package cn.uc.gamesdk.core;

import android.os.Build;

/**
 * SDK与设备的固定信息，随每个请求的 client 部分发送
 */
public class SdkInfo {
	/** SDK自身的来源标识（client.fr），与游戏的渠道号 channelId 不同 */
	public static String channel = "gamesdk";
	/** 设备型号 */
	public static String model = Build.MODEL;
}
