/*
 * Describes the per-game private database by passing a name, five table schemas, version 2, a file
 * name, a directory and a key to the CipherUtil superclass. The schemas are built once, in a
 * static block, from DatabaseSchema constants for the four rex tables and the game user history
 * table. The directory has the current game id inserted, so each game gets its own folder.
 */
package cn.uc.gamesdk.db;

import cn.uc.gamesdk.core.GameConfig;

import java.io.File;
import java.util.ArrayList;

public class PrivateDatabase extends CipherUtil {
	private static final boolean debug = false;
	
	private static final String privateDbName = "GamePrivateDb";
	/** key for database */
	public static byte[] dbKey = new byte[0];
	/** directory prefix for db file */
	private static final String dbDirPrefix = "/ucgamesdk/db/";
	/** file name for db file */
	private static final String dbFileName = "ucgame_private.db";
	/** current database version */
	private static final int dbVersion = 2;

	/**
	 * Filled only in the static initializer below and shared by every instance, in the order
	 * RexNodeTask, RexFile, RexNode, RexProj, GameUserHistory.
	 */
	private static final ArrayList<TableSchema> tableSchemas = new ArrayList<TableSchema>();

	static {
		{
			TableSchema schema = new TableSchema(
					DatabaseSchema.RexNodeTaskTable.createSql,
					DatabaseSchema.RexNodeTaskTable.dropSql,
					DatabaseSchema.RexNodeTaskTable.fromVersion,
					DatabaseSchema.RexNodeTaskTable.toVersion);
			tableSchemas.add(schema);
		}

		{
			TableSchema schema = new TableSchema(
					DatabaseSchema.RexFileTable.createSql,
					DatabaseSchema.RexFileTable.dropSql,
					DatabaseSchema.RexFileTable.fromVersion,
					DatabaseSchema.RexFileTable.toVersion);
			tableSchemas.add(schema);
		}

		{
			TableSchema schema = new TableSchema(
					DatabaseSchema.RexNodeTable.createSql,
					DatabaseSchema.RexNodeTable.dropSql,
					DatabaseSchema.RexNodeTable.fromVersion,
					DatabaseSchema.RexNodeTable.toVersion);
			tableSchemas.add(schema);
		}

		{
			TableSchema schema = new TableSchema(
					DatabaseSchema.RexProjTable.createSql,
					DatabaseSchema.RexProjTable.dropSql,
					DatabaseSchema.RexProjTable.fromVersion,
					DatabaseSchema.RexProjTable.toVersion);
			tableSchemas.add(schema);
		}
		
		{
			TableSchema schema = new TableSchema(
					DatabaseSchema.GameUserHistoryTable.createSql,
					DatabaseSchema.GameUserHistoryTable.dropSql,
					DatabaseSchema.GameUserHistoryTable.fromVersion,
					DatabaseSchema.GameUserHistoryTable.toVersion);
			tableSchemas.add(schema);
		}
	}

	/**
	 * GameConfig.gameParams must already hold the game id here, because the directory is fixed when
	 * the object is built.
	 */
	public PrivateDatabase() {
		// Example: with game id 123 and File.separator "/", the directory becomes
		// /ucgamesdk/db/123/ ; the debug constant, false here, is passed as the last argument.
		super(privateDbName, tableSchemas, dbVersion, dbFileName, dbDirPrefix
				+ GameConfig.gameParams.getGameId() + File.separator, dbKey, debug);
	}
}
