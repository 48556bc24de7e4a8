/*
 * Mutable bean for one resource node, filled either from the rex_node table or from the update
 * server. rexNodeNbr names the node: it is the folder under the project path and the key in
 * RexPathHelper's entry map. entry is a page path inside that folder or an absolute http(s) URL.
 */
package cn.uc.gamesdk.model;

/**
 * 资源项目的一个节点（rex_node表的一行，或更新服务器返回的节点）
 */
public class RexNode {
    private long rexNodeId;
    /**
     * Links the node to its RexProj row by id.
     */
    private long rexProjId;
    private String rexNodeNbr;
    private String version;
    private String entry;
    private boolean valid;
    private long lastModified;
    /** 节点更新包的文件名 */
    private String file;
    private String downKey;
    /** 节点更新包的本地下载路径 */
    private String downPath;

    public long getRexNodeId() {
        return rexNodeId;
    }

    public void setRexNodeId(long rexNodeId) {
        this.rexNodeId = rexNodeId;
    }

    public long getRexProjId() {
        return rexProjId;
    }

    public void setRexProjId(long rexProjId) {
        this.rexProjId = rexProjId;
    }

    public String getRexNodeNbr() {
        return rexNodeNbr;
    }

    public void setRexNodeNbr(String rexNodeNbr) {
        this.rexNodeNbr = rexNodeNbr;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getEntry() {
        return entry;
    }

    public void setEntry(String entry) {
        this.entry = entry;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean isValid) {
        this.valid = isValid;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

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

    public String getDownPath() {
        return downPath;
    }

    public void setDownPath(String downPath) {
        this.downPath = downPath;
    }
}
