/*
 * Fetches the carrier's description file for a KulInfo and copies its results back into it.
 * downloadAuth waits delayDown seconds, then requests downUrl with the app id, app key and login
 * key through CmccPayUtil.getWithRetry, and parses the text into a JadInfo. On success it updates
 * the KulInfo's login key and, when present, its phone number. setKulInfo must be called first,
 * and the parsed JadInfo stays readable through getJadInfo.
 */
package cn.uc.gamesdk.control.cmcc;

import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.model.KulInfo;
import cn.uc.gamesdk.util.StringUtils;

import java.util.HashMap;

/**
 * 移动话费下载鉴权：按delayDown等待后请求downUrl，运营商网关识别SIM卡后返回描述文件（JAD），
 * 从中取得手机号码与移动登录key
 */
public class CmccAuthDownloader {
	private static final String TAG = "CmccAuthDownloader";

	private String appId;
	private String appKey;
	private String cmccLoginKey;
	private KulInfo kulInfo;
	private JadInfo jadInfo;

	public CmccAuthDownloader(String appId, String appKey, String cmccLoginKey) {
		this.appId = appId;
		this.appKey = appKey;
		this.cmccLoginKey = cmccLoginKey;
	}

	public KulInfo getKulInfo() {
		return kulInfo;
	}

	public void setKulInfo(KulInfo kulInfo) {
		this.kulInfo = kulInfo;
	}

	public JadInfo getJadInfo() {
		return jadInfo;
	}

	/**
	 * @return -1:成功；否则为出错的步骤：1 没有下载地址，2 下载失败，3 描述文件中没有登录key
	 */
	public int downloadAuth() {
		if (kulInfo == null || StringUtils.isEmpty(kulInfo.getDownUrl())) {
			return 1;
		}
		try {
			// A delayDown of 3 sleeps 3000 ms on the calling thread; an interrupt cuts the wait
			// short and the download goes ahead.
			Thread.sleep(kulInfo.getDelayDown() * 1000L);
		} catch (InterruptedException e) {
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appId", appId);
		params.put("appKey", appKey);
		params.put("cmccLoginKey", cmccLoginKey);
		// Query pairs inside downUrl are merged into these params by getWithRetry, and a pair with
		// the same name overrides the value set here.
		String jad = CmccPayUtil.getWithRetry(kulInfo.getDownUrl(), params, kulInfo);
		if (StringUtils.isEmpty(jad)) {
			return 2;
		}
		// Assigned before the key check, so after a return of 3 getJadInfo still shows what was
		// parsed.
		jadInfo = new JadInfo(jad);
		if (StringUtils.isEmpty(jadInfo.getCmccLoginKey())) {
			UCLogger.debug(TAG, "downloadAuth", "no login key in: " + jad);
			return 3;
		}
		kulInfo.setCmccLoginKey(jadInfo.getCmccLoginKey());
		// An empty phone number in the file leaves the KulInfo's existing number unchanged.
		if (!StringUtils.isEmpty(jadInfo.getPhoneNumber())) {
			kulInfo.setPhoneNumber(jadInfo.getPhoneNumber());
		}
		return -1;
	}
}
