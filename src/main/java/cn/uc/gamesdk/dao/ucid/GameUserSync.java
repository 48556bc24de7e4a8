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
	private UcidHistoryDao config;

	public GameUserSync(Context ctx) {
		config = DaoFactory.getUcidHistoryDao();
	}

	@Override
	protected void loadRecords() {
		// 获取数据赋值给范型
		localRecords = config.findAll(0);
		if (config.isSdCardAvailable()) {
			remoteRecords = config.findAll();
		} else {
			remoteRecords = null;
		}
	}

	@Override
	protected void applyDifferSets(ArrayList<DifferSet<UcidHistory>> differSets) {
		UCLogger.debug(TAG, "doSyncJob", "differ set size:" + differSets.size());
		for (int i = 0; i < differSets.size(); i++) {
			DifferSet<UcidHistory> ds = differSets.get(i);
			if (ds.operation.equals("insert")) {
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
	protected boolean isSameRecord(UcidHistory src, UcidHistory dest) {
		if (src.getAccount().equals(dest.getAccount())) {
			return true;
		}
		return false;
	}

	@Override
	protected int compareRecords(UcidHistory src, UcidHistory dest) {
		if (src.getLastLoginTime() > dest.getLastLoginTime()) {
			return 1;
		}
		if (src.getLastLoginTime() < dest.getLastLoginTime()) {
			return -1;
		}
		return 0;
	}

}
