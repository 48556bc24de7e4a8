/*
 * Applies a resource project's pending node tasks: downloaded archives are unzipped into per-node
 * directories and removed nodes' directories are deleted, then the node and file records are
 * rewritten in the database. Each archive's node.json is read after the records are saved, and its
 * delete entries remove files from disk and from the database. The project is then returned to the
 * idle state and the task table is cleared. checkAndUpdate is the entry point; it picks the active
 * project, runs the update and, on failure, resets and reinitialises the resource data.
 */
package cn.uc.gamesdk.rex;

import cn.uc.gamesdk.db.DaoFactory;
import cn.uc.gamesdk.dao.NodeTaskDao;
import cn.uc.gamesdk.dao.RexFileDao;
import cn.uc.gamesdk.dao.RexNodeDao;
import cn.uc.gamesdk.dao.RexProjDao;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.model.RexFile;
import cn.uc.gamesdk.model.RexNode;
import cn.uc.gamesdk.model.RexNodeTask;
import cn.uc.gamesdk.model.RexProj;
import cn.uc.gamesdk.storage.SdkPreference;
import cn.uc.gamesdk.util.FileCallback;
import cn.uc.gamesdk.util.FileUtil;
import cn.uc.gamesdk.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资源工程的解压更新工具
 *
 **/
public class RexProjectUpdater {
	/**
	 * Action value of an entry in node.json's "files" array that marks a file for deletion. It is
	 * a different value from the task-level RexNodeTask.OPER_DELETE.
	 */
	private static final String DELETE_OPER = "D";
	
	public static final String TAG = "UIRexUnzip";

	/**
	 * 检测资源节点任务列表数据对应的文件是否存在
	 *
	 * @param rexNodeTaskList
	 *            资源节点任务数据
	 * @return 资源节点任务对应的文件都存在－－返回true，否则返回false
	 */
	public static boolean checkDownFilesExist(
			ArrayList<RexNodeTask> rexNodeTaskList) {
		UCLogger.debug(TAG, "isRexNodeTaskDownFileExists",
				"执行资源节点任务检查文件检查");
		Iterator<RexNodeTask> rexNodeTaskIterator = rexNodeTaskList.iterator();
		while (rexNodeTaskIterator.hasNext()) {
			RexNodeTask rexNodeTask = rexNodeTaskIterator.next();
			String oper = rexNodeTask.getOper();
			String downPath = rexNodeTask.getDownPath();

			// 只需对A（增加）和U（更新）类型操作文件下载下来的文件进行检测
			if (!RexNodeTask.OPER_ADD.equals(oper) && !RexNodeTask.OPER_UPDATE.equals(oper))
				continue;
			// 下载路径非空且文件不存在返回false
			if (!StringUtils.isEmpty(downPath)
					&& !new File(downPath).exists()) {
				UCLogger.debug(TAG, "isRexNodeTaskDownFileExists",
						"path = " + downPath + " 不存在");
				return false;
			}
		}
		return true;
	}

	/**
	 * 更新指定Proj下的资源节点
	 * 
	 * @param toUpProj
	 *            待升级的项目
	 * @return 全部操作成功返回true，否则返回false
	 */
	protected static boolean updateRexProject(RexProj toUpProj) {
		UCLogger.recordCost(TAG, "toUpdateRexProj", "enter", "");
		boolean isOperAllSucc = true;

		long rexProjId = toUpProj.getRexProjId();
		String toUpRexProjNbr = toUpProj.getRexProjNbr();
		String rexProjAbsPath = RexPathHelper.getRexProjPath(toUpRexProjNbr, toUpProj.isUsingSD());

		// 查询需要执行的任务
		NodeTaskDao rexNodTaskDao = DaoFactory.getNodeTaskDao();
		ArrayList<RexNodeTask> rexNodeTaskList = rexNodTaskDao
				.getNodeTasksByProj(toUpProj);
		RexProjDao rexProjDao = DaoFactory.getRexProjDao();

		// With no tasks, the project is saved as valid and idle, and true is returned without
		// touching any files.
		if (rexNodeTaskList.size() == 0) {
			UCLogger.update(TAG, "toUpdateRexProj",
					"资源模块－执行解压更新－：即将更新的资源节点任务列表为空, 检查生成任务列表的代码");
			toUpProj.setValid(true);
			toUpProj.setState(RexProj.STATE_IDLE);
			rexProjDao.saveRexProj(toUpProj);
			UCLogger.recordCost(TAG, "toUpdateRexProj", "cost",
					"即将更新的资源节点任务列表为空, 检查生成任务列表的代码");
			return true;
		}

		// If any archive is missing, nothing is unzipped. The project is set idle, the whole task
		// table is cleared and true is still returned, so callers see this case as success.
		if (!checkDownFilesExist(rexNodeTaskList)) {
			UCLogger.update(TAG, "toUpdateRexProj",
					"资源模块－资源节点任务下载文件不存在。清空节点任务数据表。重置当前需要更新的项目为不需要更新");
			toUpProj.setState(RexProj.STATE_IDLE);
			rexProjDao.saveRexProj(toUpProj);
			rexNodTaskDao.deleteAll();
			UCLogger.recordCost(TAG, "toUpdateRexProj", "cost",
					"没有执行解压");
			return true;
		}
		
		Iterator<RexNodeTask> rexNodeTaskIterator = rexNodeTaskList.iterator();
		
		// Both maps are keyed by node number and filled by the unzip pass. The database pass reads
		// them back: nodeJsonMap holds each node's extracted json file, and nodeFileListMap holds
		// the absolute paths of every other extracted file.
		final HashMap<String,File> nodeJsonMap = new HashMap<String,File>(4);
		final HashMap<String,ArrayList<String>> nodeFileListMap = new HashMap<String,ArrayList<String>>(4);
		
		FILE_UPDATE : 
		while (rexNodeTaskIterator.hasNext()) {
			final RexNodeTask rexNodeTask = rexNodeTaskIterator.next();
			String oper = rexNodeTask.getOper();
			final String rexNodeNbr = rexNodeTask.getNodeNbr();
			final ArrayList<String> fileList = new ArrayList<String>();
			// Every node extracts into its own directory: for a project path "/p" and node "n1"
			// this is "/p/n1/". Delete tasks also use this path to remove the node.
			final String toUnzipPath = rexProjAbsPath + File.separator
					+ rexNodeNbr + File.separator;
			// 每个模块对应单独的node.json文件，当前node模块所有执行update之后一次性更新
			
			if (RexNodeTask.OPER_ADD.equals(oper) || RexNodeTask.OPER_UPDATE.equals(oper)) {
				String downPath = rexNodeTask.getDownPath();

				if(!StringUtils.isEmpty(downPath)) {
					/*
					 * 解压update文件
					 */
					File downFile = new File(downPath);
					
					UCLogger.update(TAG, "toUpdateRexProj",
							"执行解压更新：添加或者更新节点 节点临时文件path＝" + downPath);
					if (downFile.exists()) {
						try {
							// The callback runs for each extracted file. A name ending in "json"
							// replaces any earlier entry for this node in nodeJsonMap, so only the
							// last such file is kept. Every other name goes into this task's
							// fileList. The unzip result becomes the overall success flag.
							isOperAllSucc = FileUtil.unzip(new FileInputStream(downPath), toUnzipPath, new FileCallback<File>() {
								
								@Override
								public void onResult(File obj) {
									if(obj!=null) {
										if(obj.getName().endsWith("json")) {
											nodeJsonMap.put(rexNodeNbr, obj);
										} else {
											fileList.add(obj.getAbsolutePath());
										}
									}
								}
							});
						} catch (FileNotFoundException e) {
							UCLogger.update(TAG, "toUpdateRexProj",
									"执行解压更新：解压失败，解压时候找不到路径");
							isOperAllSucc = false;
						}finally{
							UCLogger.update(
									TAG,
									"toUpdateRexProj",
									"执行解压更新：删除临时文件 path＝"
											+ downFile.getPath());
							// The downloaded archive is deleted in finally, whether the unzip
							// succeeded or not.
							downFile.delete();
						}
					}
				// 下载路径为空时视为执行成功
				} else {isOperAllSucc=true;}

				// The first failed unzip stops the loop. Tasks after it are neither unzipped nor
				// recorded in nodeFileListMap.
				if (!isOperAllSucc)
					break FILE_UPDATE;
			}

			// 删除节点
			if (RexNodeTask.OPER_DELETE.equals(oper)) {
				FileUtil.deleteDir(toUnzipPath);
				UCLogger.update(TAG, "toUpdateRexProj",
						"执行解压更新：删除节点，删除路径 ＝ " + toUnzipPath);
			}
			
			// Every task that reaches this line records its list, even an empty one (delete tasks,
			// and tasks with no download path).
			nodeFileListMap.put(rexNodeNbr, fileList);
		}

		if (isOperAllSucc) {
			UCLogger.update(TAG, "toUpdateRexProj",
					"执行解压更新：文件解压成功，存储数据库数据");

			RexNodeDao rexNodeDao = DaoFactory.getRexNodeDao();
			RexFileDao rexFileDao = DaoFactory.getRexFileDao();

			// 更新数据库
			rexNodeTaskIterator = rexNodeTaskList.iterator();
			// The database is changed only after every file operation succeeded, and the tasks are
			// replayed in their original order.
			while (rexNodeTaskIterator.hasNext()) {
				RexNodeTask rexNodeTask = rexNodeTaskIterator.next();
				String oper = rexNodeTask.getOper();
				String rexNodeNbr = rexNodeTask.getNodeNbr();
				
				if (RexNodeTask.OPER_UPDATE.equals(oper) || RexNodeTask.OPER_ADD.equals(oper)) {
					// A fresh RexNode is built and saved for each add or update task. The id read
					// back after save links the node's file records.
					RexNode rexNode = new RexNode();
					rexNode.setRexNodeNbr(rexNodeNbr);
					rexNode.setValid(true);
					rexNode.setRexProjId(rexProjId);
					String oldVersion = rexNode.getVersion();
					rexNode.setVersion(rexNodeTask.getNewVer());
					rexNode.setEntry(rexNodeTask.getEntry());
					rexNodeDao.save(rexNode);
					long rexNodeId = rexNode.getRexNodeId();
					UCLogger.update(TAG, "toUpdateRexProj",
							"执行解压更新－存储数据库－节点更新 old＝" + oldVersion + ", new="
									+ rexNodeTask.getNewVer());

					if(nodeFileListMap.get(rexNodeNbr)!=null) {
						Iterator<String> fileIterator = nodeFileListMap.get(rexNodeNbr).iterator();
						while (fileIterator.hasNext()) {
							String filePath = fileIterator.next();
							File file = new File(filePath);
							RexFile rexFile = new RexFile();
							UCLogger
									.update(TAG, "toUpdateRexProj",
											"执行解压更新－存储数据库－增加或者更新文件:"
													+ file.getAbsolutePath()
													+ "文件修改时间:"
													+ file.lastModified());
							rexFile.setLastModified(file.lastModified());
							rexFile.setPath(file.getAbsolutePath());
							rexFile.setValid(true);
							rexFile.setRexNodeId(rexNodeId);
							rexFile.setRexFileName(file.getName());
							rexFileDao.save(rexFile);
						}
					}
					
					/*
					 * 执行node.json更新
					 */
					File nodeJsonfile = nodeJsonMap.get(rexNodeNbr);
					
					if(nodeJsonfile!=null && nodeJsonfile.exists()) {
						try {
							String nodeJsonStr = FileUtil.readFile(nodeJsonfile);
							UCLogger.update(TAG, "toUpdateRexProj",
									"执行解压更新：node.json文件内容＝" + nodeJsonStr);
							JSONObject nodeJsonObj = new JSONObject(nodeJsonStr);
							// Only entries whose action is DELETE_OPER act; other actions are
							// skipped. A leading "./" is stripped, so "./img/a.png" in node "n1"
							// resolves to "/p/n1/img/a.png".
							JSONArray jsonArr = (JSONArray) nodeJsonObj.get("files");
							int len = jsonArr.length();
							
							for (int j = 0; j < len; j++) {
								JSONObject jsonObj = jsonArr.getJSONObject(j);
								String nodeFilePath = jsonObj.getString("file");
								String nodeFileAction = jsonObj.getString("action");
								
								if(nodeFilePath.startsWith("./")){
									nodeFilePath = nodeFilePath.substring(2);
								}
								if(DELETE_OPER.equals(nodeFileAction)){
									String nodeDirPath = rexProjAbsPath + File.separator + rexNodeNbr;
									String toDelPath = nodeDirPath + File.separator + nodeFilePath;
									// Entries that resolve outside the node directory are logged
									// and skipped. An IOException from resolving the paths jumps
									// to the catch below and ends processing of the rest of this
									// node's entries.
									if (!isInsideDir(nodeDirPath, toDelPath)) {
										UCLogger.update(TAG, "toUpdateRexProj",
												"执行解压更新：删除的文件不在节点目录内 rexNodeNbr= "+rexNodeNbr+",toDelPath = "+toDelPath);
										continue;
									}
									// A file is removed from disk only if a record with exactly
									// this path string exists for the node; otherwise only a log
									// line is written.
									RexFile toDelRexFile = rexFileDao.findByNodeIdAndPath(rexNodeId, toDelPath);
									if (toDelRexFile != null) {
										FileUtil.deleteDir(toDelPath);
										rexFileDao.delete(toDelRexFile);
									}else {
										UCLogger.update(TAG, "toUpdateRexProj",
												"执行解压更新：删除的文件在数据库找不到记录 rexNodeNbr= "+rexNodeNbr+",toDelPath = "+toDelPath);
									}
								}
							}
							
							// node.json is deleted only when all of its entries were processed.
							// After a read or parse error it stays on disk, and the update still
							// counts as successful.
							nodeJsonfile.delete();
							UCLogger.update(TAG, "toUpdateRexProj",
									"执行解压更新：node.json文件执行成功");
						} catch (IOException e) {
							UCLogger.errorWithException(TAG,
									"toUpdateRexProj","resource manager error",
									"FileUtil readFile异常。文件找不到或者读取异常",e);
						} catch (JSONException e) {
							UCLogger.error(TAG,"toUpdateRexProj","resource manager error",
									"node.json解析异常");
						}
					}else{
						UCLogger.warn(TAG, "toUpdateRexProj", "执行解压更新：rexNodeNbr="+rexNodeNbr+"找不到对应的node.json文件");
					}
				}

				if (RexNodeTask.OPER_DELETE.equals(oper)) {
					// The lookup uses the project id and node number. The node record and all of
					// its file records are then removed.
					RexNode rexNode = rexNodeDao.findByProjAndNbr(rexProjId,
							rexNodeNbr);
					rexNodeDao.delete(rexNode);
					rexFileDao.deleteByNodeId(rexNode.getRexNodeId());
				}
			}

			toUpProj.setValid(true);
			toUpProj.setState(RexProj.STATE_IDLE);
			rexProjDao.saveRexProj(toUpProj);
			// All tasks are cleared after a successful update, not only those belonging to this
			// project.
			rexNodTaskDao.deleteAll();
			
			// 计算资源工程文件大小
			long rexProjDirSize = FileUtil.getDirSize(rexProjAbsPath);
			SdkPreference.setRexProjDirSize(rexProjDirSize);
			UCLogger.debug(TAG, "toUpdateRexProj",
					"执行解压更新，成功解压后的资源工程文件大小＝"
							+ rexProjDirSize);
		} else {
			// 更新失败，清理项目状态与节点任务
			UCLogger.update(TAG, "toUpdateRexProj", "执行解压更新：文件解压失败，");
			// On failure a project that was already valid only goes back to idle. One that never
			// became valid is deleted. The tasks are cleared in both cases.
			if (toUpProj.isValid()) {
				toUpProj.setState(RexProj.STATE_IDLE);
				rexProjDao.saveRexProj(toUpProj);
			} else {
				rexProjDao.deleteRexProj(toUpProj);
			}

			rexNodTaskDao.deleteAll();
		}
		UCLogger.update(TAG, "toUpdateRexProj", "执行解压更新：方法结束");
		UCLogger.recordCost(TAG, "toUpdateRexProj", "cost", "执行解压更新完成,完成状态:"
				+ isOperAllSucc);

		return isOperAllSucc;
	}
	
	/**
	 * 判断路径是否位于指定目录之内
	 */
	private static boolean isInsideDir(String baseDir, String path) throws IOException {
		// Canonical paths resolve ".." segments, so "/p/n1/../x" becomes "/p/x" and fails the
		// check. Appending the separator keeps "/p/n1x" from matching base "/p/n1".
		String base = new File(baseDir).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		return target.equals(base) || target.startsWith(base + File.separator);
	}

	/**
	 * 检查并执行资源工程更新
	 * 
	 * @param beUsingSDCard 是否使用SD卡
	 * @return 更新成功返回true，否则返回false
	 */
	public static boolean checkAndUpdate(boolean beUsingSDCard){
		// When updates are disabled, this returns false at once, and RexPathHelper is not reset.
		if(!UiRexController.updateEnabled){
			UCLogger.update(TAG, "syncCheckUpdate",
					"执行解压更新-没有启用更新机制");
			return false;
		}
		
		boolean isUpdateSucc = false;
		
		RexProjDao rexProjDao = DaoFactory.getRexProjDao();
		// With no active project, nothing is updated and the result is false. RexPathHelper is
		// still reset.
		RexProj toUpProj = rexProjDao.getActiveRexProj();
		if (toUpProj != null) {
			if (RexProjectUpdater.updateRexProject(toUpProj)) {
				isUpdateSucc = true;
			}else{
				// 更新失败，重置资源数据并重新初始化
				UiRexController.resetResourceData(beUsingSDCard);
				boolean isInitSucc = UiRexController.initializeHtml(beUsingSDCard);
				if(isInitSucc==false){
					// 初始化失败再次重置
					UiRexController.resetResourceData(beUsingSDCard);
				}
				isUpdateSucc = false;
			}
		}
		
		RexPathHelper.reset();
		return isUpdateSucc;
	}
}
