/*
 * Builds the JSON body for an update-match check: a project number plus an array of per-node
 * objects. Each node object is produced by UpdateMatchCheckNodesData.toJsonObject, in list order.
 */
package cn.uc.gamesdk.update.match;

import cn.uc.gamesdk.core.JsonSerializable;
import cn.uc.gamesdk.log.UCLogger;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateMatchCheckData implements JsonSerializable{
	private static final String TAG = "UpdateMatchCheckData";
	private String projectNbr;
	private ArrayList<UpdateMatchCheckNodesData> nodes;
	
	public void setNodes(ArrayList<UpdateMatchCheckNodesData> nodes) {
		this.nodes = nodes;
	}
	public void setProjectNbr(String projectNbr) {
		this.projectNbr = projectNbr;
	}	
	@Override
	public JSONObject toJsonObject() {
		JSONObject jsonObj = new JSONObject();
		try {
			// org.json drops the key when projectNbr is null.
			jsonObj.put("projectNbr", projectNbr);
			JSONArray jsonArr = new JSONArray();
			// With no node list the nodes field is an empty string rather than an array; an empty
			// list still gives [].
			if (nodes != null) {
				Iterator<UpdateMatchCheckNodesData> iterator = nodes.iterator();
				while (iterator.hasNext()) {
					UpdateMatchCheckNodesData node = iterator.next();
					jsonArr.put(node.toJsonObject());
				}
				jsonObj.put("nodes", jsonArr);
			}
			else
				jsonObj.put("nodes", "");
		} catch (JSONException e) {
			UCLogger.warnWithException(TAG, "toJsonObject", "", e);
		}
		return jsonObj;
	}

}
