/*
 * Keeps the web UI resource projects on local storage usable by copying bundled assets on first
 * run, checking integrity on later runs, applying pending updates and clearing data when a step
 * fails. checkInitialized is the main entry: it resets the shared update state in RexUpdateChecker
 * under callbackLock, then either validates the stored project or hands first initialization to
 * initCallback. Both paths rebuild the entry paths through RexPathHelper, tell uiRexCtrlListener
 * with an empty string that resources are ready, and install an update-frequency interceptor that
 * can start a background download through checkDownload. The static flags set by loadConfig decide
 * whether the update paths run at all.
 */
package cn.uc.gamesdk.rex;

import android.content.Intent;

import cn.uc.gamesdk.core.AppContext;
import cn.uc.gamesdk.core.GameConfig;
import cn.uc.gamesdk.core.ResultCallback;
import cn.uc.gamesdk.core.ResultHandler;
import cn.uc.gamesdk.db.DaoFactory;
import cn.uc.gamesdk.dao.NodeTaskDao;
import cn.uc.gamesdk.dao.RexFileDao;
import cn.uc.gamesdk.dao.RexNodeDao;
import cn.uc.gamesdk.dao.RexProjDao;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.model.RexFile;
import cn.uc.gamesdk.model.RexNode;
import cn.uc.gamesdk.model.RexProj;
import cn.uc.gamesdk.network.SdkResponse;
import cn.uc.gamesdk.network.UpdateFreqInterceptor;
import cn.uc.gamesdk.storage.SdkPreference;
import cn.uc.gamesdk.util.CommonUtil;
import cn.uc.gamesdk.util.FileCallback;
import cn.uc.gamesdk.util.FileUtil;
import cn.uc.gamesdk.util.StringUtils;
import cn.uc.gamesdk.view.SdkWebActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Every member is static, so the listener, the flags and the update state in RexUpdateChecker are
 * shared by all callers and threads.
 */
public class UiRexController {
	// =========================================================================
	// constants
	// =========================================================================
    public static final String TAG = "UIRexCtrl";
    public static final int MAX_CONCURRENT_TASKS = 4;
    
    public static final String EMPTY_STRING = "";
    
    public static final String ENV_DEV = "dev";
    public static final String ENV_TEST = "test";
    public static final String ENV_BETA = "beta";

    /**
     * Filled only by loadConfig; keeps its empty default when the config omits the key.
     */
    public static String initRexConfigOption = EMPTY_STRING;
    
    // =========================================================================
	// variables
	// =========================================================================
	public static final String UI_URL_KEY = "ui_url_key";

    /**
     * Replaced on each checkInitialized call, then told once resources are ready, whether by
     * checkInitialized itself, initCallback or checkUpdateAsync with isInit set.
     */
    public static ResultCallback<String> uiRexCtrlListener = null;
	
	public static int updateFreq = -1;
	/**
	 * Set by loadConfig; nothing else in this class reads it.
	 */
	public static boolean initEnabled = true;
	/**
	 * When false, syncCheckUpdate only rebuilds entries and returns false, and checkDownload
	 * returns at once.
	 */
	public static boolean updateEnabled = true;
    
    // =========================================================================
	// private constants
	// =========================================================================
	private static final long MILLIS_PER_HOUR = 1000 * 3600;
	
	// =========================================================================
	// public interfaces
	// =========================================================================
    public static boolean isUpdateDisabled(){
    	return false;
    }
    

    /**
     * Only forwards the URL to RexPathHelper; no stored project or database is touched.
     */
    public static void setUiHtmlEntry(String entryUrl) {
    	RexPathHelper.setEntryOption(entryUrl);
    }
    
    /**
     * Tests only that the argument is non-empty; it does not check that RexPathHelper knows the
     * entry.
     */
    public static boolean hasUiHtmlEntry(String entryUrl) {
    	return !StringUtils.isEmpty(entryUrl);
    }
    
    /** 
     * 注册下载回调，如果当前不在更新过程中，立即回调false
     * 超过60秒仍未回调的，回调false
     * @param listener
     */
    public synchronized static void setRexDownloadListener(final ResultCallback<Boolean> listener) {
    	//如果是正在执行更新过程中，就必须等到更新成功之后才调用
    	//防止资源没有更新成功，用户先进入资源状态就失败了
    	synchronized (RexUpdateChecker.callbackLock) {
    		// The check and the swap happen under callbackLock, so an update finishing on another
    		// thread cannot consume the old callback halfway through.
    		if(RexUpdateChecker.updating) {
    			// A listener still waiting gets false, as on a timeout, before the new one takes its place.
    			if(RexUpdateChecker.updateCallback != null) {
    				RexUpdateChecker.updateCallback.onResult(false);
    			}
        		RexUpdateChecker.updateCallback = listener;
    		} else {
        		RexUpdateChecker.updateCallback = null;
    			// Called while holding callbackLock, so the listener must be non-null and must not
    			// block for long.
    			listener.onResult(false);
    		}
    	}
    	
    	//超时控制
    	new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// An interrupt is only printed; the timeout check then runs early instead of
					// after the full minute.
					Thread.sleep(60 * 1000);
				} catch(InterruptedException e){
					e.printStackTrace();
				}
				
				// The timeout thread starts even when the listener was already answered; the slot
				// is then null or another listener, so the identity test skips it and no second
				// false is sent.
				synchronized (RexUpdateChecker.callbackLock) {
					// The callback is still this listener only if nothing has consumed or replaced it
					// within 60 seconds. It then gets false and is cleared.
					if(RexUpdateChecker.updateCallback == listener) {
						UCLogger.debug(TAG, "setRexDownloadListener", "下载回调超时");
						RexUpdateChecker.updateCallback.onResult(false);
						RexUpdateChecker.updateCallback = null;
					}
				}
			}
		}).start();
    }
    
    /** 
     * 某些情况下需要在等待Rex初始化结束走其他逻辑，但是又不想被线程等待卡住
     * 可以通过这个方法去判断，之后启动定时任务，或者编写相关资源初始化恢复逻辑
     * @return
     */
    public static boolean isRexInitialized() {
    	// Also true before any update has ever started, because the flag is false until an update
    	// sets it.
    	return !RexUpdateChecker.updating;
    }
    
    public static void initUiHtmlEntryConf() {
        // 获取保存在数据库中的资源动态解析结果
    	UCLogger.recordCost(TAG, "initUIHtmlEntryConf", "enter", EMPTY_STRING);
    	// The cost logs around the call measure how long rebuilding the entries from the database
    	// takes.
    	RexPathHelper.initEntryConf();
    	UCLogger.recordCost(TAG, "initUIHtmlEntryConf", "cost", EMPTY_STRING);
    }
    
    /**
     * 当前台更新条件达到之后，启动前台更新,SdkWebActivity
     */
    public static void startFrontDownload(int action){
    	UCLogger.debug(TAG, "frontDownloadAndUnzip", "前台下载与更新");
    	
    	// Started from the application context, which is why FLAG_ACTIVITY_NEW_TASK is among the
    	// flags.
    	Intent intent = new Intent(GameConfig.appContext, SdkWebActivity.class);
        intent.putExtra(SdkWebActivity.ACTIVITY_WORK_TYPE, SdkWebActivity.ACTIVITY_WORK_TYPE_REX_UPDATE);
        intent.putExtra(SdkWebActivity.SDK_REX_ACTION, SdkWebActivity.SDK_REX_ACTION_INIT);
        // SINGLE_TOP with CLEAR_TOP brings an existing SdkWebActivity forward rather than stacking
        // a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        GameConfig.appContext.startActivity(intent);
    }
   
    public static void resetResources() {
    	UCLogger.update(TAG, "checkInitialized", "检查初始化－初始化和更新被屏蔽isInitUpdateVailable＝false，资源被重置");

        // Both storage roots are cleared, because this method has no flag telling which one holds
        // the data.
        clearRexData(true);
        clearRexData(false);
        
        RexProjDao dao = DaoFactory.getRexProjDao();
        RexNodeDao nodeDao = DaoFactory.getRexNodeDao();
        RexFileDao fileDao = DaoFactory.getRexFileDao();
        
        dao.deleteAllRexProjs();
        nodeDao.deleteAll();
        fileDao.deleteAll();
        
        //重新更新之后，reset了所有资源数据，所以需要重新设置一下路径
        //否则用的时候直接拿到顶层路径就用了，就用不到前面初始化的数据了
        RexPathHelper.initEntryConf();
    }
    /**
     * 单线程执行，在本地解析来完成链接的更新与初始化
     * @param beUsingSDCard
     * @param initUpdateFreq - 为0且不在后台模式时启动前台更新
     * @param listener
     */
    public static boolean checkInitialized(boolean beUsingSDCard, int initUpdateFreq, ResultCallback<String> listener) {
    	// Update state is reset on every call; a callback left from an earlier run gets false.
    	uiRexCtrlListener = listener;
    	// Setting updating to false under the lock means a listener registered from now on is
    	// answered false at once rather than kept waiting.
    	synchronized (RexUpdateChecker.callbackLock) {
    		RexUpdateChecker.updating = false;
    		if(RexUpdateChecker.updateCallback != null) {
    			RexUpdateChecker.updateCallback.onResult(false);
    		}
    		RexUpdateChecker.updateCallback = null;
    	}

    	UCLogger.update(TAG, "checkInitialized", "检查初始化开始");
        RexProjDao dao = DaoFactory.getRexProjDao();
        // A null result means nothing has been installed yet, which sends control to the
        // first-initialization branch.
        RexProj proj = dao.getValidRexProj(beUsingSDCard);
        
        if (proj != null) {
        	UCLogger.update(TAG, "checkInitialized", "检查初始化－有效资源项目：" + proj.toJsonString());
        	
        	//从默认资源项目获取
        	String defaultRexPkgTime = RexPathHelper.getDefaultRexProj().getPackTime();
        	//上次保存的打包时间
        	String curRexPkgTime = SdkPreference.getRexDefaultPackageLastPackTime();
        	
        	// initializeHtml saves the bundled pack time, so this differs only when the assets
        	// shipped with the app changed, or when nothing was saved yet and the stored value
        	// does not equal the bundled one.
        	if(!defaultRexPkgTime.equals(curRexPkgTime)) {
        		UCLogger.update(TAG, "checkInitialized", "检查初始化－默认资源打包时间不一致，执行初始化，"
        				+ "当前打包时间：" + defaultRexPkgTime + "上次打包时间:" + curRexPkgTime);
        		
        		// Only the internal-storage root is deleted here, whatever beUsingSDCard says;
        		// clearRexData empties every table either way.
        		UiRexController.clearRexData(false);
        		//跟首次启动一样
        		runFirstInitialization(beUsingSDCard);
        		
        	} else {
        		// Read before the integrity checks; a non-null active project is applied by
        		// RexProjectUpdater once the size check passes.
        		RexProj activeProj = dao.getActiveRexProj();
				
		        	try {
		        		// The result is not used and the method only logs; the catch keeps an
		        		// exception in it from skipping the size check below.
		        		checkIntegrityByFileList(proj);
		        	}catch(Exception e){
		        		UCLogger.errorWithException(TAG, "checkInitialized", "SDK INNER API call error", EMPTY_STRING, e);
		        	}

				//校验文件夹大小
        		boolean isIntegrityCheckSucc = checkIntegrityByFileSize(proj);
        		
        		//如果有效项目校验失败，就重置资源文件夹
        	    if (!isIntegrityCheckSucc) {
            		UCLogger.update(TAG, "checkInitialized", "检查初始化－完整性校验失败");

            	    // Copies the bundled assets again in place of the data that failed the check.
            	    resetResourceData(beUsingSDCard);
            		
            	} else {
            		UCLogger.update(TAG, "checkInitialized",  "检查初始化－完整性校验成功");
            		
            		if(activeProj != null) {
                		UCLogger.update(TAG, "checkInitialized",  "检查初始化－需要更新的资源项目：" + activeProj);
                		
                		// A failed update falls back to the bundled assets through
                		// resetResourceData rather than leaving a half-applied project.
                		boolean isUpdateSucc = RexProjectUpdater.updateRexProject(activeProj);

                		if(isUpdateSucc) {
                    		UCLogger.update(TAG, "checkInitialized",  "检查初始化－更新成功");
                		} else {
                    		UCLogger.update(TAG, "checkInitialized",  "检查初始化－更新失败");
                    		resetResourceData(beUsingSDCard);
                		}
            		} else {
                		// With frequency 0 in the foreground, SdkWebActivity runs the update, and
                		// the early return skips the entry rebuild, the ready notice and the
                		// interceptor below.
                		if(!GameConfig.backgroundMode && initUpdateFreq == 0) {
                    		UCLogger.update(TAG, "checkInitialized",  "检查初始化－前台更新");
                			startFrontDownload(1);
                			return true;
                		}
                		
                		// Otherwise the frequency is checked against the last update time, and a
                		// background download may start.
                		checkDownload(initUpdateFreq, beUsingSDCard);
            		}
            	}
    		}
        	
        	// Runs after any reset, update or re-copy above, so the entries point at whatever data
        	// is now stored.
        	initUiHtmlEntryConf();
        	
	        //通知监听器资源已就绪
	        if(uiRexCtrlListener != null) {
	        	uiRexCtrlListener.onResult(EMPTY_STRING);
	        }
	        
	        // Installs a fresh interceptor for the current storage choice, replacing any earlier
	        // one.
	        scheduleUpdateListener(beUsingSDCard);
        } else {
			// The listener is told resources are ready once first initialization has run.
			// The isRunning guard keeps a second call from starting first initialization again.
			if(initCallback.isRunning()) {
    			if(GameConfig.debugMode) {
    				AppContext.showMessage("调试模式提示：资源初始化逻辑已经在运行");
    			}
            } else {
            	// Passes the storage choice to initCallback, whose handle performs the first
            	// initialization.
            	initCallback.start(beUsingSDCard);
            }
        }
        
        // Every path returns true, so the result carries no success information.
        return true;
    }
    
    /**
     * First initialization builds the entries from the installed project and registers the update
     * listener, which would otherwise never be set on this path; then the listener is told.
     */
    private static final ResultHandler<Boolean> initCallback = new ResultHandler<Boolean>() {
		@Override
		public void handle(Boolean beUsingSDCard) {
			// If the copy fails, runFirstInitialization tries a server download; no result comes
			// back, and the listener below is told either way.
			runFirstInitialization(beUsingSDCard);
			initUiHtmlEntryConf();

			if(GameConfig.debugMode) {
				AppContext.showMessage("调试模式提示：资源初始化执行完毕");
			}
			
		    //首次执行完初始化需要注册，否则不能监听后台消息
			scheduleUpdateListener(beUsingSDCard);

	        //通知监听器资源已就绪
	        if(uiRexCtrlListener != null) {
	        	uiRexCtrlListener.onResult(EMPTY_STRING);
	        }
        }
	};
    
    /**
     * Each call installs a new interceptor that captures beUsingSDCard, so the latest caller's
     * storage choice wins.
     */
    private static void scheduleUpdateListener(final boolean beUsingSDCard) {
    	//监听更新频率
        SdkResponse.setUpdateFreqInterceptor(new UpdateFreqInterceptor() {
			@Override
			public void onUpdateFreq(int freq) {
				//如果当前已经在更新，或者已有待更新的资源项目，就不执行checkDownload
				if(!RexUpdateChecker.updating && !hasValidProject(beUsingSDCard)) {
					// The frequency arrives from a server response and is tested against the last
					// update time inside checkDownload.
					checkDownload(freq, beUsingSDCard);
				} else {
					UCLogger.update(TAG, "handle", "更新频率监听－资源已在下载或者已有更新，对此更新频率不做任何操作");
				}
			}
		});
    }

	/**
	 * Order matters: copy the bundled assets first, and only when that fails clear the leftovers
	 * and download from the server.
	 */
	private static void runFirstInitialization(boolean beUsingSDCard) {
		UCLogger.update(TAG, "checkInitialized", "检查初始化－未初始化,执行初始化");
		    	
		// initializeHtml returns false on a failed copy or a failed node save, and both leave
		// partial files or rows to clear.
		if(!initializeHtml(beUsingSDCard)){
			UCLogger.update(TAG, "checkInitialized", "检查初始化－执行初始化失败，请求服务器实时执行下载更新");
			
			//初始化失败，先清理残留的资源数据
			clearRexData(beUsingSDCard);
			
			// Called with null because no project is installed at this point; the download runs on
			// the caller's thread.
			boolean isDownloadSucc = RexUpdateChecker.checkUpdate(beUsingSDCard, null);
			//如果下载成功，直接在当前线程解析zip
			if(isDownloadSucc) {
				UCLogger.update(TAG, "checkInitialized", "检查初始化－执行初始化失败，请求服务器实时执行下载成功");
				// Unpacking happens right after the download so resources exist before the caller
				// goes on; if the download fails, nothing further is tried.
				boolean isUpdateSucc = RexProjectUpdater.checkAndUpdate(beUsingSDCard);
				
				if(isUpdateSucc) {
					UCLogger.update(TAG, "checkInitialized", "检查初始化－执行初始化失败，请求服务器实时执行更新成功");
				} else {
					UCLogger.error(TAG, "checkInitialized", "resource manager error",
							"检查初始化－没有资源项目，请求下载也失败，你这是坑爹啊～～");
				}
			}
		}
    }
    
    /**
     * Runs on a new thread; listener must be non-null, and it is told before uiRexCtrlListener and
     * before the interceptor is installed.
     */
    public static void checkUpdateAsync(final boolean isInit, final boolean beUsingSDCard, final ResultCallback<String> listener) {
    	new Thread(new Runnable() {
			@Override
			public void run() {
		    	syncCheckUpdate(beUsingSDCard);

		    	listener.onResult(EMPTY_STRING);
		        
		        if(isInit && uiRexCtrlListener != null) {
		        	uiRexCtrlListener.onResult(EMPTY_STRING);
		        }
		        
			    //首次执行完初始化需要注册，否则不能监听后台消息
				scheduleUpdateListener(beUsingSDCard);
			}
		}).start();
    }
    
    /**
     * 做二件事:
     * 1. 分发执行地址
     * 2. 执行更新
     * @param beUsingSDCard
     */
    public static boolean syncCheckUpdate(boolean beUsingSDCard) {
    	// Stays true when the download reports false, so no update available and a failed download
    	// both return true; only a failed unpack sets it false.
    	boolean isSucc = true;
    	//如果禁用更新机制，不处理
    	if(!updateEnabled) {
    		// Even with updates disabled, entries are rebuilt from the current database so lookups
    		// still work.
    		RexPathHelper.initEntryConf();
    		UCLogger.update(TAG, "syncCheckUpdate", "更新评率为零-没有启用更新机制");
    		return false;
    	} else {
        	RexProjDao dao = new RexProjDao();
        	RexProj proj = dao.getValidRexProj(beUsingSDCard);
    		UCLogger.update(TAG, "downloadUpdateRightNow", "更新评率为零－立即下载更新");

    		// The current valid project is passed and may be null when nothing is installed.
    		boolean isDownloadSucc = RexUpdateChecker.checkUpdate(beUsingSDCard, proj);
    		//如果下载成功，直接在当前线程解析zip
    		if(isDownloadSucc) {
    			UCLogger.update(TAG, "downloadUpdateRightNow", "更新评率为零－立即下载更新， 下载成功");
    			if(RexProjectUpdater.checkAndUpdate(beUsingSDCard)){
    	    		UCLogger.update(TAG, "downloadUpdateRightNow", "更新评率为零－解压");
    			} else {
    				//因为解析失败，之前下载的资源文件是无效的，需要重置数据，以便下次再次判断
    				resetResourceData(beUsingSDCard);
    				isSucc = false;
    			}    			
    		} 
    	}
    	
    	// Rebuilt after an unpack or a reset so entries match the data now stored.
    	RexPathHelper.initEntryConf();
    	return isSucc;
    }
    
    /**
     * 重置资源:
     * 1.清理垃圾数据
     * 2.初始化，失败则再次清理
     * @param beUsingSDCard
     */
    public static void resetResourceData(boolean beUsingSDCard) {
    	// If the second copy also fails, the data is cleared again, leaving no valid project so
    	// the next checkInitialized takes the first-initialization branch.
    	UCLogger.update(TAG, "checkInitialized", "资源重置开始");
		//先清除完整性校验失败的资源项目
		clearRexData(beUsingSDCard);
		
	    //这一部分是跟应用初始化一样的
		if(!initializeHtml(beUsingSDCard)) {
			clearRexData(beUsingSDCard);
		} 
		
    	UCLogger.update(TAG, "checkInitialized", "资源重置结束");
    }
    
    /**
     * beUsingSDCard is not consulted; the result is true exactly when an active project row
     * exists.
     */
    public static boolean hasValidProject(boolean beUsingSDCard) {
        RexProjDao dao = new RexProjDao();
        RexProj activeProj = dao.getActiveRexProj();
        
        if (activeProj != null) {
        	return true;
        } else {
        	return false;
        }
    }
    
    public static void unzipAsync(final boolean beUsingSDCard, final ResultCallback<String> listener) {
    	// The unpack runs off the caller's thread, and the listener is told once it ends, whatever
    	// the outcome.
    	new Thread(new Runnable() {
			@Override
			public void run() {
		    	RexProjectUpdater.checkAndUpdate(beUsingSDCard);
		    	// The listener must be non-null. The unpack result is not passed on.
		    	listener.onResult(EMPTY_STRING);
			}
		}).start();
    }
    
    
    /**
     * Compares the time since the last update with the frequency in hours.
     */
    private static boolean isUpdateDue(final int updateFreq) {
    	long lastRexUpdateTime = SdkPreference.getRexLastUpdateTime();

    	long now = System.currentTimeMillis();

    	UCLogger.update(TAG, "checkDownload", "检查下载－上次更新时间：" + lastRexUpdateTime
    			+ ",当前更新频率：" + updateFreq + "(小时), 当前系统时间：" + now);

        // Due when the clock went backwards or the gap exceeds the frequency: last 10:00,
        // frequency 6, now 17:00 gives 7 h > 6 h, so due; an exact 6 h gap is not due. A frequency
        // of 0 makes any positive gap due, and -1 makes every non-negative gap due.
        if (now - lastRexUpdateTime < 0 
        		|| now - lastRexUpdateTime > updateFreq * MILLIS_PER_HOUR) {
            return true;
        } else {
        	return false;
        }
    }
    
    /**
     * 更新频率满足条件时，在后台线程下载更新
     * @param updateFreq
     */
    public static void checkDownload(final int updateFreq, final boolean beUsingSDCard) {
    	//如果更新机制禁用，不处理
    	if(!updateEnabled) {
    		// Disabled updates stop here before the time check and its log line.
    		return;
    	}
    	
    	UCLogger.update(TAG, "checkDownload", "检查下载－开始执行");
    	
        if (isUpdateDue(updateFreq)) {
        	UCLogger.update(TAG, "checkDownload", "更新频率满足下载条件");
        	
        	// The download runs on its own thread so the caller, often checkInitialized or the
        	// interceptor, is not blocked.
        	new Thread(new Runnable() {
        		@Override
        		public void run() {
        			RexProjDao rexProjDao = DaoFactory.getRexProjDao();
                	RexProj currValidProj = rexProjDao.getValidRexProj(beUsingSDCard);
                    // A download needs an installed project; without one this thread only logs an
                    // error and ends.
                    if (currValidProj == null) {
                    	UCLogger.error(TAG, "checkDownload", "SDK INNER API call error", "当前不存在有效项目资源，资源模块代码逻辑有问题，"
                    			+ "请开发review排查");
                    	return;
                    }
                    
                    boolean isDownloadSucc = RexUpdateChecker.checkUpdate(beUsingSDCard, currValidProj, updateFreq);
                    if(isDownloadSucc) {
                    	// Success is only logged; nothing is unpacked on this thread.
                    	UCLogger.update(TAG, "checkDownload", "检查下载－下载成功, 检查对应的有效资源项目：" 
                    				+ ((currValidProj != null) ? currValidProj.toJsonString() : EMPTY_STRING));
                    }
        		}
        	}).start();

        } else {
        	UCLogger.update(TAG, "checkDownload", "检查下载－更新频率未满足下载更新条件");
        }
    }
      
    /**
     * Only delegates; the mapping from key to real path lives in RexPathHelper.
     */
    public static String getUiHtmlEntry(String entryKey) {
        // 真实的UI入口地址
    	return RexPathHelper.getUiHtmlEntry(entryKey);
    }
    
    // 清理资源数据
    public static void clearRexData(boolean beUsingSDCard) {
    	// Deletes only the root for the given storage, but empties the project, node, file and
    	// node-task tables completely, so clearRexData(true) also removes rows describing an
    	// internal-storage project.
    	UCLogger.recordCost(TAG, "clearRexData", "enter", EMPTY_STRING);
        UCLogger.update(TAG, "clearRexData", "清理资源数据库-清理条件，sd卡是否可用＝" + beUsingSDCard);
    	
        RexProjDao rexProjDao = DaoFactory.getRexProjDao();
        RexNodeDao rexNodeDao = DaoFactory.getRexNodeDao();
        RexFileDao rexFileDao = DaoFactory.getRexFileDao();
        NodeTaskDao rexNodeTaskDao = DaoFactory.getNodeTaskDao();
        
        // 删除资源项目根目录
        FileUtil.deleteDir(RexPathHelper.getRexRootPath(beUsingSDCard));
        
        // Rows go after the files so no row is left pointing at a deleted directory.
        rexProjDao.deleteAllRexProjs();
        rexNodeDao.deleteAll();
        rexFileDao.deleteAll();
        
        rexNodeTaskDao.deleteAll();
    	UCLogger.recordCost(TAG, "clearRexData", "cost", EMPTY_STRING);
    }
    
    /**
     * The first call stores the current size as the baseline and passes; later calls fail only
     * when a non-zero baseline differs from the current size.
     */
    private static boolean checkIntegrityByFileSize(RexProj currProj) {
    	// This measures the project's own storage, the path initializeHtml and the updater measure
    	// when they store the baseline size.
    	String currRexProjDir = RexPathHelper.getRexProjPath(currProj.getRexProjNbr(), currProj.isUsingSD());
    	boolean isIntegrityCheckSucc = true;

    	//比较文件夹大小
    	long currRexProjFileSize = FileUtil.getDirSize(currRexProjDir);
    	if(!SdkPreference.hasRexProjDirSize()) {
    		SdkPreference.setRexProjDirSize(currRexProjFileSize);
    	} else {
	    	long preRexProjFileSize = SdkPreference.getRexProjDirSize();
	    	
	    	UCLogger.update(TAG, "rexProjIntegrityCheckByFileSize", "资源完整性校验，"
	    			+ "资源项目文件夹大小比较: old=" + preRexProjFileSize + "," + " new =" + currRexProjFileSize);
	    	
	    	// A baseline of 1,048,576 bytes against 1,048,000 now fails, while a stored baseline
	    	// of 0 always passes.
	    	if(currRexProjFileSize != preRexProjFileSize && preRexProjFileSize != 0) {
				UCLogger.update(TAG, "rexProjIntegrityCheckByFileSize", "资源完整性校验，资源项目文件夹大小不一致: old=" + preRexProjFileSize + "," + " new =" + currRexProjFileSize);
				UCLogger.error(TAG, "rexProjIntegrityCheckByFileSize", "resource manager error",
						"资源完整性校验，资源项目文件夹大小不一致: old=" + preRexProjFileSize + "," + " new =" + currRexProjFileSize);
				isIntegrityCheckSucc = false;
	    	}
    	}
    	
    	return isIntegrityCheckSucc;
    }
    
    /**
     * Gathers the valid files of every node in the project and compares each recorded modification
     * time with the one on disk, stopping at the first mismatch after logging it.
     */
    @Deprecated
    private static boolean checkIntegrityByFileList(RexProj proj){
        RexNodeDao nodeDao = DaoFactory.getRexNodeDao();
        RexFileDao fileDao = DaoFactory.getRexFileDao();
        
    	ArrayList<RexNode> nodeList = nodeDao.findByProj(proj);
    	ArrayList<RexFile> fileList = new ArrayList<RexFile>();
    	
    	for(RexNode node : nodeList){
    		fileList.addAll(fileDao.findValidByNode(node));
    	}
    	
    	String rexProjPath = RexPathHelper.getRexProjPath(proj.getRexProjNbr(), proj.isUsingSD());
    	// The size is only logged here; the size comparison lives in checkIntegrityByFileSize.
    	long size = FileUtil.getDirSize(rexProjPath);
    	UCLogger.debug(TAG, "rexProjIntegrityCheck", "完整性校验时资源项目文件大小＝" + size);

    	// 校验结果只记录日志，返回值始终为true
    	boolean integrityCheckSucc = true;
    	for(RexFile file : fileList) {
    		long dbLastMofified = file.getLastModified();
    		long fileLastModified = FileUtil.getLastModified(file.getPath());

    		// A recorded 1000 against 2000 on disk logs both values, shows a debug message, and
    		// ends the loop without changing the result.
    		if(fileLastModified != dbLastMofified) {
        			if(GameConfig.debugMode) {
        				AppContext.showMessage("调试模式提示：完整性校验失败，请保留日志");
        			}
        			
					UCLogger.update(TAG, "rexProjIntegrityCheck", "资源完整性校验，数据库记录的时间与文件修改时间不一致: path" + file.getPath() + "," 
								+ " 文件名=" + file.getRexFileName() + ",修改时间:" + dbLastMofified + "(数据库) vs " + fileLastModified + "(文件)");

					break;
    		}
    	}

    	return integrityCheckSucc;
    }
    
    protected static boolean initializeHtml(boolean beUsingSDCard) {
    	UCLogger.recordCost(TAG, "initializeHtml", "enter", EMPTY_STRING);
    	// The pack time is saved before copying, so later runs see matching pack times even if
    	// this copy fails.
    	RexProj defalutProj = RexPathHelper.getDefaultRexProj();
    	//保存打包时间
    	SdkPreference.setRexDefaultPackageLastPackTime(defalutProj.getPackTime());
    	
    	String rexProjNbr = defalutProj.getRexProjNbr();
    	String assetProjFolderName = RexPathHelper.getAssetProjFolder(rexProjNbr);
    	String dstRexProjAbsPath = RexPathHelper.getRexProjPath(rexProjNbr, beUsingSDCard);
    	
		UCLogger.update(TAG, "initializeHtml", "检查初始化－执行初始化，拷贝文件，资源项目asset目录源路径：" + assetProjFolderName + "，目的路径：" + dstRexProjAbsPath);
    	
		boolean copySucc = false;
    	// start and end are both set now; end is set again after copying to time that phase.
    	long start = System.currentTimeMillis();
    	long end = System.currentTimeMillis();
    	
    	ArrayList<RexNode> nodeList = defalutProj.getRexNodeList();
    	// Maps each node number to the files copied for it, so file rows can be linked to node ids
    	// once the nodes are saved.
    	HashMap<String, ArrayList<File>> nodeNbrFileMap = new HashMap<String, ArrayList<File>>(4);
    	
    	// Copies one asset folder per node; an empty node list leaves copySucc false, so nothing
    	// is saved and false is returned.
    	for(int i = 0, rexNodeCount = nodeList.size(); i < rexNodeCount; i++) {
    		RexNode rexNode = nodeList.get(i);
        	String rexNodeNbr = rexNode.getRexNodeNbr();
        	String assetNodeFolderName = assetProjFolderName + File.separator + rexNodeNbr;
        	
        	String dstRexNodeAbsPath = dstRexProjAbsPath + File.separator + rexNodeNbr;
    		final ArrayList<File> fileList = new ArrayList<File>();

    		// The callback adds each copied file to this node's list; those files later become the
    		// file rows.
    		copySucc = CommonUtil.copyAssetsToPath(GameConfig.appContext.getAssets(), assetNodeFolderName,
        			dstRexNodeAbsPath, new FileCallback<File>() {
				@Override
				public void onResult(File file) {
					fileList.add(file);
				}
			});
    		
	    	// Stored even after a failed copy, but the map is read only when every copy succeeded.
	    	nodeNbrFileMap.put(rexNodeNbr, fileList);
	    	
	    	if(!copySucc) {
		    		UCLogger.update(TAG, "initializeHtml", "检查初始化－执行初始化失败，文件操作异常");
		    		
	    		break;
	    	}
    	}
    	
    	end = System.currentTimeMillis();
    	UCLogger.update(TAG, "initializeHtml", "检查初始化－执行初始化，拷贝文件耗时=" + (end - start) / 1000f + "s");
    	
    	if(copySucc) {
		    	UCLogger.update(TAG, "initializeHtml", "检查初始化－执行初始化成功，保存资源项目及资源节点数据库记录");
		    	HashMap<String, Long> nodeNbrNodeIdMap = new HashMap<String, Long>(4);
		    	RexProjDao projDao = DaoFactory.getRexProjDao();
		    	
		    	start = System.currentTimeMillis();
		    	
		    	UCLogger.update(TAG, "initializeHtml", "检查初始化－执行初始化成功，保存数据库记录， 资源项目绝对路径：" + dstRexProjAbsPath);
		    	// The bundled project is marked valid and idle on the chosen storage before
		    	// saving, so getValidRexProj finds it next time.
		    	defalutProj.setUsingSD(beUsingSDCard);
		    	defalutProj.setValid(true);
		    	defalutProj.setState(RexProj.STATE_IDLE);
		    	defalutProj.setLastModified(FileUtil.getLastModified(dstRexProjAbsPath));
		    	projDao.saveRexProj(defalutProj);

		    	Iterator<RexNode> it = nodeList.iterator();
		        // 更新资源节点信息
		        RexNodeDao nodeDao = DaoFactory.getRexNodeDao();
		    	while(it.hasNext()) {
		    		RexNode node = it.next();
		    		// Nodes are linked through the project id read after the save.
		    		node.setRexProjId(defalutProj.getRexProjId());
		    		node.setValid(true);
		    		
		    		String rexNodeAbsPath = dstRexProjAbsPath + File.separator + node.getRexNodeNbr();
			    	node.setLastModified(FileUtil.getLastModified(rexNodeAbsPath));

		    		long rexNodeId = nodeDao.save(node);
		    		
		    		// A failed node save returns false at once, leaving the saved project row and
		    		// copied files; callers clear them when false comes back.
		    		if(rexNodeId == -1) {
				    	UCLogger.recordCost(TAG, "initializeHtml", "cost", "保存失败");
		    			return false;
		    		} else {
		    			nodeNbrNodeIdMap.put(node.getRexNodeNbr(), rexNodeId);
		    		}
		    	}
		    	
		    	// Only nodes saved above are here, so each file row gets a real node id; each
		    	// node's files are saved in one batch.
		    	Iterator<String> nodeNbrIt = nodeNbrNodeIdMap.keySet().iterator();
		    	RexFileDao fileDao = DaoFactory.getRexFileDao();
		    	
		    	while(nodeNbrIt.hasNext()) {
		    		String rexNodeNbr = nodeNbrIt.next();
		    		long nodeId = nodeNbrNodeIdMap.get(rexNodeNbr);
		    		
		    		ArrayList<File> fileList = nodeNbrFileMap.get(rexNodeNbr);
		    		Iterator<File> fileIt = fileList.iterator();
		        	ArrayList<RexFile> rexFileList = new ArrayList<RexFile>();
		    		while(fileIt.hasNext()) {
		    			File file = fileIt.next();
	    				RexFile rexFile = new RexFile();
	    				// The modification time at copy time is the value checkIntegrityByFileList
	    				// later compares with the disk.
	    				rexFile.setLastModified(file.lastModified());
	    				rexFile.setPath(file.getAbsolutePath());
	    				rexFile.setValid(true);
	    				rexFile.setRexNodeId(nodeId);
	    				rexFile.setRexFileName(file.getName());
	    				
	    				rexFileList.add(rexFile);
		    		}
		    		
		    		fileDao.saveAll(rexFileList);
		    	}
		    	
		    	end = System.currentTimeMillis();
		    	
		    	// The baseline uses the project's own path, the same one checkIntegrityByFileSize
		    	// measures.
		    	long size = FileUtil.getDirSize(dstRexProjAbsPath);
		    	UCLogger.debug(TAG, "initializeHtml", "检查初始化－执行初始化后的资源项目文件大小＝" + size);
		    	// This size becomes the baseline checkIntegrityByFileSize compares against on
		    	// later runs.
		    	SdkPreference.setRexProjDirSize(size);
		    	
		    	UCLogger.update(TAG, "initializeHtml", "检查初始化－执行初始化成功，保存数据库耗时＝" + (end - start) / 1000f + "s");
		    	
		    	UCLogger.recordCost(TAG, "initializeHtml", "cost", EMPTY_STRING);
		    	return true;
    	} else {
	    	UCLogger.recordCost(TAG, "initializeHtml", "cost", "拷贝失败");
    	}
		
    	return false;
    }

    public static void loadConfig(JSONObject configJson) {
        // A null config leaves every flag and option unchanged.
        if (configJson == null) {
            return;
        }
        
        
        // Each key changes its field only when present; a present but non-boolean value falls back
        // to true through optBoolean.
        if (configJson.has("rexInitEnable")) {
        	initEnabled = configJson.optBoolean("rexInitEnable", true); // 启用初始化机制
        }
        
        if (configJson.has("rexUpdateEnable")) {
        	updateEnabled = configJson.optBoolean("rexUpdateEnable", true); // 启用更新机制
        }

        if (configJson.has("initRexConfigOption")) {
        	initRexConfigOption = configJson.optString("initRexConfigOption", EMPTY_STRING);
        }
    }

}
