/*
 * Holds, for each SQLite table, its name, a CREATE TABLE statement built from that name, a DROP
 * TABLE IF EXISTS statement and two version numbers. The constants are plain strings and ints.
 * PrivateDatabase and SdkDatabase wrap groups of them in TableSchema objects, so a column change
 * here alters what those databases create. Every table starts with an INTEGER PRIMARY KEY column
 * named _id, and its other columns are TEXT or INTEGER.
 */
package cn.uc.gamesdk.db;

/**
 * Database Table Schema
 * 
 */
public class DatabaseSchema {
	/**
	 * UcidHistoryTable
	 */
	public class UcidHistoryTable {
		public static final String tableName = "ucid_history";

		/**
		 * Yields: CREATE TABLE ucid_history (_id INTEGER PRIMARY KEY, account TEXT, password TEXT,
		 * last_login_time INTEGER, is_random_password INTEGER );
		 */
		public static final String createSql = "CREATE TABLE "
				+ UcidHistoryTable.tableName
				+ " "
				+ "(_id INTEGER PRIMARY KEY, "
				+ "account TEXT, "
				+ "password TEXT, "
				+ "last_login_time INTEGER, "
				+ "is_random_password INTEGER "
				+ ");";

		public static final String dropSql = "DROP TABLE IF EXISTS "
				+ UcidHistoryTable.tableName + ";";
		/**
		 * Every table here uses fromVersion 0 and toVersion -1; the values are passed as they
		 * stand to TableSchema together with the create and drop statements.
		 */
		public static final int fromVersion = 0;
		public static final int toVersion = -1;
	}
	
	/**
	 * GameUserHistoryTable
	 */
	public class GameUserHistoryTable {
		public static final String tableName = "gameuser_history";

		/**
		 * Same columns as ucid_history except the last, binded_ucid TEXT, which stands where
		 * ucid_history has is_random_password INTEGER.
		 */
		public static final String createSql = "CREATE TABLE "
				+ GameUserHistoryTable.tableName
				+ " "
				+ "(_id INTEGER PRIMARY KEY, "
				+ "account TEXT, "
				+ "password TEXT, "
				+ "last_login_time INTEGER, "
				+ "binded_ucid TEXT "
				+ ");";

		/**
		 * Uses IF EXISTS, so running it when the table is absent does not fail.
		 */
		public static final String dropSql = "DROP TABLE IF EXISTS "
				+ GameUserHistoryTable.tableName;
		public static final int fromVersion = 0;
		public static final int toVersion = -1;
	}
	/**
	 * CmccAuthInfoTable
	 */
	public class CmccAuthInfoTable{
		public static final String tableName = "cmccauthinfo";
		
		/**
		 * Items here are joined with commas but no spaces, giving for example "lastupdate
		 * INTEGER,mobilenum TEXT,"; SQLite accepts this, and the table has ten columns after _id.
		 */
		public static final String createSql = "CREATE TABLE "
			+ CmccAuthInfoTable.tableName
			+ " "
			+ "(_id INTEGER PRIMARY KEY, "
			+ "lastupdate INTEGER,"
			+ "mobilenum TEXT,"
			+ "kvalue TEXT,"
			+ "uvalue TEXT,"
			+ "imsi TEXT,"
			+ "referurl TEXT,"
			+ "downurl TEXT,"
			+ "delaydown INTEGER,"
			+ "delaylogin INTEGER,"
			+ "lvalue TEXT"
			+ ");";
		
		public static final String dropSql = "DROP TABLE IF EXISTS "
			+ CmccAuthInfoTable.tableName;
		public static final int fromVersion = 0;
		public static final int toVersion = -1;
		
	}

	/**
	 * OldUcidHistoryTable: 1.x的UCID登录历史
	 */
	public class OldUcidHistoryTable {
		public static final String tableName = "old_ucid_history";

		/**
		 * Shares account, password and last_login_time with ucid_history but ends with a type
		 * INTEGER column in place of is_random_password.
		 */
		public static final String createSql = "CREATE TABLE "
				+ OldUcidHistoryTable.tableName + " " + "(_id INTEGER PRIMARY KEY, "
				+ "account TEXT, " + "password TEXT, "
				+ "last_login_time INTEGER, " + "type INTEGER " + ");";
		public static final String dropSql = "DROP TABLE IF EXISTS "
				+ OldUcidHistoryTable.tableName + ";";
		public static final int fromVersion = 0;
		public static final int toVersion = -1;
	}

	/**
	 * RexProjTable
	 */
	public class RexProjTable {
		public static final String tableName = "rex_proj";

		/**
		 * No FOREIGN KEY clause appears in any statement here, so SQLite checks no link between
		 * columns such as rex_proj_id and another table's _id.
		 */
		public static final String createSql = "CREATE TABLE "
				+ RexProjTable.tableName + " " + "(_id INTEGER PRIMARY KEY, "
				+ "rex_proj_nbr TEXT, " + "using_sd INTEGER, "
				+ "is_valid INTEGER, " + "state INTEGER, "
				+ "last_modified INTEGER" + ");";

		public static final String dropSql = "DROP TABLE IF EXISTS "
				+ RexProjTable.tableName + ";";
		public static final int fromVersion = 0;
		public static final int toVersion = -1;
	}

	/**
	 * RexNodeTable
	 */
	public class RexNodeTable {
		public static final String tableName = "rex_node";

		/**
		 * This table and rex_node_task both carry rex_proj_id, rex_node_nbr and entry; here the
		 * version column is named version, in rex_node_task it is new_ver.
		 */
		public static final String createSql = "CREATE TABLE "
				+ RexNodeTable.tableName + " " + "(_id INTEGER PRIMARY KEY, "
				+ "is_valid INTEGER, " + "last_modified INTEGER, "
				+ "rex_proj_id INTEGER, " + "rex_node_nbr TEXT, "
				+ "entry TEXT, " + "version TEXT " + ");";
		public static final String dropSql = "DROP TABLE IF EXISTS "
				+ RexNodeTable.tableName + ";";
		public static final int fromVersion = 0;
		public static final int toVersion = -1;
	}

	/**
	 * RexFileTable
	 */
	public class RexFileTable {
		public static final String tableName = "rex_file";

		/**
		 * rex_file carries rex_node_id INTEGER where the two tables above carry rex_proj_id;
		 * last_modified and state are INTEGER.
		 */
		public static final String createSql = "CREATE TABLE "
				+ RexFileTable.tableName + " " + "(_id INTEGER PRIMARY KEY, "
				+ "rex_node_id INTEGER, " + "rex_file_name TEXT, "
				+ "path TEXT, " + "last_modified INTEGER, " + "state INTEGER "
				+ ");";
		public static final String dropSql = "DROP TABLE IF EXISTS "
				+ RexFileTable.tableName + ";";
		public static final int fromVersion = 0;
		public static final int toVersion = -1;
	}

	/**
	 * RexNodeTaskTable
	 */
	public class RexNodeTaskTable {
		public static final String tableName = "rex_node_task";

		/**
		 * Eight columns including _id; down_path and oper are TEXT, and is_valid is INTEGER as in
		 * rex_proj and rex_node.
		 */
		public static final String createSql = "CREATE TABLE "
				+ RexNodeTaskTable.tableName + " " + "(_id INTEGER PRIMARY KEY, "
				+ "rex_proj_id INTEGER, " + "rex_node_nbr TEXT, "
				+ "entry TEXT, " + "new_ver TEXT, " + "is_valid INTEGER, "
				+ "down_path TEXT, " + "oper TEXT " + ");";
		public static final String dropSql = "DROP TABLE IF EXISTS "
				+ RexNodeTaskTable.tableName + ";";
		public static final int fromVersion = 0;
		public static final int toVersion = -1;
	}
}
