/*
 * Holds a file name and its download key and serializes them as a JSON object with file and
 * downKey fields.
 */
package cn.uc.gamesdk.update.match;

import cn.uc.gamesdk.core.JsonSerializable;
import cn.uc.gamesdk.log.UCLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateMatchDownData implements JsonSerializable{

	private static final String TAG = "UpdateMatchDownData";
	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getDownKey() {
		return downKey;
	}

	public void setDownKey(String downKey) {
		this.downKey = downKey;
	}

	private String file;
	private String downKey;

	@Override
	public JSONObject toJsonObject() {
		JSONObject jsonObj = new JSONObject();
		try {
			// If either field is null, org.json leaves its key out. A JSONException is only
			// logged, and the partly filled object is returned.
			jsonObj.put("file", file);
			jsonObj.put("downKey", downKey);
		} catch (JSONException e) {
			UCLogger.warnWithException(TAG, "toJsonObject", "", e);
		}
		return jsonObj;
	}
}
