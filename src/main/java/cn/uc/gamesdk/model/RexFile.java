/*
 * Holds one file's record, linked to a node by rexNodeId, with its name, path, validity flag and
 * modification time; toJsonObject exposes only the name and the node id.
 */
package cn.uc.gamesdk.model;

import cn.uc.gamesdk.core.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RexFile implements JsonSerializable {

    private long rexNodeId;
    /**
     * Public and also reachable through getFileId and setFileId; a Long, so it is null until
     * assigned.
     */
    public Long fileId;
    private String rexFileName;
    private String path;
    private boolean valid;
    private long lastModified;

    public long getRexNodeId() {
        return rexNodeId;
    }

    public void setRexNodeId(long rexNodeId) {
        this.rexNodeId = rexNodeId;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean isValid) {
        this.valid = isValid;
    }

    public Long getFileId() {
        return fileId;
    }

    public void setFileId(Long id) {
        this.fileId = id;
    }

    public String getRexFileName() {
        return rexFileName;
    }

    public void setRexFileName(String rexFileName) {
        this.rexFileName = rexFileName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject jsonObj = new JSONObject();
        // A JSONException is printed, and the object is returned with whatever keys were added
        // before it.
        try {
            jsonObj.put("rexFileName", rexFileName);
            jsonObj.put("rexNodeId", rexNodeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }
}
