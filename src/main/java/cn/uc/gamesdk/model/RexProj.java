/*
 * Models a resource project with the identity, number, SD-card flag, validity and state that
 * RexProjDao stores. It also holds in-memory data the table does not keep: the node list, the pack
 * time and a map of client API nodes by string key. toJsonObject and toJsonString expose only the
 * number, id, state and validity.
 */
package cn.uc.gamesdk.model;

import cn.uc.gamesdk.core.JsonSerializable;
import cn.uc.gamesdk.control.api.ClientApiNode;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RexProj implements JsonSerializable {

    /**
     * Values of the state column; RexProjDao.getActiveRexProj selects rows whose state is
     * STATE_ACTIVE.
     */
    public static final int STATE_IDLE = 1;
    public static final int STATE_ACTIVE = 2;

    /**
     * Boxed so it can be null before the project is saved; RexProjDao sets it from the insert
     * result or from the existing _id.
     */
    private Long rexProjId;
    private String rexProjNbr;
    private boolean usingSD;
    private boolean valid;
    private int state;
    private long lastModified;
    private ArrayList<RexNode> rexNodeList;
    private String packTime;
    /**
     * Keyed by strings; cursorToRexProj leaves it null, so it is only filled by
     * setClientApiNodeMap.
     */
    private HashMap<String, ClientApiNode> clientApiNodeMap;

    public HashMap<String, ClientApiNode> getClientApiNodeMap() {
        return clientApiNodeMap;
    }

    public void setClientApiNodeMap(HashMap<String, ClientApiNode> initClientApiNodeMap) {
        this.clientApiNodeMap = initClientApiNodeMap;
    }

    public Long getRexProjId() {
        return rexProjId;
    }

    public void setRexProjId(Long id) {
        this.rexProjId = id;
    }

    public String getPackTime() {
        return packTime;
    }

    public void setPackTime(String initPackTime) {
        this.packTime = initPackTime;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public boolean isUsingSD() {
        return usingSD;
    }

    public void setUsingSD(boolean usingSD) {
        this.usingSD = usingSD;
    }

    public ArrayList<RexNode> getRexNodeList() {
        return rexNodeList;
    }

    public void setRexNodeList(ArrayList<RexNode> rexNodeList) {
        this.rexNodeList = rexNodeList;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean isValid) {
        this.valid = isValid;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getRexProjNbr() {
        return rexProjNbr;
    }

    public void setRexProjNbr(String rexProjNbr) {
        this.rexProjNbr = rexProjNbr;
    }

    public JSONObject toJsonObject() {
        JSONObject jsonObj = new JSONObject();
        // When rexProjId is null, org.json's put with a null value leaves out the id key; a
        // JSONException is printed and the partial object is returned.
        try {
            jsonObj.put("rexProjNbr", rexProjNbr);
            jsonObj.put("id", rexProjId);
            jsonObj.put("state", state);
            jsonObj.put("isValid", valid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    /**
     * Builds and serializes a new JSON object on each call.
     */
    public String toJsonString() {
        return toJsonObject().toString();
    }
}
