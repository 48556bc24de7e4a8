/*
 * Wraps one private SharedPreferences file with typed getters and setters, one pair per entry key.
 * Every accessor except getEditor first calls initPreferences, which opens the file through
 * AppContext.getContext() the first time, so AppContext must already hold a context. Getters
 * return a fixed default when a key is absent, and setters write through an Editor and commit
 * synchronously. The synchronized methods, including initPreferences, share the class lock, so two
 * threads cannot both open the file.
 */
package cn.uc.gamesdk.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import cn.uc.gamesdk.core.AppContext;
import cn.uc.gamesdk.log.UCLogger;

public class SdkPreference {
	private static final String TAG = "SdkPreference";
	private static final String KEY_REX_LAST_UPDATE_TIME = "cn.uc.gamesdk.rex.lastupdatetime";
	private static final String KEY_REX_IS_DOWNLOADING = "cn.uc.gamesdk.rex.isdownloading";
	/**
	 * Name of the preference file; the other KEY_ constants are entry keys inside it.
	 */
	private static final String KEY_PREF_NAME = "cn.uc.gamesdk.pref";
	private static final String KEY_CMCC_LOGIN_RESULT = "cn.uc.gamesdk.cmcc.pay.loginresult";
	private static final String KEY_CMCC_DOWNLOAD_AUTH_TIME="cn.uc.gamesdk.cmcc.download.authentication.time";
	private static final String KEY_SI = "cn.uc.gamesdk.si";
	private static final String KEY_APP_CACHE_POLICY = "cn.uc.gamesdk.appcachepolicy";
	private static final String KEY_REX_PROJ_DIR_SIZE = "cn.uc.gamesdk.lastrexprojdirsize";
	private static final String KEY_USER_ACCOUNT_TYPE = "cn.uc.gamesdk.useraccounttype";
	private static final String KEY_REX_DEFAULT_PACKAGE_LAST_PACK_TIME = "cn.uc.gamesdk.rexDefaultPackageLastPackTime";
	private static final String KEY_REX_CONFIG_OPTION = "cn.uc.gamesdk.rexconfigoption";
	private static final String KEY_CHANNEL_ID = "cn.uc.gamesdk.channelid";
	/**
	 * Set lazily by initPreferences and kept for the life of the process.
	 */
	private static SharedPreferences preferences = null;
	
	/**
	 * Checks for null again under the class lock, because callers test preferences without holding
	 * it.
	 */
	private synchronized static void initPreferences() {
		if (preferences == null) {
			preferences = AppContext.getContext().getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE);
		}
	}
	
	public static boolean isDownloading(){
		if(preferences == null) {
			initPreferences();
		}
		// If the file could not be opened, this getter returns the same false as a missing key.
		if(preferences != null){
			return preferences.getBoolean(KEY_REX_IS_DOWNLOADING, false);
		} 
		return false;
	}
	
	public static synchronized void setDownloading(boolean rexIsDownloading){
		if (preferences == null) {
			initPreferences();
		}
		Editor editor = preferences.edit();
		editor.putBoolean(KEY_REX_IS_DOWNLOADING, rexIsDownloading);
		// commit writes to disk before it returns; its success flag is ignored.
		editor.commit();
	}

	public static String getRexDefaultPackageLastPackTime() {
		if (preferences == null) {
			initPreferences();
		}
		if(preferences != null){
			// A missing key gives an empty string, while an unopened file gives null, so callers
			// must handle both.
			return preferences.getString(KEY_REX_DEFAULT_PACKAGE_LAST_PACK_TIME, "");
		} 
		return null;
	}
	
	public static synchronized void setRexDefaultPackageLastPackTime(String lastPackTime){
		if (preferences == null) {
			initPreferences();
		}
		Editor editor = preferences.edit();
		editor.putString(KEY_REX_DEFAULT_PACKAGE_LAST_PACK_TIME, lastPackTime);
		editor.commit();
	}
	
	
	public static long getRexLastUpdateTime() {
		if (preferences == null) {
			initPreferences();
		}
		if(preferences != null){
			// A missing entry reads as 0, the same as a stored 0.
			return preferences.getLong(KEY_REX_LAST_UPDATE_TIME, 0l);
		} 
		return 0;
	}
	
	public static synchronized void setRexLastUpdateTime(long rexLastUpdateTime){
		if (preferences == null) {
			initPreferences();
		}
		Editor editor = preferences.edit();
		editor.putLong(KEY_REX_LAST_UPDATE_TIME, rexLastUpdateTime);
		editor.commit();
	}
	
	/**
	 * Unlike the other accessors this does not open the file, so it returns null until some other
	 * method here has run. Changes made through the returned Editor are saved only when the caller
	 * commits or applies them.
	 */
	public static Editor getEditor(){
		return preferences == null ? null: preferences.edit();
	}
	/**移动下载鉴权
	 * 上次走验证的时间戳
	 */
	public static synchronized void setCmccDownloadAuthTime(long timestamp){
		if (preferences == null) {
			initPreferences();
		}
		Editor editor = preferences.edit();
		editor.putLong(KEY_CMCC_DOWNLOAD_AUTH_TIME, timestamp);
		editor.commit();
	}
	/**移动下载鉴权
	 * 获取上次走验证的时间戳
	 */
	public static long getCmccDownloadAuthTime(){
		if(preferences == null) {
			initPreferences();
		}
		if(preferences != null){
			return preferences.getLong(KEY_CMCC_DOWNLOAD_AUTH_TIME, 0l);
		} 
		return 0;
	}

	/**
	 * 移动登陆信息缓存
	 */
	public static synchronized void setCmccLoginResult(String jsonString){
		if (preferences == null) {
			initPreferences();
		}
		Editor editor = preferences.edit();
		editor.putString(KEY_CMCC_LOGIN_RESULT, jsonString);
		editor.commit();
	}
	
	public static String getCmccLoginResult() {
		if (preferences == null) {
			initPreferences();
		}
		if(preferences != null){
			// A missing login result and an unopened file both give null.
			return preferences.getString(KEY_CMCC_LOGIN_RESULT, null);
		} 
		return null;
	}
	
   /**
	* 是否已保存SI
	*/
	public static boolean isSiApplied() {
		String si = getSi();
		UCLogger.debug(TAG, "isSiApplied", "si="+si);
		// Any stored string, even an empty one, counts as applied; only a missing entry or an
		// unopened file gives false.
		return (null != si ? true : false);
	}

	public static synchronized void setSi(String paramString) {
		if (preferences == null) {
			initPreferences();
		}
		Editor editor = preferences.edit();
		editor.putString(KEY_SI, paramString);
		editor.commit();
	}


	/**
	 * 获取保存的SI
	 */
	public static String getSi() {
		if (preferences == null) {
			initPreferences();
		}
		if(preferences != null){
			return preferences.getString(KEY_SI, null);
		} 
		return null;
	}
	
   /**
	* 缓存用户登录类型
	* @param type
	*/
	public synchronized static void setUserAccountType(int type) {
		if (preferences == null) {
			initPreferences();
		}
		Editor editor = preferences.edit();
		editor.putInt(KEY_USER_ACCOUNT_TYPE, type);
		editor.commit();
	}


	/**
	 * 获取缓存的用户登录类型
	 */
	public static int getUserAccountType() {
		if (preferences == null) {
			initPreferences();
		}
		if(preferences != null){
			// Returns 0 when no type has been cached, so a stored 0 cannot be told apart from
			// none.
			return preferences.getInt(KEY_USER_ACCOUNT_TYPE, 0);
		} 
		return 0;
	}
	
	public static void setAppCachePolicy(int appCachePolicy) {
		if (preferences == null) {
			initPreferences();
		}
		Editor editor = preferences.edit();
		editor.putInt(KEY_APP_CACHE_POLICY, appCachePolicy);
		editor.commit();
	}

	public static int getAppCachePolicy() {
		if (preferences == null) {
			initPreferences();
		}
		if(preferences != null){
			return preferences.getInt(KEY_APP_CACHE_POLICY, 0);
		} 
		return 0;
	}
	
	/**
	 * 最后一次rex目录文件的大小
	 * @param rexProjDirSize
	 */
	public static void setRexProjDirSize(long rexProjDirSize){
	    if(preferences == null){
	        initPreferences();
	    }
	    Editor editor = preferences.edit();
	    editor.putLong(KEY_REX_PROJ_DIR_SIZE, rexProjDirSize);
	    editor.commit();
	}

	/**
	 * 获取最后一次rex目录文件的大小
	 * @return long
	 */
	public static long getRexProjDirSize(){
	    if(preferences == null){
            initPreferences();
        }
	    if(preferences != null){
	        return preferences.getLong(KEY_REX_PROJ_DIR_SIZE, 0);
	    }
	    return 0;
	}
	
	/**
	 * Tells a stored size of 0 apart from no size ever stored, which getRexProjDirSize cannot do
	 * because both read as 0.
	 */
	public static boolean hasRexProjDirSize(){
        if(preferences == null){
            initPreferences();
        }
        if(preferences != null){
            return preferences.contains(KEY_REX_PROJ_DIR_SIZE);
        }
        return false;
    }
	
	
	//设置渠道ID, 保存
	public synchronized static void setChannelId(String value){
	   if (preferences == null) {
	       initPreferences();
	   }
	   Editor editor = preferences.edit();
	   editor.putString(KEY_CHANNEL_ID, value);
	   editor.commit();
	}
	
	//获取渠道ID
	public static String getChannelId(){
	    if (preferences == null) {
            initPreferences();
        }
        if(preferences != null){
            // A missing channel id gives null here, while an unopened file gives an empty string.
            return preferences.getString(KEY_CHANNEL_ID, null);
        } 
        return "";
	}
	
	
	//设置配置项, 保存
	public synchronized static void setRexConfigOption(String value){
	   if (preferences == null) {
	       initPreferences();
	   }
	   Editor editor = preferences.edit();
	   editor.putString(KEY_REX_CONFIG_OPTION, value);
	   editor.commit();
	}
	
	//获取配置项
	public static String getRexConfigOption(){
	    if (preferences == null) {
            initPreferences();
        }
        if(preferences != null){
            // Same split as getChannelId: null for a missing entry, empty string when the file
            // could not be opened.
            return preferences.getString(KEY_REX_CONFIG_OPTION, null);
        } 
        return "";
	}
}
