/*
 * Checks the server for resource package updates and downloads the changed node packages,
 * recording the outcome in the project and node-task tables. checkUpdate sends the local project
 * number and node versions. It then either diffs the returned node list against the local one in
 * compareNodes or, when no local project matches, builds a new project with an add task for every
 * node. Both paths end in downloadNodes, which fetches each package through downloadPackage and
 * stores tasks only after every download succeeds. The static updating flag and updateCallback are
 * shared state; stateLock serializes whole runs and callbackLock guards the flag reset together
 * with the one-shot callback.
 */
package cn.uc.gamesdk.rex;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.uc.gamesdk.control.ApiPath;
import cn.uc.gamesdk.core.ResultCallback;
import cn.uc.gamesdk.db.DaoFactory;
import cn.uc.gamesdk.dao.NodeTaskDao;
import cn.uc.gamesdk.dao.RexNodeDao;
import cn.uc.gamesdk.dao.RexProjDao;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.model.RexNode;
import cn.uc.gamesdk.model.RexNodeTask;
import cn.uc.gamesdk.model.RexProj;
import cn.uc.gamesdk.network.HostConfig;
import cn.uc.gamesdk.network.RequestParams;
import cn.uc.gamesdk.network.SdkHttpWorker;
import cn.uc.gamesdk.network.SdkResponse;
import cn.uc.gamesdk.update.match.UpdateMatchCheckData;
import cn.uc.gamesdk.update.match.UpdateMatchCheckNodesData;
import cn.uc.gamesdk.update.match.UpdateMatchDownData;
import cn.uc.gamesdk.storage.SdkPreference;
import cn.uc.gamesdk.util.StringUtils;
import cn.uc.gamesdk.util.codec.ResponseCodec;
import cn.uc.gamesdk.http.HttpDownloader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资源更新的检查与下载
 */
public class RexUpdateChecker {
    
    public static final String LOG_TAG = "UIRexDownload";
    /**
     * Set to true inside the stateLock section and cleared under callbackLock at the end of a run;
     * checkUpdate reads it without a lock only as a cheap early exit.
     */
    protected static boolean updating = false;
    /**
     * One-shot listener: when a run finishes it receives the same boolean checkUpdate returns and
     * is then cleared, so it fires for at most one run.
     */
    protected static ResultCallback<Boolean> updateCallback = null;
    /**
     * Serializes whole check-and-download runs, so only one request and download sequence proceeds
     * at a time.
     */
    private static final Object stateLock = new Object();
    /**
     * Guards resetting updating together with firing and clearing updateCallback, so the two
     * change as one step for code holding this lock.
     */
    public static final Object callbackLock = new Object();
    
    /**
     * Delegates with -1 as the update frequency.
     */
    protected static boolean checkUpdate(boolean beUsingSDCard, RexProj checkRexProj) {
        return checkUpdate(beUsingSDCard, checkRexProj, -1);
    }
    
    /**
     * 检查资源更新并下载，下载成功时返回true
     */
    // 如果checkRexProj为null，表示本地资源为空或者不是正常可用的项目，需要下载资源项目的全量包
    protected static boolean checkUpdate(boolean beUsingSDCard, RexProj checkRexProj, int updateFreq){
        
        boolean isSuccess = false;
        RexProjDao rexProjDao = DaoFactory.getRexProjDao();
        
        // Fast exit without locking: a run in progress, or a project that getActiveRexProj already
        // returns, means nothing is requested. Returning here also skips recording the last update
        // time.
        if(updating || rexProjDao.getActiveRexProj() != null) {
            UCLogger.update(LOG_TAG, "updateMatchCheck", "检查下载－资源已在下载或有更新节点，不执行资源下载请求");
            return false;
        }
        
        synchronized (stateLock) {
            // A run that ended while this one waited for the lock may have left an active project.
            if (rexProjDao.getActiveRexProj() != null) {
                return false;
            }
            
            // Stored for each run that passes both checks; the two-argument form stores -1.
            UiRexController.updateFreq = updateFreq;
            // Set only after the active-project recheck, so a run that returns early never marks
            // itself as updating.
            updating = true;
            
            UpdateMatchCheckData checkData = new UpdateMatchCheckData();
            ArrayList<RexNode> checkValidNodes = null;
            String checkProjNbr = null;
            // With a local project the request lists each of its nodes with its version so the
            // server can compare; without one it sends an empty project number and no nodes, and
            // checkProjNbr stays null so the reply takes the new-project branch.
            if (checkRexProj != null){
                checkProjNbr = checkRexProj.getRexProjNbr();
                RexNodeDao rexNodeDao = DaoFactory.getRexNodeDao();
                checkValidNodes = rexNodeDao.findByProj(checkRexProj);
                Iterator<RexNode> iterator = checkValidNodes.iterator();
                ArrayList<UpdateMatchCheckNodesData> nodeList = new ArrayList<UpdateMatchCheckNodesData>();
                
                while (iterator.hasNext()) {
                    RexNode rexNode = iterator.next();
                    UpdateMatchCheckNodesData data = new UpdateMatchCheckNodesData();
                    data.setNbr(rexNode.getRexNodeNbr());
                    data.setVer(rexNode.getVersion());
                    nodeList.add(data);
                }
                checkData.setNodes(nodeList);
                checkData.setProjectNbr(checkRexProj.getRexProjNbr());
            } else {
                UCLogger.update(LOG_TAG, "updateMatchCheck", "检查下载－本地不存在有效项目， checkRexProj＝null");
                checkData.setProjectNbr("");
                checkData.setNodes(null);
            }

            UCLogger.update(LOG_TAG, "updateMatchCheck", "检查下载－请求sdkserver,service=update.match.check的data数据" + checkData.toJsonObject().toString());
            // Blocking request; stateLock is held for this whole round trip and for every package
            // download that follows.
            SdkResponse response = SdkHttpWorker.postSyncDefault(ApiPath.UPDATE_MATCH_CHECK, checkData);
            UCLogger.update(LOG_TAG, "updateMatchCheck", "检查下载－请求sdkserver,service=update.match.check的响应=" + response.toJsonString());
            
            if (response.isSuccess()){
                JSONObject dataJsonObj = (JSONObject) response.getData();
                try {
                    // 输入数据
                    String remoteProjectNbr = dataJsonObj.getString("projectNbr");
                    JSONArray nodesJsonArr = dataJsonObj.getJSONArray("nodes");
                    ArrayList<RexNode> remoteRexNodeList = parseRexNodes(nodesJsonArr);
                    
                    // The same project number means an incremental update against the local nodes;
                    // a null checkProjNbr or a different number takes the full-package branch.
                    if ((checkProjNbr != null) && checkProjNbr.equals(remoteProjectNbr)){
                        UCLogger.update(LOG_TAG, "updateMatchCheck", "检查下载－资源项目代码一致，资源项目代码＝" + checkProjNbr + "，进行节点比对");
                        isSuccess = compareNodes(checkRexProj, checkValidNodes, remoteRexNodeList);
                    } else { // 不存在有效的本地项目或者项目代码不一致，下载全量包
                        UCLogger.update(LOG_TAG, "updateMatchCheck", "检查下载－项目代码不一致，是新的资源项目，老项目代码＝" + checkProjNbr + "新项目代码＝" + remoteProjectNbr);
                        RexProj rexProj = new RexProj();
                        rexProj.setRexProjNbr(remoteProjectNbr);
                        rexProj.setValid(false); // 先设置未激活的项目
                        rexProj.setState(RexProj.STATE_IDLE); // 标记状态为下载中
                        rexProj.setUsingSD(beUsingSDCard);
                        // The returned id ties each add task below to this new project row.
                        long rexProjId = rexProjDao.saveRexProj(rexProj);
                        
                        // Every remote node becomes an OPER_ADD task because nothing of the new
                        // project exists locally. The resolved path is also set on the node, since
                        // downloadPackage reads it from there.
                        Iterator<RexNode> remoteIterator = remoteRexNodeList.iterator();
                        ArrayList<RexNodeTask> taskList = new ArrayList<RexNodeTask>();
                        while (remoteIterator.hasNext()) {
                            RexNode remoteRexNode = remoteIterator.next();
                            
                            String downFilePath = RexPathHelper.resolveDownPath(remoteRexNode);
                            remoteRexNode.setDownPath(downFilePath);
                            
                            RexNodeTask rexNodeTask = new RexNodeTask();
                            rexNodeTask.setProjId(rexProjId);
                            rexNodeTask.setNodeNbr(remoteRexNode.getRexNodeNbr());
                            rexNodeTask.setDownPath(downFilePath);
                            rexNodeTask.setEntry(remoteRexNode.getEntry());
                            rexNodeTask.setNewVer(remoteRexNode.getVersion());
                            rexNodeTask.setOper(RexNodeTask.OPER_ADD);
                            taskList.add(rexNodeTask);
                        }
                        
                        // The API check runs after the project row is saved, so a rejected package
                        // leaves that inactive row in place with no tasks stored.
                        if (!RexPathHelper.isClientApiSatisfied(remoteRexNodeList)) {
                            UCLogger.update(LOG_TAG, "updateMatchCheck", "检查下载－全量更新包无法满足客户端api要求");
                            isSuccess = false;
                        } else {
                            isSuccess = downloadNodes(rexProj, remoteRexNodeList, taskList);
                        }
                    }
                    
                } catch (JSONException e) {
                    UCLogger.errorWithException(LOG_TAG, "systemUpdate", "resource manager error", "json异常", e);
                }
            } else {
                UCLogger.update(LOG_TAG, "updateMatchCheck", "检查下载－请求失败, 消息＝" + response.getMsg());
            }
            
            // Reached on every path through the locked section, including request failure and JSON
            // errors, so the flag is cleared and a waiting callback hears the result once.
            synchronized (callbackLock) {
                UCLogger.debug(LOG_TAG, "updateMatchCheck", "检查下载－下载回调通知结果 = " + isSuccess);
                updating = false;
                if (updateCallback != null) {
                    // 同步处理时防止callback执行失败无法重置updating状态
                    updateCallback.onResult(isSuccess);
                    // Cleared after the call so the next run does not notify the same listener
                    // again.
                    updateCallback = null;
                }
            }
            
            // Recorded whether or not the run succeeded, but only for runs that got past the early
            // returns.
            SdkPreference.setRexLastUpdateTime(System.currentTimeMillis());
        }
        
        return isSuccess;

    }
    
    /**
     * Builds RexNode objects in server order. The keys nbr, ver, entry and file are required and
     * throw JSONException when absent, while downKey falls back to an empty string through
     * optString.
     */
    private static ArrayList<RexNode> parseRexNodes(JSONArray nodesJsonArr)
            throws JSONException {
        ArrayList<RexNode> rexNodeList = new ArrayList<RexNode>();
        int len = nodesJsonArr.length();
        for(int i=0;i<len;i++){
            JSONObject nodeJsonObj = nodesJsonArr.getJSONObject(i);
            String nbr = nodeJsonObj.getString("nbr");
            String ver = nodeJsonObj.getString("ver");
            String entry = nodeJsonObj.getString("entry");
            String file = nodeJsonObj.getString("file");
            
            RexNode rexNode = new RexNode();
            rexNode.setRexNodeNbr(nbr);
            rexNode.setVersion(ver);
            rexNode.setEntry(entry);
            rexNode.setFile(file);
            rexNode.setDownKey(nodeJsonObj.optString("downKey"));
            rexNodeList.add(rexNode);
        }
        return rexNodeList;
    }

    /**
     * download nodes in downloadingNodes and save the tasks in taskList
     */
    private static boolean downloadNodes(RexProj rexProj, ArrayList<RexNode> downloadingNodes, ArrayList<RexNodeTask> taskList) {
        // Starts true, so an empty download list, such as a diff with only delete tasks, counts as
        // success and its tasks are still saved.
        boolean isDownloadSuccess = true;
        // 下载资源包
        Iterator<RexNode> dIterator = downloadingNodes.iterator();
        // Packages are fetched one at a time in list order, and the loop stops at the first
        // failure, leaving the rest untried.
        while (dIterator.hasNext()) {
            RexNode rexNode = dIterator.next();
            isDownloadSuccess = downloadPackage(rexNode);
            if (!isDownloadSuccess) {
                UCLogger.update(LOG_TAG, "downloadAndSetNodes", "检查下载－节点下载失败，节点代码＝" + rexNode.getRexNodeNbr());
                break;
            } else {
                UCLogger.update(LOG_TAG, "downloadAndSetNodes", "检查下载－节点下载成功，节点代码＝" + rexNode.getRexNodeNbr());
            }
        }
        
        NodeTaskDao rexNodeTaskdao = DaoFactory.getNodeTaskDao();
        // Tasks are stored only after every package is on disk, and the project is saved as
        // STATE_ACTIVE last, so that state is written only for a complete set.
        if (isDownloadSuccess) { // 下载成功
            UCLogger.update(LOG_TAG, "downloadAndSetNodes", "检查下载－全部节点下载完成，保存节点任务");
            Iterator<RexNodeTask> taskIterator = taskList.iterator();
            while(taskIterator.hasNext()){
                RexNodeTask rexNodeTask = taskIterator.next();
                UCLogger.update(LOG_TAG, "downloadAndSetNodes", "检查下载－保存节点任务 rexnodenbr＝" + rexNodeTask.getNodeNbr() + ", rex_proj_id=" + rexNodeTask.getProjId());
                rexNodeTaskdao.saveNodeTask(rexNodeTask);
            }
            RexProjDao rexProjDao = DaoFactory.getRexProjDao();
            rexProj.setState(RexProj.STATE_ACTIVE); // 下载完成
            rexProjDao.saveRexProj(rexProj);
            
        } else { // 有节点下载失败
            UCLogger.update(LOG_TAG, "downloadAndSetNodes", "检查下载－部分节点下载失败，清空节点任务");
            // The tasks of this run were never saved, because saving happens only on success;
            // deleteAll clears whatever the node-task table holds.
            rexNodeTaskdao.deleteAll();
        }
        return isDownloadSuccess;
    }
    
    /**
     * 比对资源包节点
     * @param curRexProj 当前使用的资源包
     * @param curRexNodeList 当前使用的资源节点包的节点列表
     * @param remoteRexNodeList 远程有效的资源节点包的节点列表（检查更新时从服务器获取）
     *
     */
    private static boolean compareNodes(RexProj curRexProj, ArrayList<RexNode> curRexNodeList, ArrayList<RexNode> remoteRexNodeList) {
        // Both lists are keyed by node number and the union of keys is walked, so each node falls
        // into exactly one case. Example: local A v1 and B v1 against remote B v2 and C v1 give a
        // delete task for A, an update for B and an add for C, and only B and C are downloaded.
        HashMap<String, RexNode> curRexNodeMap = toNodeMap(curRexNodeList);
        HashMap<String, RexNode> remoteRexNodeMap = toNodeMap(remoteRexNodeList);
        Set<String> allKeySet = new HashSet<String>(curRexNodeMap.keySet());
        allKeySet.addAll(remoteRexNodeMap.keySet());
        
        Iterator<String> iterator = allKeySet.iterator();
        ArrayList<RexNode> downloadingNodes = new ArrayList<RexNode>();
        ArrayList<RexNode> deleteNodes = new ArrayList<RexNode>();
        ArrayList<RexNodeTask> taskList = new ArrayList<RexNodeTask>();
        
        // Holds the node set as it will be after the update: added, changed and unchanged nodes,
        // with deletions left out. This is the set the client API check judges.
        ArrayList<RexNode> preUpdatedRexNodeList = new ArrayList<RexNode>();
        
        while (iterator.hasNext()) {
            String nodeNbr = iterator.next();
            RexNode curRexNode = curRexNodeMap.get(nodeNbr);
            RexNode remoteRexNode = remoteRexNodeMap.get(nodeNbr);
            
            // Only the remote side has this number, so remoteRexNode is non-null here.
            if (curRexNode == null) { // 本地节点不存在，下载新节点
                // 保存待下载任务
                UCLogger.update(LOG_TAG, "updateMatchCheck", "检查下载－资源节点比对，本地没有的节点：" + remoteRexNode.getRexNodeNbr());
                downloadingNodes.add(remoteRexNode);
                String downPath = RexPathHelper.resolveDownPath(remoteRexNode);
                remoteRexNode.setDownPath(downPath);
                
                preUpdatedRexNodeList.add(remoteRexNode);
                
                RexNodeTask rexNodeTask = new RexNodeTask();
                rexNodeTask.setProjId(curRexProj.getRexProjId());
                rexNodeTask.setNodeNbr(nodeNbr);
                rexNodeTask.setEntry(remoteRexNode.getEntry());
                rexNodeTask.setDownPath(downPath);
                rexNodeTask.setNewVer(remoteRexNode.getVersion());
                rexNodeTask.setOper(RexNodeTask.OPER_ADD);
                
                taskList.add(rexNodeTask);
            } else if (remoteRexNode == null) { // 新项目中节点为空，删除本地老节点
                deleteNodes.add(curRexNode);
                
                RexNodeTask rexNodeTask = new RexNodeTask();
                rexNodeTask.setProjId(curRexProj.getRexProjId());
                rexNodeTask.setNodeNbr(nodeNbr);
                rexNodeTask.setOper(RexNodeTask.OPER_DELETE);
                taskList.add(rexNodeTask);
                UCLogger.update(LOG_TAG, "updateMatchCheck", "检查下载－资源节点比对，要删除的节点：" + curRexNode.getRexNodeNbr());
                
            } else if (!curRexNode.getVersion().equals(remoteRexNode.getVersion())){ // 本地节点存在，下载新节点
                String downPath = RexPathHelper.resolveDownPath(remoteRexNode);
                remoteRexNode.setDownPath(downPath);
                downloadingNodes.add(remoteRexNode);
                
                preUpdatedRexNodeList.add(remoteRexNode);
                
                RexNodeTask rexNodeTask = new RexNodeTask();
                rexNodeTask.setProjId(curRexProj.getRexProjId());
                rexNodeTask.setEntry(remoteRexNode.getEntry());
                rexNodeTask.setNodeNbr(nodeNbr);
                rexNodeTask.setDownPath(downPath);
                rexNodeTask.setNewVer(remoteRexNode.getVersion());
                rexNodeTask.setOper(RexNodeTask.OPER_UPDATE);
                taskList.add(rexNodeTask);
                
                UCLogger.update(LOG_TAG, "updateMatchCheck", "检查下载－资源节点比对，节点（代码＝" + curRexNode.getRexNodeNbr() + "）版本不一致"
                        + "：老＝" + curRexNode.getVersion() + ", 新＝" + remoteRexNode.getVersion());
                
            } else {
                // Same version: nothing is downloaded, but the node still counts toward the
                // post-update set.
                preUpdatedRexNodeList.add(remoteRexNode);
            }
        }
        
        // With no tasks the result is false, the same value a failed download gives; true means
        // tasks were saved.
        if (taskList.size() > 0) {
            // A failed API check returns before any download or task save, so nothing is written.
            if (!RexPathHelper.isClientApiSatisfied(preUpdatedRexNodeList)) {
                UCLogger.update(LOG_TAG, "updateMatchCheck", "检查下载－增量更新包无法满足客户端api要求");
                return false;
            }
            
            return downloadNodes(curRexProj, downloadingNodes, taskList);
        } else {
            UCLogger.update(LOG_TAG, "updateMatchCheck", "检查下载－资源节点比对，节点版本一致，不再下载");
        }
        
        return false;
    }
    
    private static boolean downloadPackage(RexNode rexNode){
        
        // The request carries the node's file name and downKey; its serialized form is encoded by
        // ResponseCodec and sent to the host URL below.
        UpdateMatchDownData downData = new UpdateMatchDownData();
        downData.setFile(rexNode.getFile());
        downData.setDownKey(rexNode.getDownKey());
        
        RequestParams requestParams = new RequestParams(ApiPath.UPDATE_PACKAGE_DOWN);
        requestParams.setData(downData);
        
        // Runs on the main looper and only logs start, success and error messages; progress
        // messages are ignored. Returning false lets Handler.handleMessage run after this callback
        // too.
        Handler downloadHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case HttpDownloader.MSG_SUCCESS:
                        UCLogger.update(LOG_TAG, "updatePackageDown", "更新包下载－下载成功");
                        break;
                    case HttpDownloader.MSG_START:
                        UCLogger.update(LOG_TAG, "updatePackageDown", "更新包下载－下载开始，下载文件大小＝" + (Long)msg.obj);
                        break;
                    case HttpDownloader.MSG_PROGRESS:
                        break;
                    default:
                        UCLogger.update(LOG_TAG, "updatePackageDown", "更新包下载－下载出错");
                        break;
                }
                return false;
            }
        });
        
        UCLogger.update(LOG_TAG, "updatePackageDown", "更新包下载－发起请求＝" + requestParams.toString());

        HttpDownloader httpDown = new HttpDownloader();
        
        String downPath = rexNode.getDownPath();
        String fileName = rexNode.getFile();
        
        // Checked before the down path, so a node without a file counts as downloaded even when
        // its down path is null.
        if(StringUtils.isEmpty(fileName)){ // 文件名为空的节点直接返回成功
            return true;
        }
        
        if (downPath == null) {
            UCLogger.update(LOG_TAG, "updatePackageDown", "下载路径或者文件名为空downPath＝" + downPath + ", filename=" + fileName);
            return false;
        }
        
        // The directory is everything before the last separator; for example /data/rex/n1/pkg.zip
        // gives /data/rex/n1. The file is then saved there under the server-given file name, not
        // the last segment of downPath.
        int indexFileSep = downPath.lastIndexOf(File.separator);
        if (indexFileSep == -1) {
            return false;
        }
        
        String downDir = downPath.substring(0, indexFileSep);
        // Rejects file names that resolve outside downDir after canonicalization.
        if (!isWithinDir(downDir, fileName)) {
            UCLogger.update(LOG_TAG, "updatePackageDown", "文件名超出下载目录downPath＝" + downPath + ", filename=" + fileName);
            return false;
        }
        UCLogger.update(LOG_TAG, "updatePackageDown", "下载路径或者文件名downPath＝" + downPath + ", filename=" + fileName);
        // The downloader's return value is the result; the handler only logs.
        return httpDown.downloadFile(HostConfig.getHostUrl(), ResponseCodec.encode(requestParams.toString()), downloadHandler, downDir, fileName);
    }
    
    /**
     * Resolves both paths canonically, so '..' segments and symbolic links are followed before
     * comparing. Example: dir /a/b with name ../c.zip gives /a/c.zip, which fails, while x.zip
     * gives /a/b/x.zip, which passes. Any IOException also counts as outside.
     */
    private static boolean isWithinDir(String dir, String name) {
        try {
            String base = new File(dir, ".").getCanonicalPath();
            String target = new File(dir, name).getCanonicalPath();
            // A separator is appended only when missing, so the prefix test cannot accept a
            // sibling such as /a/bc; the length check rejects a name like '.' that resolves to the
            // directory itself.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix) && target.length() > prefix.length();
        } catch (IOException e) {
            return false;
        }
    }
    
    /**
     * 用node的nbr作为key，node作为value，组装map
     */
    private static HashMap<String, RexNode> toNodeMap(ArrayList<RexNode> nodeList){
        // A null list gives an empty map, so the key union in compareNodes then comes from the
        // other side alone. Duplicate node numbers keep the last node in list order.
        if(null != nodeList){
            HashMap<String, RexNode> nodeMap = new HashMap<String, RexNode>(4);
            Iterator<RexNode> iterator = nodeList.iterator();
            while (iterator.hasNext()) {
                RexNode tmpRexNode = iterator.next();
                nodeMap.put(tmpRexNode.getRexNodeNbr(), tmpRexNode);
            }
            return nodeMap;
        } 
        else {
            HashMap<String, RexNode> nodeMap = new HashMap<String, RexNode>(0);
            return nodeMap;
        }
    }
    
}
