/*
 * Parses a JAD text of "name: value" lines and keeps only the phone number and login key, matching
 * names without regard to case. Both fields stay null when their line is absent, and a repeated
 * name keeps the last value.
 */
package cn.uc.gamesdk.control.cmcc;

/**
 * 下载鉴权返回的描述文件（JAD，每行 "名称: 值"）中的手机号码与移动登录key
 */
public class JadInfo {
	public static final String KEY_PHONE_NUMBER = "Phone-Number";
	public static final String KEY_LOGIN_KEY = "Login-Key";

	private String phoneNumber;
	private String cmccLoginKey;

	public JadInfo(String jad) {
		String[] lines = jad.split("\r?\n");
		for (int i = 0; i < lines.length; i++) {
			int sep = lines[i].indexOf(':');
			// sep <= 0 skips lines with no colon and lines that start with a colon, e.g. ": x",
			// which would have an empty name.
			if (sep <= 0) {
				continue;
			}
			// Only the first colon splits, so later colons stay in the value.
			String name = lines[i].substring(0, sep).trim();
			String value = lines[i].substring(sep + 1).trim();
			if (KEY_PHONE_NUMBER.equalsIgnoreCase(name)) {
				phoneNumber = value;
			} else if (KEY_LOGIN_KEY.equalsIgnoreCase(name)) {
				cmccLoginKey = value;
			}
		}
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getCmccLoginKey() {
		return cmccLoginKey;
	}
}
