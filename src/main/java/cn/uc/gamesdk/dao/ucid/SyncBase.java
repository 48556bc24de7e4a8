/*
 * Generic two-way sync between an internal list and an sd card list of records. sync holds a lock
 * shared by all subclasses and calls loadRecords, then computeDifferSets, then applyDifferSets, in
 * that order. Subclasses decide record identity (isSameRecord) and recency (compareRecords).
 * Direction 0 means an internal record is copied to the sd side, and direction 1 means the
 * reverse.
 */
package cn.uc.gamesdk.dao.ucid;

import cn.uc.gamesdk.log.UCLogger;

import java.util.ArrayList;

/**
 * 同步基类 比较最近一次更新时间后补差，以UCID或account为匹配项
 */
public abstract class SyncBase<T> {
	public static final String TAG = "SyncBase<T>";
	/**
	 * Must be non-null whenever sdCardRecords is non-null, because computeDifferSets iterates it
	 * without a check.
	 */
	protected ArrayList<T> internalRecords;
	protected ArrayList<T> sdCardRecords;
	/**
	 * A static field of a generic class is shared, so UcidSync and GameUserSync never sync at the
	 * same time.
	 */
	private static byte[] LOCK = new byte[0];

	protected abstract void loadRecords();

	protected abstract void applyDifferSets(ArrayList<DifferSet<T>> differSets);

	// 两个记录的ID是否相同
	protected abstract boolean isSameRecord(T src, T dest);

	// 两个记录的时间先后，前大于后则返回>0
	protected abstract int compareRecords(T src, T dest);

	/**
	 * 同步内置外置两个数据库
	 */
	public void sync() {
		synchronized (LOCK) {
			UCLogger.debug(TAG, "sync", "");
			loadRecords();
			UCLogger.debug(TAG, "sync", "");
			ArrayList<DifferSet<T>> differSets = computeDifferSets();
			UCLogger.debug(TAG, "sync", "执行同步操作");
			applyDifferSets(differSets);
		}
	}

	/**
	 * 生成信息同步补差集 内置中历史记录时间大于SD卡中时更新SD卡中记录，反之则更新内置记录，SD卡中没有记录时将内置中该记录复制到SD卡中，反之亦然
	 */
	private ArrayList<DifferSet<T>> computeDifferSets() {
		ArrayList<DifferSet<T>> differSets = new ArrayList<DifferSet<T>>();
		// Remembers which sd records found an internal partner, so the remaining ones can become
		// inserts toward internal storage.
		ArrayList<Integer> matchedSdRecordIndexes = new ArrayList<Integer>();
		if (sdCardRecords != null) {
			for (int i = 0; i < internalRecords.size(); i++) {
				DifferSet<T> ds = new DifferSet<T>();
				boolean sdCardExistedRecordFlag = false;
				for (int j = 0; j < sdCardRecords.size(); j++) {
					T sdHistory = sdCardRecords.get(j);
					T internalHistory = internalRecords.get(i);
					// The first sd match wins (break), so duplicate sd accounts after it are
					// treated as unmatched.
					if (isSameRecord(sdHistory, internalHistory)) {
						ds.operation = "update";
						ds.record = sdHistory;
						// Example: sd time 300 against internal 200 gives an update with direction
						// 1 that carries the sd record; 200 against 300 gives direction 0 with the
						// internal record. Equal times add nothing but still count as matched.
						if (compareRecords(sdHistory, internalHistory) > 0) {
							ds.direction = 1;
							UCLogger.debug(TAG, "genDifferSets", "");
							differSets.add(ds);
						} else if (compareRecords(sdHistory, internalHistory) < 0) {
							ds.direction = 0;
							ds.record = internalHistory;
							UCLogger.debug(TAG, "genDifferSets", "");
							differSets.add(ds);
						}
						matchedSdRecordIndexes.add(j);
						sdCardExistedRecordFlag = true;
						break;
					}
				}
				// An internal record with no sd partner is copied to the sd side.
				if (!sdCardExistedRecordFlag) {
					UCLogger.debug(TAG, "genDifferSets", "");
					ds.record = internalRecords.get(i);
					ds.direction = 0;
					ds.operation = "insert";
					differSets.add(ds);
				}
			}
			// Example: internal {a,b} and sd {b,c} give insert a (direction 0), an update for b
			// decided by time, and insert c (direction 1).
			for (int k = 0; k < sdCardRecords.size(); k++) {
				if (!matchedSdRecordIndexes.contains(k)) {
					DifferSet<T> ds = new DifferSet<T>();
					ds.direction = 1;
					ds.record = sdCardRecords.get(k);
					ds.operation = "insert";
					differSets.add(ds);
					UCLogger.debug(TAG, "genDifferSets", "");
				}
			}
		}
		// Empty when sdCardRecords is null, so applyDifferSets then writes nothing.
		return differSets;
	}
}
