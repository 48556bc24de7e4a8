/*
 * Resolves where resource projects live and which URL each UI entry key opens. getDefaultRexProj
 * parses the bundled assets manifest, and the path methods build folders under the app files
 * directory or external storage. initEntryConf takes the valid project from the database, or the
 * default one if there is none, and fills a static entry map. getUiHtmlEntry builds that map on
 * demand and reset discards it. The manifest cache and the map are static and are used under the
 * class lock through the synchronized methods.
 */
package cn.uc.gamesdk.rex;

import cn.uc.gamesdk.core.AppContext;
import cn.uc.gamesdk.db.DaoFactory;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.model.RexNode;
import cn.uc.gamesdk.model.RexProj;
import cn.uc.gamesdk.util.CommonUtil;
import cn.uc.gamesdk.util.FileUtil;
import cn.uc.gamesdk.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资源项目的路径工具：默认资源项目（assets中的清单）、本地资源目录、下载路径，以及界面入口key到url的映射
 */
public class RexPathHelper {

	public static final String TAG = "RexPathHelper";

	/** assets中资源项目的根目录 */
	private static final String ASSET_REX_ROOT = "ucgamesdk/rex";

	/** 默认资源项目清单 */
	private static final String DEFAULT_PROJ_MANIFEST = ASSET_REX_ROOT + "/default.json";

	/** 本地资源根目录（相对files目录或sd卡根目录） */
	private static final String REX_ROOT_FOLDER = "ucgamesdk" + File.separator + "rex";

	/** 资源根目录下存放下载包的目录 */
	private static final String DOWN_FOLDER = "_down";

	/**
	 * Holds the raw manifest text after the first successful read. It stays null after a failed
	 * read, so the next call tries again.
	 */
	private static String defaultProjJson = null;

	/** 界面入口key（节点代码）到url的映射，为null时在取入口时重建 */
	private static HashMap<String, String> entryMap = null;

	private static String entryOption = null;

	/**
	 * 读取assets中的默认资源项目清单，每次返回新的对象
	 */
	public static synchronized RexProj getDefaultRexProj() {
		RexProj proj = new RexProj();
		ArrayList<RexNode> nodeList = new ArrayList<RexNode>();
		proj.setRexNodeList(nodeList);
		proj.setPackTime("");
		try {
			if (defaultProjJson == null) {
				defaultProjJson = FileUtil.readStream(AppContext.openInputStream(DEFAULT_PROJ_MANIFEST));
			}
			JSONObject projJson = new JSONObject(defaultProjJson);
			proj.setRexProjNbr(projJson.getString("projectNbr"));
			proj.setPackTime(projJson.getString("packTime"));
			JSONArray nodesJson = projJson.getJSONArray("nodes");
			for (int i = 0; i < nodesJson.length(); i++) {
				JSONObject nodeJson = nodesJson.getJSONObject(i);
				RexNode node = new RexNode();
				node.setRexNodeNbr(nodeJson.getString("nbr"));
				node.setVersion(nodeJson.getString("ver"));
				// optString gives "" when entry is absent, but nbr and ver are required. A missing
				// nbr or ver stops the loop, and the nodes added before it are kept in the
				// returned project.
				node.setEntry(nodeJson.optString("entry"));
				nodeList.add(node);
			}
		} catch (IOException e) {
			UCLogger.errorWithException(TAG, "getDefaultRexProj", "resource manager error", "默认资源项目清单读取失败", e);
		} catch (JSONException e) {
			UCLogger.errorWithException(TAG, "getDefaultRexProj", "resource manager error", "默认资源项目清单解析失败", e);
		}
		return proj;
	}

	/**
	 * assets中默认资源项目的目录，节点目录为 目录/节点代码
	 */
	public static String getAssetProjFolder(String rexProjNbr) {
		return ASSET_REX_ROOT + "/" + rexProjNbr;
	}

	public static String getRexRootPath(boolean beUsingSDCard) {
		// For example, internal storage gives <files dir>/ucgamesdk/rex, and external storage
		// gives the same suffix under the external storage path.
		String base = beUsingSDCard ? CommonUtil.getExternalStoragePath()
				: AppContext.getContext().getFilesDir().getAbsolutePath();
		return base + File.separator + REX_ROOT_FOLDER;
	}

	/**
	 * 本地资源项目目录，页面在 目录/节点代码/ 下
	 */
	public static String getRexProjPath(String rexProjNbr, boolean beUsingSDCard) {
		return getRexRootPath(beUsingSDCard) + File.separator + rexProjNbr;
	}

	/**
	 * 节点更新包的下载路径（以 分隔符+文件名 结尾），节点没有文件时返回空串
	 */
	public static String resolveDownPath(RexNode node) {
		if (StringUtils.isEmpty(node.getFile())) {
			return "";
		}
		// Downloads always go under the internal root, whatever storage the project uses, so file
		// n1.zip resolves to <files dir>/ucgamesdk/rex/_down/n1.zip.
		String downDir = getRexRootPath(false) + File.separator + DOWN_FOLDER;
		return downDir + File.separator + node.getFile();
	}

	/**
	 * 更新后的节点集合是否满足客户端api要求；客户端没有api限制，总是满足
	 */
	public static boolean isClientApiSatisfied(ArrayList<RexNode> nodes) {
		return true;
	}

	/**
	 * 由有效资源项目的节点建立入口映射，没有有效项目时使用assets中的默认项目。
	 * 入口为空的节点没有界面入口；http(s)入口原样使用，其他为节点目录下的相对路径
	 */
	public static synchronized void initEntryConf() {
		HashMap<String, String> map = new HashMap<String, String>();
		RexProj proj = DaoFactory.getRexProjDao().getValidRexProj(false);
		ArrayList<RexNode> nodes;
		String baseUrl;
		if (proj != null) {
			nodes = DaoFactory.getRexNodeDao().findByProj(proj);
			baseUrl = "file://" + getRexProjPath(proj.getRexProjNbr(), proj.isUsingSD());
		} else {
			RexProj defaultProj = getDefaultRexProj();
			nodes = defaultProj.getRexNodeList();
			baseUrl = "file:///android_asset/" + getAssetProjFolder(defaultProj.getRexProjNbr());
		}
		for (RexNode node : nodes) {
			String entry = node.getEntry();
			if (StringUtils.isEmpty(entry)) {
				continue;
			}
			if (entry.startsWith("http://") || entry.startsWith("https://")) {
				map.put(node.getRexNodeNbr(), entry);
			} else {
				map.put(node.getRexNodeNbr(), baseUrl + "/" + node.getRexNodeNbr() + "/" + entry);
			}
		}
		UCLogger.debug(TAG, "initEntryConf", "界面入口：" + map);
		// The map is filled in a local variable and assigned at the end, so a failure while
		// building leaves the previous map in place.
		entryMap = map;
	}

	/**
	 * 界面入口key对应的url，未知key返回null
	 */
	public static synchronized String getUiHtmlEntry(String entryKey) {
		if (entryMap == null) {
			// The map is built on first use and again after reset. Later calls keep using it even
			// if the database project changes, until reset is called.
			initEntryConf();
		}
		return entryMap.get(entryKey);
	}

	public static synchronized void reset() {
		entryMap = null;
	}

	public static void setEntryOption(String option) {
		entryOption = option;
	}
}
