/*
 * Keeps legacy UCID records (OldUcidHistory) in step between internal storage and the sd card
 * through OldUcidDao, following the same SyncBase flow as GameUserSync. findAll(0) reads the
 * internal side and findAll(1) the sd side. Each difference is written to the opposite side,
 * matching by exact account and preferring the later login time.
 */
package cn.uc.gamesdk.dao.ucid;

import android.content.Context;

import cn.uc.gamesdk.db.DaoFactory;
import cn.uc.gamesdk.db.legacy.OldUcidDao;
import cn.uc.gamesdk.entity.OldUcidHistory;
import cn.uc.gamesdk.log.UCLogger;

import java.util.ArrayList;

/**
 * UCID同步类 比较最近一次更新时间后补差，以UCID为匹配项
 */
public class UcidSync extends SyncBase<OldUcidHistory> {
	/**
	 * One DAO both reads the two sides and writes the differences; the numbers 0 and 1 select the
	 * side.
	 */
	private OldUcidDao config;

	public UcidSync(Context ctx) {
		config = DaoFactory.getOldUcidDao();
	}

	@Override
	protected void loadRecords() {
		internalRecords = config.findAll(0);
		// When the sd card is unavailable, the null list makes SyncBase return no differences, so
		// nothing is written.
		if (config.isSdCardAvailable()) {
			sdCardRecords = config.findAll(1);
		} else {
			sdCardRecords = null;
		}
	}

	@Override
	protected void applyDifferSets(ArrayList<DifferSet<OldUcidHistory>> differSets){
		UCLogger.debug(TAG, "doSyncJob", "1.x differsets:" + differSets.size());
		for (int i = 0; i < differSets.size(); i++) {
			DifferSet<OldUcidHistory> ds = differSets.get(i);
			if (ds.operation.equals("insert")) {
				// Direction 0 carries an internal record, so it goes to side 1, the one read by
				// findAll(1); direction 1 goes back to side 0.
				if (ds.direction == 0) {
					config.insert(ds.record, 1);
					UCLogger.debug(TAG, "genDifferSets", ""
							+ ds.record.getAccount() + "");
				} else if (ds.direction == 1) {
					config.insert(ds.record, 0);
					UCLogger.debug(TAG, "genDifferSets", ""
							+ ds.record.getAccount() + "");
				}
			} else if (ds.operation.equals("update")) {
				if (ds.direction == 0) {
					config.update(ds.record, 1);
					UCLogger.debug(TAG, "genDifferSets", ""
							+ ds.record.getAccount() + "");
				} else if (ds.direction == 1) {
					config.update(ds.record, 0);
					UCLogger.debug(TAG, "genDifferSets", ""
							+ ds.record.getAccount() + "");
				}
			}
		}
	}

	@Override
	protected boolean isSameRecord(OldUcidHistory src, OldUcidHistory dest) {
		// Exact, case-sensitive account match.
		if (src.getAccount().equals(dest.getAccount())) {
			return true;
		}
		return false;
	}

	@Override
	protected int compareRecords(OldUcidHistory src, OldUcidHistory dest) {
		// For example, 500 against 400 returns 1, so src is treated as newer.
		if (src.getLastLoginTime() > dest.getLastLoginTime()) {
			return 1;
		}
		if (src.getLastLoginTime() < dest.getLastLoginTime()) {
			return -1;
		}
		return 0;
	}

}
