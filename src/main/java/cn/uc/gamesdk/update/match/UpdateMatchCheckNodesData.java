/*
 * Holds one node's number and version and turns them into a JSON object with nbr and ver fields,
 * for use inside UpdateMatchCheckData.
 */
package cn.uc.gamesdk.update.match;

import cn.uc.gamesdk.core.JsonSerializable;
import cn.uc.gamesdk.log.UCLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateMatchCheckNodesData implements JsonSerializable{
	private static final String TAG = "UpdateMatchCheckNodesData";
	
	/**
	 * Leaves both fields null until the setters run.
	 */
	public UpdateMatchCheckNodesData() {
		
	}
	
	public UpdateMatchCheckNodesData(String nbr, String ver) {
		this.nbr = nbr;
		this.ver = ver;
	}
	private String nbr;	

	public String getNbr() {
		return nbr;
	}
	public void setNbr(String nbr) {
		this.nbr = nbr;
	}
	public String getVer() {
		return ver;
	}
	public void setVer(String ver) {
		this.ver = ver;
	}
	private String ver;	
	@Override
	public JSONObject toJsonObject() {
		JSONObject jsonObj = new JSONObject();
		try {
			// A null field is left out, because org.json removes a key that is put with null.
			jsonObj.put("nbr", nbr);
			jsonObj.put("ver", ver);
		} catch (JSONException e) {
			UCLogger.warnWithException(TAG, "toJsonObject", "", e);
		}		
		return jsonObj;
	}

}
