/*
 * Reads key=value channel parameters from an asset file and serves them by key, with a fallback
 * channel id. The first readParam call loads the whole file into a static map. Each line goes
 * through ByteCodec.decode and then ByteDecoder.decode before it is split, and later lookups only
 * read that map.
 */
package cn.uc.gamesdk.storage;

import android.content.Context;

import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.util.CommonUtil;
import cn.uc.gamesdk.util.codec.ByteCodec;
import cn.uc.gamesdk.util.codec.ByteDecoder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class PackParamReader {
	private static final String TAG = "PackParamIni";	
	private static String configFileName = "UCGameConfig.ini";
	/**
	 * Stays null until the first readParam call; after that it is never reloaded, even if loading
	 * failed and left it empty.
	 */
	private static HashMap<String, String> paramCache = null;

	public static String getChannelId(Context ctx) {

		// Used when the file has no channelId entry or its value is empty.
		String channelId = "JY_2";
		String channelIdString = readParam(ctx,"channelId");
		if (null != channelIdString && channelIdString.length() > 0) {
			channelId = channelIdString;
		}
		return channelId;
	}

	private static String readParam(Context ctx,String key) {
		if (null == paramCache) {
			paramCache = new HashMap<String, String>();

			InputStream stream = null;
			try {
				stream = ctx.getAssets().open(configFileName);

				InputStreamReader reader = new InputStreamReader(stream);
				BufferedReader buffReader = new BufferedReader(reader, 1024);
				String line = "";
				while ((line = buffReader.readLine()) != null) {
					String decodeLine = ByteDecoder.decode(ByteCodec.decode(line));
					// 分解 XXX=YYY
					String[] keyValue = decodeLine.split("=", 2);
					// Only the first '=' splits, so a value may itself contain '='. Lines without
					// '=' are skipped, and a repeated key keeps its first value.
					if (2 == keyValue.length) {
						if (!paramCache.containsKey(keyValue[0])) {
							paramCache.put(keyValue[0], keyValue[1]);
						}
					}
				}
			} catch (IOException e1) {
				UCLogger.warn(TAG, "getPackParam", "解析打包渠道参数信息错误");
			} catch (Exception e2) {
				// Any other failure, such as one thrown by the decoders, also stops loading and
				// keeps the pairs already read.
				UCLogger.error(TAG, "getPackParam", "parse json or int problem", "解析打包渠道参数信息错误");
			} finally {
				// the readers only wrap this stream
				CommonUtil.closeQuietly(stream);
			}

		}

		// A key that is absent from the map gives an empty string, never null.
		return null != paramCache.get(key) ? paramCache.get(key) : "";
	}
	
}
