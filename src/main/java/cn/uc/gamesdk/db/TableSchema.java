/*
 * Value object that pairs a table's SQL with the inclusive version range CipherUtil.prepare uses
 * to decide whether to recreate the table.
 */
package cn.uc.gamesdk.db;

/**
 * 一张表的建表/删表语句，以及该表存在的数据库版本范围
 */
public class TableSchema {
	private String createSql;
	private String dropSql;
	private int fromVersion;
	/** 小于0表示没有上限 */
	private int toVersion;

	public TableSchema(String createSql, String dropSql, int fromVersion,
			int toVersion) {
		this.createSql = createSql;
		this.dropSql = dropSql;
		this.fromVersion = fromVersion;
		this.toVersion = toVersion;
	}

	public String getCreateSql() {
		return createSql;
	}

	public String getDropSql() {
		return dropSql;
	}

	/**
	 * 该表是否属于指定版本的数据库
	 */
	public boolean isInVersion(int version) {
		// Both bounds are inclusive: range 2..4 matches 2, 3 and 4, and range 2..-1 matches 2 and
		// every later version.
		return fromVersion <= version && (toVersion < 0 || toVersion >= version);
	}
}
