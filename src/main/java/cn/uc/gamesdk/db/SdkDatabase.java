/*
 * Describes the shared SDK database ucgame_sdk.db in /ucgamesdk/db at version 1, with the
 * ucid_history, cmccauthinfo and old_ucid_history schemas, and hands all of it to the CipherUtil
 * superclass.
 */
package cn.uc.gamesdk.db;

import java.util.ArrayList;

public class SdkDatabase extends CipherUtil {
	private static final String sdkDbName = "GameSdkDb";
	/** key for database */
	public static byte[] dbKey = new byte[0];
	/** directory for db file */
	private static final String dbDirPath = "/ucgamesdk/db";
	/** file name for db file */
	private static final String dbFileName = "ucgame_sdk.db";
	/** current database version */
	private static final int dbVersion = 1;

	/**
	 * Built once when the class loads; unlike PrivateDatabase, the directory holds no game id, so
	 * every game uses the same path.
	 */
	private static final ArrayList<TableSchema> tableSchemas = new ArrayList<TableSchema>();

	static {
		{
			TableSchema schema = new TableSchema(
					DatabaseSchema.UcidHistoryTable.createSql,
					DatabaseSchema.UcidHistoryTable.dropSql,
					DatabaseSchema.UcidHistoryTable.fromVersion,
					DatabaseSchema.UcidHistoryTable.toVersion);
			tableSchemas.add(schema);
		}
		{
			TableSchema schema = new TableSchema(
					DatabaseSchema.CmccAuthInfoTable.createSql,
					DatabaseSchema.CmccAuthInfoTable.dropSql,
					DatabaseSchema.CmccAuthInfoTable.fromVersion,
					DatabaseSchema.CmccAuthInfoTable.toVersion);
			tableSchemas.add(schema);
		}
		{
			TableSchema schema = new TableSchema(
					DatabaseSchema.OldUcidHistoryTable.createSql,
					DatabaseSchema.OldUcidHistoryTable.dropSql,
					DatabaseSchema.OldUcidHistoryTable.fromVersion,
					DatabaseSchema.OldUcidHistoryTable.toVersion);
			tableSchemas.add(schema);
		}
	}

	public SdkDatabase() {
		// Uses the six-argument superclass constructor, without the debug flag that
		// PrivateDatabase passes.
		super(sdkDbName, tableSchemas, dbVersion, dbFileName, dbDirPath, dbKey);
	}
}
