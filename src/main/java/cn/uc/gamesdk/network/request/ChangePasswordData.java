/*
 * Builds {sid, oldPassword, newPassword} for ucid.user.changePassword from three setters. Each
 * value is put as given. A null value is left out of the object, because put with null removes the
 * key, so the request then simply lacks that field.
 */
package cn.uc.gamesdk.network.request;

import cn.uc.gamesdk.core.JsonSerializable;
import cn.uc.gamesdk.log.UCLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ucid.user.changePassword 请求数据
 */
public class ChangePasswordData implements JsonSerializable {

	private static final String TAG = "ChangePasswordData";
	private String sid;
	private String oldPassword;
	private String newPassword;

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("sid", sid);
			jsonObj.put("oldPassword", oldPassword);
			jsonObj.put("newPassword", newPassword);
		} catch (JSONException e) {
			UCLogger.warnWithException(TAG, "toJsonObject", "", e);
		}
		return jsonObj;
	}
}
