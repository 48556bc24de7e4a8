/*
 * Runs the GameUserSync user-data sync once per process, with cost records before and after it.
 */
package cn.uc.gamesdk.util;

import android.content.Context;

import cn.uc.gamesdk.dao.ucid.GameUserSync;
import cn.uc.gamesdk.log.UCLogger;

/**
 * 用户数据同步，只执行一次
 */
public class DataMigration {
	private static boolean migrated = false;

	public static void migrate(Context context) {
		if (!migrated) {
			UCLogger.recordCost("DataMigration", "migrate", "enter", "");
			GameUserSync sync = new GameUserSync(context);
			sync.sync();
			// Set only after sync returns, so a sync that throws is tried again on the next call.
			migrated = true;
			UCLogger.recordCost("DataMigration", "migrate", "cost", "");
		}
	}

}
