/*
 * Maps rows of the table to KulInfo and back, keyed by IMSI. Reads use the primary read connection
 * and writes use the primary writable one. toContentValues stamps lastupdate with the current time
 * on every insert and update. Callers choose between insert and update themselves; update returns
 * 0 when no row has the IMSI.
 */
package cn.uc.gamesdk.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import cn.uc.gamesdk.db.DatabaseSchema.CmccAuthInfoTable;
import cn.uc.gamesdk.db.SdkDatabase;
import cn.uc.gamesdk.model.KulInfo;

/**
 * 按IMSI保存的移动话费鉴权信息（cmccauthinfo表）。KUL三项：kvalue为移动登录key，uvalue为移动用户id，
 * lvalue为登录地址
 */
public class UserInfoDao extends SdkDatabase {
	private static final String TABLE_NAME = CmccAuthInfoTable.tableName;
	/**
	 * The order matters because findByImsi reads by index: mobilenum is index 0 and delaylogin is
	 * index 8.
	 */
	private static final String[] COLUMNS = { "mobilenum", "kvalue", "uvalue",
			"lvalue", "imsi", "referurl", "downurl", "delaydown", "delaylogin" };

	/**
	 * @return 该IMSI的鉴权信息，没有时为null
	 */
	public KulInfo findByImsi(String imsi) {
		Cursor cursor = getReadableDb().query(TABLE_NAME, COLUMNS,
				whereImsi(imsi), imsiArgs(imsi), null, null, null);
		KulInfo info = null;
		// Only the first matching row is used, even if several rows share an IMSI.
		if (cursor.moveToNext()) {
			info = new KulInfo();
			info.setPhoneNumber(cursor.getString(0));
			info.setCmccLoginKey(cursor.getString(1));
			info.setCmccUserId(cursor.getString(2));
			info.setLoginUrl(cursor.getString(3));
			info.setImsi(cursor.getString(4));
			info.setReferUrl(cursor.getString(5));
			info.setDownUrl(cursor.getString(6));
			info.setDelayDown(cursor.getInt(7));
			info.setDelayLogin(cursor.getInt(8));
		}
		closeCursor(cursor);
		return info;
	}

	public boolean insert(KulInfo info) {
		return insertValues(toContentValues(info), TABLE_NAME);
	}

	/**
	 * 按IMSI更新，返回更新的行数
	 */
	public int update(KulInfo info) {
		return getWritableDb().update(TABLE_NAME, toContentValues(info),
				whereImsi(info.getImsi()), imsiArgs(info.getImsi()));
	}

	private static String whereImsi(String imsi) {
		// A null IMSI needs IS NULL because imsi=? never matches NULL in SQL. imsiArgs returns
		// null to match, since there is then no placeholder to bind.
		return imsi == null ? "imsi IS NULL" : "imsi=?";
	}

	private static String[] imsiArgs(String imsi) {
		return imsi == null ? null : new String[] { imsi };
	}

	private ContentValues toContentValues(KulInfo info) {
		ContentValues values = new ContentValues();
		values.put("lastupdate", System.currentTimeMillis());
		values.put("mobilenum", info.getPhoneNumber());
		values.put("kvalue", info.getCmccLoginKey());
		values.put("uvalue", info.getCmccUserId());
		values.put("lvalue", info.getLoginUrl());
		values.put("imsi", info.getImsi());
		values.put("referurl", info.getReferUrl());
		values.put("downurl", info.getDownUrl());
		values.put("delaydown", info.getDelayDown());
		values.put("delaylogin", info.getDelayLogin());
		return values;
	}
}
