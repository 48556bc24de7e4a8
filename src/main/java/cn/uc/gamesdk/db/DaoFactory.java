/*
 * Lazily builds one instance of each DAO and returns that same object from then on. Each getter is
 * synchronized on the class, so two threads asking at once still get a single instance. Instances
 * are never reset, so anything a DAO reads when it is built stays fixed for the life of the
 * process.
 */
package cn.uc.gamesdk.db;

import cn.uc.gamesdk.dao.NodeTaskDao;
import cn.uc.gamesdk.dao.RexFileDao;
import cn.uc.gamesdk.dao.RexNodeDao;
import cn.uc.gamesdk.dao.RexProjDao;
import cn.uc.gamesdk.dao.ucid.GameUserHistoryDao;
import cn.uc.gamesdk.dao.ucid.UcidHistoryDao;
import cn.uc.gamesdk.db.dao.UserInfoDao;
import cn.uc.gamesdk.db.legacy.OldUcidDao;

/**
 * 各DAO的单例，首次取用时创建。私有库的DAO在创建时确定游戏目录，因此须在GameConfig.gameParams设置后取用
 */
public class DaoFactory {
	/**
	 * Each field is null until its getter first runs, and only that getter reads or writes it.
	 */
	private static RexProjDao rexProjDao;
	private static RexNodeDao rexNodeDao;
	private static RexFileDao rexFileDao;
	private static NodeTaskDao nodeTaskDao;
	private static UcidHistoryDao ucidHistoryDao;
	private static GameUserHistoryDao gameUserHistoryDao;
	private static OldUcidDao oldUcidDao;
	private static UserInfoDao userInfoDao;

	public static synchronized RexProjDao getRexProjDao() {
		if (rexProjDao == null) {
			rexProjDao = new RexProjDao();
		}
		return rexProjDao;
	}

	public static synchronized RexNodeDao getRexNodeDao() {
		if (rexNodeDao == null) {
			rexNodeDao = new RexNodeDao();
		}
		return rexNodeDao;
	}

	public static synchronized RexFileDao getRexFileDao() {
		if (rexFileDao == null) {
			rexFileDao = new RexFileDao();
		}
		return rexFileDao;
	}

	public static synchronized NodeTaskDao getNodeTaskDao() {
		if (nodeTaskDao == null) {
			nodeTaskDao = new NodeTaskDao();
		}
		return nodeTaskDao;
	}

	public static synchronized UcidHistoryDao getUcidHistoryDao() {
		if (ucidHistoryDao == null) {
			ucidHistoryDao = new UcidHistoryDao();
		}
		return ucidHistoryDao;
	}

	public static synchronized GameUserHistoryDao getGameUserHistoryDao() {
		if (gameUserHistoryDao == null) {
			gameUserHistoryDao = new GameUserHistoryDao();
		}
		return gameUserHistoryDao;
	}

	public static synchronized OldUcidDao getOldUcidDao() {
		if (oldUcidDao == null) {
			oldUcidDao = new OldUcidDao();
		}
		return oldUcidDao;
	}

	public static synchronized UserInfoDao getUserInfoDao() {
		if (userInfoDao == null) {
			userInfoDao = new UserInfoDao();
		}
		return userInfoDao;
	}
}
