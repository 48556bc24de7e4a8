/*
 * Carries one pending operation on a project node: the project by its database id, the node by its
 * number, an operation code, and the new version, download path and entry. NodeTaskDao maps it to
 * and from table rows.
 */
package cn.uc.gamesdk.model;

import cn.uc.gamesdk.core.JsonSerializable;

import org.json.JSONObject;

public class RexNodeTask implements JsonSerializable {

    /**
     * The three codes meant for oper; setOper and the three-argument constructor store any string
     * they are given.
     */
    public static final String OPER_UPDATE = "U";
    public static final String OPER_ADD = "A";
    public static final String OPER_DELETE = "D";

    /**
     * Row id set by NodeTaskDao.saveNodeTask, which is -1 when the insert fails; 0 before any
     * save.
     */
    private long nodeTaskId;
    private long projId;
    private String nodeNbr;
    private String oper;
    private String newVer;
    private String downPath;
    private String entry;
    private boolean valid;

    /**
     * Leaves every field at its default, as NodeTaskDao expects before it calls the setters.
     */
    public RexNodeTask() { }

    public RexNodeTask(long projId, String nodeNbr, String oper) {
        this.projId = projId;
        this.nodeNbr = nodeNbr;
        this.oper = oper;
    }

    public String getEntry() {
        return entry;
    }

    public void setEntry(String entry) {
        this.entry = entry;
    }

    public long getProjId() {
        return projId;
    }

    public void setProjId(long rexProjId) {
        this.projId = rexProjId;
    }

    public String getNodeNbr() {
        return nodeNbr;
    }

    public void setNodeNbr(String nodeNbr) {
        this.nodeNbr = nodeNbr;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean isValid) {
        this.valid = isValid;
    }

    public long getNodeTaskId() {
        return nodeTaskId;
    }

    public void setNodeTaskId(long id) {
        this.nodeTaskId = id;
    }

    public String getOper() {
        return oper;
    }

    public void setOper(String oper) {
        this.oper = oper;
    }

    public String getNewVer() {
        return newVer;
    }

    public void setNewVer(String newVer) {
        this.newVer = newVer;
    }

    public String getDownPath() {
        return downPath;
    }

    public void setDownPath(String downPath) {
        this.downPath = downPath;
    }

    /**
     * Returns null, so a task yields no JSON object to callers that serialize it.
     */
    @Override
    public JSONObject toJsonObject() {
        return null;
    }
}
