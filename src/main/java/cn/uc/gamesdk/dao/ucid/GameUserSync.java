/*
 * Keeps UCID history records in step between internal storage and the sd card copy, both reached
 * through UcidHistoryDao, by supplying the SyncBase hooks. loadRecords fills the two lists,
 * SyncBase builds the differences, and applyDifferSets writes each one to the opposite side.
 * Records match by exact account, and the one with the later last login time wins.
 */
package cn.uc.gamesdk.dao.ucid;

import android.content.Context;

import cn.uc.gamesdk.db.DaoFactory;
import cn.uc.gamesdk.entity.UcidHistory;
import cn.uc.gamesdk.log.UCLogger;

import java.util.ArrayList;

/**
 * UCID历史同步类 比较最近一次更新时间后补差，以UCID为匹配项
 */
public class GameUserSync extends SyncBase<UcidHistory> {
	private UcidHistoryDao dao;

	public GameUserSync(Context ctx) {
		dao = DaoFactory.getUcidHistoryDao();
	}

	@Override
	protected void loadRecords() {
		// 获取数据赋值给范型
		internalRecords = dao.findAll(0);
		// Leaving sdCardRecords null makes SyncBase produce no differences at all, so nothing is
		// written while the sd card is unavailable.
		if (dao.isSdCardAvailable()) {
			sdCardRecords = dao.findAll();
		} else {
			sdCardRecords = null;
		}
	}

	@Override
	protected void applyDifferSets(ArrayList<DifferSet<UcidHistory>> differSets) {
		UCLogger.debug(TAG, "doSyncJob", "differ set size:" + differSets.size());
		for (int i = 0; i < differSets.size(); i++) {
			DifferSet<UcidHistory> ds = differSets.get(i);
			if (ds.operation.equals("insert")) {
				// Direction 0 carries an internal record, so it is written to storage 1, the side
				// other than the internal one read with findAll(0). Direction 1 is written back to
				// storage 0.
				if (ds.direction == 0) {
					dao.insert(ds.record, 1);
					UCLogger.debug(TAG, "genDifferSets", ""
							+ ds.record.getAccount() + "");
				} else if (ds.direction == 1) {
					dao.insert(ds.record, 0);
					UCLogger.debug(TAG, "genDifferSets", ""
							+ ds.record.getAccount() + "");
				}
			} else if (ds.operation.equals("update")) {
				if (ds.direction == 0) {
					dao.update(ds.record, 1);
					UCLogger.debug(TAG, "genDifferSets", ""
							+ ds.record.getAccount() + "");
				} else if (ds.direction == 1) {
					dao.update(ds.record, 0);
					UCLogger.debug(TAG, "genDifferSets", ""
							+ ds.record.getAccount() + "");
				}
			}
		}
	}

	@Override
	protected boolean isSameRecord(UcidHistory src, UcidHistory dest) {
		// The comparison is exact and case-sensitive, unlike the case-insensitive duplicate check
		// used during migration.
		if (src.getAccount().equals(dest.getAccount())) {
			return true;
		}
		return false;
	}

	@Override
	protected int compareRecords(UcidHistory src, UcidHistory dest) {
		// For example, times 200 and 100 give 1, so src is newer; equal times give 0, and SyncBase
		// then skips the pair.
		if (src.getLastLoginTime() > dest.getLastLoginTime()) {
			return 1;
		}
		if (src.getLastLoginTime() < dest.getLastLoginTime()) {
			return -1;
		}
		return 0;
	}

}
