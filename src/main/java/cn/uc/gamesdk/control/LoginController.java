/*
 * Runs the SDK's account flows against the UC server: login with a UC account or through the
 * game's own old-account callback, register followed by login, password change, pulling the
 * device's login history and checking an alpha code. Every server call goes through
 * SdkHttpWorker.postSyncDefault and blocks the calling thread. Successful logins write the session
 * into GameConfig and local login history through the DAOs from DaoFactory. Each new sid passes
 * through scheduleSidRefresh, which owns one shared Timer that wakes every minute and calls
 * refreshLogin as the sid nears expiry. register must succeed before loginAfterRegister, because
 * it hands over its results through static fields of this class.
 */
package cn.uc.gamesdk.control;

import android.content.Context;

import cn.uc.gamesdk.GameUserLoginResult;
import cn.uc.gamesdk.UCGameSDKStatusCode;
import cn.uc.gamesdk.control.vo.LoginVo;
import cn.uc.gamesdk.control.vo.RegisterVo;
import cn.uc.gamesdk.core.CallbackDispatcher;
import cn.uc.gamesdk.core.GameConfig;
import cn.uc.gamesdk.db.DaoFactory;
import cn.uc.gamesdk.dao.ucid.GameUserHistoryDao;
import cn.uc.gamesdk.dao.ucid.UcidHistoryDao;
import cn.uc.gamesdk.db.legacy.OldUcidDao;
import cn.uc.gamesdk.entity.GameUserHistory;
import cn.uc.gamesdk.entity.OldUcidHistory;
import cn.uc.gamesdk.entity.UcidHistory;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.network.OpenTestStatus;
import cn.uc.gamesdk.network.SdkHttpWorker;
import cn.uc.gamesdk.network.SdkResponse;
import cn.uc.gamesdk.network.request.BindVerifyData;
import cn.uc.gamesdk.network.request.ChangePasswordData;
import cn.uc.gamesdk.network.request.LoginData;
import cn.uc.gamesdk.network.request.RefreshLoginData;
import cn.uc.gamesdk.network.request.RegisterData;
import cn.uc.gamesdk.network.request.UcidHistoryRequest;
import cn.uc.gamesdk.network.request.VerifyAlphaData;
import cn.uc.gamesdk.storage.SdkPreference;
import cn.uc.gamesdk.util.JsonUtil;
import cn.uc.gamesdk.util.StringUtils;
import cn.uc.gamesdk.http.NetworkUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录控制器，主要包括以下功能：
 * login: 负责UC的登录操作
 * 在登陆的过程中，会保存登陆历史纪录
 * ucLogin: 使用ucid老账号的登录操作
 * gameLogin: 使用游戏老账号的登录操作
 * register: 负责UC的注册操作
 * loginAfterRegister：注册后完成登录
 * refreshLogin: 负责登录后的sid刷新
 */
public class LoginController {

    /**
     * Tag passed as the first argument of every UCLogger call in this class.
     */
    public static final String loginTag = "LoginCtrl";

    /** 上次sid刷新操作成功时间 */
    private static long         lastRefreshTime = 0;

    /** 刷新sid的定时器，每分钟检查一次 */
    private static Timer refreshTimer  = null;
    
    /**
     * Values captured by a successful register and read back by loginAfterRegister. Before any
     * successful register they hold Java defaults (null and 0), and a null sid makes
     * scheduleSidRefresh do nothing.
     */
    private static String sid;
    private static int    timeout;
    private static String password;
    private static String gameName;
    private static int ucid;
    private static int isAlpha;

    /**
     * 根据具体情况，执行ucid登录与游戏老账号登录两种方式
     * @param loginVo
     * @return 登录请求处理结果,由调用端负责根据登录返回状态进行相应的操作
     */
    public static SdkResponse login(LoginVo loginVo) {
    	UCLogger.debug(loginTag, "login", "开始登录");
    	
        // Account type 0 is a UC account checked by the server, and 1 is an old game account
        // checked by the game's callback. Any other value skips both, reaches the end log and
        // returns null, so callers must handle a null response.
        if (loginVo.getAccountType() == 0) {
        	return ucLogin(loginVo);
        } else if (loginVo.getAccountType() == 1) {
        	return gameLogin(loginVo);
        }
        
        UCLogger.debug(loginTag, "login", "结束登录");
        return null;
    }

    /**
     * ucid登录操作
     * 执行成功，保存账号信息，保存登录历史；执行失败，不保存历史记录
     *
     * @param loginVo
     */
    private static SdkResponse ucLogin(LoginVo loginVo) {
    	LoginData loginData = new LoginData();
        loginData.setAccount(loginVo.getAccount());
        loginData.setPassword(loginVo.getPassword());

        // Blocking request. The rest of the method touches GameConfig and history only on success
        // or on the wrong-password code.
        SdkResponse response = SdkHttpWorker.postSyncDefault(ApiPath.UCID_USER_LOGIN,loginData);

        if (response.isSuccess()) {
            JSONObject jsonObj = (JSONObject) response.getData();
            try {
                // A key missing from the response throws at that point and skips the rest of the
                // block. GameConfig keeps what was assigned before the missing key, no history is
                // saved and loggedIn is not set here.
                GameConfig.ucid = jsonObj.getInt("ucid");
                GameConfig.gameName = jsonObj.getString("gameName");
                GameConfig.nickName = jsonObj.optString("nickName");
                // Stores the sid in GameConfig and restarts the refresh timer. The timeout is in
                // seconds, as needRefreshLogin expects.
                scheduleSidRefresh(jsonObj.getString("sid"), jsonObj.getInt("timeout"));
                // Kept so that refreshLogin can log in again with the same credentials when the
                // server reports the sid as expired.
                GameConfig.lastLoginVo = loginVo;
                
                int isAlpha = jsonObj.getInt("isAlpha");

                UcidHistory ucidHistory = new UcidHistory();
                String account = loginVo.getAccount();
                ucidHistory.setAccount(account);

                // The random-password flag is decided separately below, so a row can keep its
                // random flag while its stored password is blank.
                if (loginVo.isRememberPassword()) {
                    ucidHistory.setPassword(loginVo.getPassword());
                } else {
                    ucidHistory.setPassword("");
                }
                ucidHistory.setLastLoginTime(System.currentTimeMillis());

                //判断自动登陆密码和登陆密码的关系
                UcidHistory curUcidHistory = getUcidHistory(account);
                // The typed password keeps the random flag only if it equals the stored one.
                // Example: a row stores "abc" flagged random; logging in with "abc" keeps the
                // flag, and logging in with "xyz" clears it. GameConfig.randomPassword takes the
                // stored password whether or not it is flagged.
                if (curUcidHistory != null) {
                    GameConfig.hasRandomPassword = curUcidHistory.isRandomPassword();
                    GameConfig.randomPassword = curUcidHistory.getPassword();
                    if (loginVo.getPassword().equals(curUcidHistory.getPassword())) {
                        ucidHistory.setRandomPassword(curUcidHistory.isRandomPassword());
                    } else {
                        ucidHistory.setRandomPassword(false);
                    }
                } else {
                    GameConfig.hasRandomPassword = false;
                    GameConfig.randomPassword = "";
                    ucidHistory.setRandomPassword(false);
                }

                // An existing row (found by exact account through findByAccount) is updated,
                // otherwise a new one is inserted.
                if (curUcidHistory != null) {
                    saveUcidHistory(ucidHistory,true);
                } else {
                    saveUcidHistory(ucidHistory,false);
                }

                GameConfig.loggedIn = true;
                // Only a non-alpha account whose open-test status is open gets the success
                // callback here. In every other case no callback fires, and the caller acts on the
                // returned response.
                if(isAlpha == 0){
                	OpenTestStatus ots = parseOpenTestGame(response);
                	if(ots.open){
                		CallbackDispatcher.notifyLoginResult(UCGameSDKStatusCode.SUCCESS, response.getMsg());
                	}
                }
            } catch (JSONException ex) {
                UCLogger.error(loginTag, "ucLogin", "SDK INNER API call error","解析响应json数据出错");
            }
        }else if(response.getCode() == SdkResponse.CODE_WRONG_PASSWORD){
        	//响应码为101时，若该账号的记录为自动登录密码，则取消该标记并更新数据库。
        	UcidHistory findUcidHistory = getUcidHistory(loginVo.getAccount());
        	// A wrong password on a row flagged random clears only the flag; the stored password
        	// is left as it was.
        	if(findUcidHistory != null && findUcidHistory.isRandomPassword()) {
        		findUcidHistory.setRandomPassword(false);
        		saveUcidHistory(findUcidHistory,true);
        	}
        }
        UCLogger.debug(loginTag, "ucLogin","执行ucid登录，用户名："+loginVo.getAccount()+",登录结果："
                                           + response.getCode() + ",登录响应码："+response.getCode());
        return response;
    }
    
    /**
     * Reads the optional openTestGame object from a successful response's data. No object means
     * open with an empty message. Otherwise only a status of "A", after trimming, means open; an
     * empty or any other status means closed, and the message is copied either way.
     */
    public static OpenTestStatus parseOpenTestGame(final SdkResponse response){
    	JSONObject jsonObj = (JSONObject) response.getData();
    	OpenTestStatus otStatus = new OpenTestStatus();
    	JSONObject jObjectOpenTestGame = jsonObj.optJSONObject("openTestGame");
    	if (jObjectOpenTestGame != null) {
            String status = jObjectOpenTestGame.optString("status");
            String message = jObjectOpenTestGame.optString("message");

            if (status.trim().equals("A")) {
            	otStatus.open = true;
            } else {
            	otStatus.open = false;
            }
            otStatus.message = message;
        } else {
        	otStatus.open = true;
        	otStatus.message = "";
        }
    	return otStatus;
    }

    /**
     * 保存1.x的ucid登录历史
     *
     * @param loginVo
     */
    private static boolean saveUcidRecord(LoginVo loginVo) {
        // Writes the 1.x history table: type 1 marks remember-password and 0 does not. The account
        // is matched case-insensitively against every row from findAll to choose update over
        // insert. The password is stored even when remember-password is off.
        UCLogger.debug(loginTag, "saveUcidRecord", "更新1.x的ucid登录历史");
        OldUcidHistory oldUcidHistory = new OldUcidHistory();
        oldUcidHistory.setAccount(loginVo.getAccount());
        oldUcidHistory.setPassword(loginVo.getPassword());
        oldUcidHistory.setLastLoginTime(System.currentTimeMillis());

        if(loginVo.isRememberPassword()){
            oldUcidHistory.setType(1);
        }else{
            oldUcidHistory.setType(0);
        }

        OldUcidDao dao = DaoFactory.getOldUcidDao();

        if (containsUcidRecord(loginVo.getAccount(), dao.findAll())) {
            return dao.update(oldUcidHistory);
        } else {
            return dao.insert(oldUcidHistory);
        }
    }

    private static UcidHistory getUcidHistory(String account) {
        UcidHistoryDao dao = DaoFactory.getUcidHistoryDao();
        return dao.findByAccount(account);
    }
    private static boolean saveUcidHistory(UcidHistory ucidHistory,boolean existedUcid) {
    	// Every call marks the stored account type as 0, including the calls from changePassword
    	// and syncUcidHistoryRemote.
    	SdkPreference.setUserAccountType(0);
        UCLogger.debug(loginTag, "saveUcidRecord", "更新ucid登录历史");
        UcidHistoryDao dao = DaoFactory.getUcidHistoryDao();
        if (!existedUcid) {
        	return dao.insert(ucidHistory);
        } else{
            // update reports a row count. Zero, for example when no row has that account, returns
            // false and nothing is inserted.
            int updateCount = dao.update(ucidHistory);
            if(updateCount > 0){
            	return true;
            }
        	return false;
        }        
    }

    /**
     * 在历史记录中按账号（忽略大小写）查找记录
     *
     * @param ucidLoginHistories 历史记录
     * @return 找到的记录，没有则为null
     */
    private static UcidHistory findUcidHistoryInList(String account,
        ArrayList<UcidHistory> ucidLoginHistories) {
        // Linear scan that returns the first row whose account matches case-insensitively; an
        // empty list gives null. account must be non-null because it is the receiver of
        // equalsIgnoreCase.
        for (int i = 0; i < ucidLoginHistories.size(); i++) {
            if (account.equalsIgnoreCase(ucidLoginHistories.get(i).getAccount())) {
                return ucidLoginHistories.get(i);
            }
        }

        return null;
    }

    /**
     * 判断账号记录是否已经存在（忽略大小写）
     *
     * @param ucidLoginHistories 历史记录
     */
    private static boolean containsUcidRecord(String account,
        ArrayList<OldUcidHistory> ucidLoginHistories) {
        // Same case-insensitive rule as findUcidHistoryInList, but it only reports whether a match
        // exists.
        for (int i = 0; i < ucidLoginHistories.size(); i++) {
            if (account.equalsIgnoreCase(ucidLoginHistories.get(i).getAccount())) {
                return true;
            }
        }

        return false;
    }

    /**
     * 游戏用户登录操作成功，直接绑定账号信息，登录历史
     * 游戏用户登录操作失败，执行提示
     *
     * @param loginVo 登录信息
     * @return 用户登录信息
     */
    private static SdkResponse gameLogin(final LoginVo loginVo) {

        // Without a registered game callback the flow fails at once with code -5, and the message
        // is aimed at the developer.
        if (CallbackDispatcher.getGameLoginCallback() == null) {
            UCLogger.error(loginTag,"gameLogin","SDK INNER API call error","游戏没有实现游戏老账号登录接口，请开发人员检查");
            return SdkResponse.ofFailure(-5,
            		                     "游戏没有实现游戏老账号登录接口，请开发人员检查");
        } else {
            GameUserLoginResult loginResult = CallbackDispatcher.getGameLoginCallback()
                .process(loginVo.getAccount(), loginVo.getPassword());

            UCLogger.debug(loginTag, "gameLogin","使用游戏老账号进行登录，游戏老账号登录结果是："
                    + (loginResult != null ? loginResult.getLoginResult() : null));

            String gameSid = null;
            if (loginResult != null) {
                gameSid = loginResult.getSid();

                String result = null;
                // Only SUCCESS continues. Auth failure, network failure and every other code
                // return -5 with a user-facing message, so the sid check below runs only after a
                // successful game login.
                switch (loginResult.getLoginResult()) {
                    case UCGameSDKStatusCode.SUCCESS:
                        break;
                    case UCGameSDKStatusCode.LOGIN_GAME_USER_AUTH_FAIL:
                        result = "账号或密码错误，请重新输入";
                        return SdkResponse.ofFailure(-5, result);

                    case UCGameSDKStatusCode.LOGIN_GAME_USER_NETWORK_FAIL:
                        result = "网络错误，请稍后再试";
                        return SdkResponse.ofFailure(-5, result);

                    default:
                        result = "网络没有响应，请稍后再试";
                        return SdkResponse.ofFailure(-5, result);
                }

                
                // A null or empty game sid skips the server call and falls through to the generic
                // failure at the end.
                if ((gameSid != null && gameSid.length() > 0) && loginResult.getLoginResult() == UCGameSDKStatusCode.SUCCESS) {
                	BindVerifyData data = new BindVerifyData();
                	data.setSid(gameSid);                    
                    // The server checks the game's sid and answers with a UC sid, its timeout in
                    // seconds, the bound ucid, the game name and an optional auto-login password.
                    SdkResponse response = SdkHttpWorker.postSyncDefault(ApiPath.UCID_BIND_VERIFY,data);

                    if (response.isSuccess()) {
                        JSONObject jsonObj = (JSONObject) response.getData();
                        try {
                            // All five keys are required. A missing one throws before
                            // scheduleSidRefresh runs, and the method then ends with the generic
                            // failure instead of the server response.
                            String sid = jsonObj.getString("sid");
                            int timeout = jsonObj.getInt("timeout");
                            String gameName = jsonObj.getString("gameName");
                            int ucid = jsonObj.getInt("ucid");
                            String randomPassword = jsonObj.getString("password");
                            scheduleSidRefresh(sid, timeout);
                            
                            // For game accounts the nickname is the game account the user typed.
                            GameConfig.nickName = loginVo.getAccount();
                            GameConfig.ucid = ucid;
                            GameConfig.gameName = gameName;
                            // Any non-empty password from the server is treated as an auto-login
                            // password.
                            final boolean isRandomPassword = !StringUtils.isEmpty(randomPassword);
                            if (isRandomPassword) {
                                GameConfig.hasRandomPassword = true;
                                GameConfig.randomPassword = randomPassword;
                            } else {
                                GameConfig.hasRandomPassword = false;
                                GameConfig.randomPassword = "";
                            }
                            GameConfig.lastLoginVo = loginVo;
                            // History is written before loggedIn is set and before the login
                            // callback fires.
                            saveGameUserRecord(loginVo, ucid, randomPassword, isRandomPassword);
                            SdkPreference.setUserAccountType(1);
                            GameConfig.loggedIn = true;
                            OpenTestStatus ots = parseOpenTestGame(response);
                        	if(ots.open){
                        		CallbackDispatcher.notifyLoginResult(UCGameSDKStatusCode.SUCCESS, response.getMsg());
                        	}
                            UCLogger.debug(loginTag, "gameLogin", "校验sid状态成功！");
                            return response; //校验sid成功，直接返回状态
                        } catch (JSONException ex) {
                            UCLogger.error(loginTag, "gameLogin", "SDK INNER API call error","解析json出错");
                        }
                    }

                    // Reached when the server rejects the sid or parsing fails. Either way the
                    // caller gets forService("") below, not this response.
                    UCLogger.debug(loginTag, "gameLogin", "校验sid状态请求失败，响应吗：" + response.getCode());
                }
            }
        }

        UCLogger.debug(loginTag, "gameLogin", "游戏账号登录失败，loginResult为空或者校验sid失败");
        return SdkResponse.forService("");
    }


    /**
     * 游戏老账号登录历史
     *
     * @param loginVo
     */
    private static void saveGameUserRecord(LoginVo loginVo,int ucid,
                                                  String password, boolean isRandomPassword) {
    	
        UCLogger.debug(loginTag, "saveGameUserRecord", "保存绑定游戏账号的ucid登录历史记录");
        UcidHistoryDao ucidHisDao = DaoFactory.getUcidHistoryDao();

        // The ucid row is keyed by the ucid in decimal; for example, ucid 12345 is stored as
        // account "12345". The lookup scans all rows and ignores case.
        UcidHistory dbHistory = findUcidHistoryInList(String.valueOf(ucid), ucidHisDao.findAll());

        if (dbHistory != null) {
        	//已经存在ucid登录记录的情况
        	dbHistory.setAccount(String.valueOf(ucid));
        	dbHistory.setLastLoginTime(System.currentTimeMillis());
        	
        	if(isRandomPassword){
        		//有自动登录的情况
        		dbHistory.setPassword(password);
        		dbHistory.setRandomPassword(isRandomPassword);
        	}else{
        		// Without a server password, the previously stored password is kept and only its
        		// random flag is cleared.
        		if(dbHistory.isRandomPassword()){
        			dbHistory.setRandomPassword(false);
        		}
        	}
        	
        	ucidHisDao.update(dbHistory);
        } else {
        	//不存在ucid登录记录的情况
        	UcidHistory ucidHistory = new UcidHistory();
            ucidHistory.setAccount(String.valueOf(ucid));
            ucidHistory.setLastLoginTime(System.currentTimeMillis());
            
            if(isRandomPassword){
        		//有自动登录的情况
            	ucidHistory.setPassword(password);
        		ucidHistory.setRandomPassword(true);
        	}else{
        		ucidHistory.setRandomPassword(false);
        	}
        	// A new row gets a password only when the server sent one.
        	ucidHisDao.insertWithRandomFlag(ucidHistory);
        }

        UCLogger.debug(loginTag, "saveGameUserRecord", "保存游戏老账号登录历史记录");
        
        GameUserHistoryDao gameUserDao = DaoFactory.getGameUserHistoryDao();
        GameUserHistory gameUserhistory = new GameUserHistory();
        gameUserhistory.setAccount(loginVo.getAccount());
        
        if (loginVo.isRememberPassword()) {
        	gameUserhistory.setPassword(loginVo.getPassword());
        }else{
        	gameUserhistory.setPassword("");  
        }
        
        // Links the game account to the ucid it was bound to on the server.
        gameUserhistory.setBindedUcid(String.valueOf(ucid));
        gameUserhistory.setLastLoginTime(System.currentTimeMillis());
        
        // Unlike the ucid table, this match is case-sensitive, so game accounts that differ only
        // in case become separate rows.
        if(containsGameUserRecord(loginVo.getAccount(), gameUserDao.getAll())){
        	gameUserDao.update(gameUserhistory);
        }else{
        	gameUserDao.insert(gameUserhistory);
        }
        
        // gameLogin sets the same account type again right after this returns.
        SdkPreference.setUserAccountType(1);
    }

    private static boolean containsGameUserRecord(String account, ArrayList<GameUserHistory> gameUserLoginHistories){
        for(int i=0; i<gameUserLoginHistories.size(); i++){
            if(account.equals(gameUserLoginHistories.get(i).getAccount())){
                return true;
            }
        }

        return false;
    }
    /**
     * 注册功能，成功时缓存sid、gameName、ucid、timeout等信息，供注册后登录使用
     *
     * @return 服务器响应，包括注册成功或者注册失败
     */
    public static SdkResponse register(Context ctx, RegisterVo registerVo) {
        //准备注册数据
        RegisterData registerData = buildRegisterData(registerVo);
        //httprequst，进行网络请求
        SdkResponse response = SdkHttpWorker.postSyncDefault(ApiPath.UCID_USER_REGISTER,registerData);
        // A successful register only caches its results. The session, timer and history are set up
        // by loginAfterRegister, which must be called next. The password is taken from the
        // request, because the response fields read here do not include one.
        if(response.isSuccess()){
        	JSONObject jsonObj = (JSONObject) response.getData();
        	try {
    			String sid = jsonObj.getString("sid");
    			int timeout = jsonObj.getInt("timeout");
    			int ucid = jsonObj.getInt("ucid");
    			String gameName = jsonObj.getString("gameName");
    			int isAlpha = jsonObj.getInt("isAlpha");
    			
    			LoginController.gameName = gameName;
    			LoginController.sid = sid;
    			LoginController.ucid = ucid;
    			LoginController.timeout = timeout;
    			LoginController.isAlpha = isAlpha;
    			
    			password = registerData.getPassword();
    			
    		} catch (JSONException ex) {
    			// The successful response is still returned. The cached fields keep any values
    			// assigned before the missing key and older or default values after it.
    			UCLogger.error(loginTag, "register", "SDK INNER API call error", "解析响应json数据出错");
    		}
        }
        return response;
    }
    
    /**
     * 注册成功后，使用注册返回的信息完成登录并保存登录历史
     * 
     * @param ctx
     */
    public static boolean loginAfterRegister(Context ctx) {
    	// Works only from the fields cached by register. The success callback fires before the
    	// history insert, and the returned boolean reports only whether that insert succeeded. The
    	// row is inserted as new, keyed by the ucid in decimal.
    	int ucid = LoginController.ucid;
    	String gameName = LoginController.gameName;
		GameConfig.ucid = ucid;
		GameConfig.gameName = gameName;
		scheduleSidRefresh(sid, timeout);
		
		GameConfig.loggedIn = true;
		
		UcidHistory history = new UcidHistory();
		history.setAccount(String.valueOf(ucid));
		history.setPassword(password);
		history.setRandomPassword(false);
		history.setLastLoginTime(System.currentTimeMillis());
		
		CallbackDispatcher.notifyLoginResult(UCGameSDKStatusCode.SUCCESS, "登录成功");
		
		return saveUcidHistory(history,false);
    }

    /**
     * 根据注册表单，构建注册数据包
     * @param registerVo 注册表单
     * @return 注册数据包
     */
    private static RegisterData buildRegisterData(RegisterVo registerVo) {
        RegisterData registerData = new RegisterData();
        registerData.setEmail(registerVo.getEmail());
        registerData.setPassword(registerVo.getPassword());
        registerData.setMobile(registerVo.getMobile());
        registerData.setCaptcha(registerVo.getCaptcha());
        registerData.setAccount(registerVo.getAccount());

        return registerData;
    }

    /**
     * 开始sid刷新消息.
     * @param sid the sid
     * @param timeout the timeout
     */
    synchronized public static void scheduleSidRefresh(String sid, final int timeout) {
        // A null or empty sid changes nothing: GameConfig.sid and any running timer stay as they
        // were.
        if (sid != null && sid.length() > 0) {
            GameConfig.sid = sid;
            lastRefreshTime = System.currentTimeMillis();
            // Only one timer exists at a time, and the old one is cancelled before the new one is
            // made. When refreshLogin reaches this method from inside the timer's own task,
            // Timer.cancel lets that running task finish and then stops its thread.
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
            refreshTimer = new Timer();
            // The first check runs 60 seconds from now and then every 60 seconds. lastRefreshTime
            // was just reset, so a fresh sid is not refreshed at the first check.
            refreshTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (needRefreshLogin(timeout)) {
                    	boolean isRefreshLoginSucc = refreshLogin();
						if(isRefreshLoginSucc){
	                		// On success, scheduleSidRefresh has already reset the time and
	                		// replaced this timer. This line sets the time once more.
	                		lastRefreshTime = System.currentTimeMillis();
						}
                    }
                }
            }, new Date(System.currentTimeMillis() + 60 * 1000), 60 * 1000);
        }
    }

    /**
     * 判断是否需要进行刷新sid
     *
     * @param timeout --服务器端返回来的超时时间，单位是秒
     * @return 是否需要刷新sid
     */
    private static boolean needRefreshLogin(final int timeout) {
        // Example: a timeout of 3600 s gives a threshold of 3,600,000 − 900,000 = 2,700,000 ms.
        // With one-minute checks, the refresh runs at the first check after 45 minutes. A timeout
        // of 900 s or less gives a threshold of zero or below, so every check asks for a refresh.
        final long timeDelta = System.currentTimeMillis() - lastRefreshTime;
        // A negative difference means the clock moved back. This path asks for a refresh without
        // checking the network.
        if( timeDelta < 0 ) {
        	UCLogger.debug(loginTag, "needRefreshLogin","时间差小于0，可能由于更改了系统时间，需要执行刷新sid操作");
        	return true;
        }else if (timeDelta > (timeout * 1000 - 15 * 60 * 1000)) { // 超时前十五分钟的时候做刷新动作
			// With no network the refresh is skipped. lastRefreshTime is unchanged, so the next
			// minute's check tries again.
			if(NetworkUtil.isNetworkAvailable(GameConfig.context)){
				UCLogger.debug(loginTag, "needRefreshLogin", "达到预定时间，执行刷新sid操作");
				return true;
			}else{
				UCLogger.debug(loginTag, "needRefreshLogin", "网络不存在，达到刷新时间没有进行sid刷新操作");
				UCLogger.warn(loginTag, "needRefreshLogin", "网络不存在，达到刷新时间没有进行sid刷新操作");
				return false;
			}
        }else{
        	return false;
        }
    }

    /**
     * 从服务器响应中取出sid与timeout，并重新开始sid刷新。
     *
     * @param response 服务器响应
     */
    public static void restoreSidFromResponse(SdkResponse response)  {
    	// Reschedules only for a successful response that carries a non-empty sid and a positive
    	// timeout. Otherwise the current sid and timer are left alone.
    	if(response != null && response.isSuccess()){
    		JSONObject jsonObj = (JSONObject) response.getData();
            String sid     = JsonUtil.optString(jsonObj,"sid", "");
            int    timeout = JsonUtil.optInt(jsonObj,"timeout", 0);
            if( sid != null && sid.length() > 0 && timeout > 0) {
            	scheduleSidRefresh(sid, timeout);
            }
    	}
    }
    

	/**
	 * Set after the first refresh failure that is not an SDK server protocol response. Nothing
	 * here resets it, so that error is logged once while the class stays loaded.
	 */
	private static boolean refreshFailureReported = false;
	private static boolean refreshLogin() {
    	RefreshLoginData refreshLoginData = new RefreshLoginData();
    	refreshLoginData.setSid(GameConfig.sid);
        // Sends the current sid from GameConfig, which each successful login or refresh replaces.
        SdkResponse response = SdkHttpWorker.postSyncDefault(ApiPath.UCID_USER_REFRESH_LOGIN, refreshLoginData);
        boolean isSucc = response.isSuccess();
        if (isSucc) {
            JSONObject jsonObj = (JSONObject) response.getData();
            try {
                // If a key is missing, the error is only logged. The method still returns true, so
                // the timer task resets lastRefreshTime and the old sid stays in use until the
                // next threshold.
                scheduleSidRefresh(jsonObj.getString("sid"), jsonObj.getInt("timeout"));
            } catch (JSONException ex) {
                UCLogger.error(loginTag, "refreshLogin", "SDK INNER API call error", "Json解析失败");
            }
        } else if (response.isOk()) {
        	UCLogger.error(loginTag, "refreshLogin", "SDK INNER API call error", "sid刷新失败，服务器返回sid失效");
            //在ucid账号，同时在内存中保存有登录信息。才进行自动登录。
            if(GameConfig.lastLoginVo != null && GameConfig.lastLoginVo.getAccountType() == 0) {
            	UCLogger.debug(loginTag, "refreshLogin", "sid已失效，内存中有登录信息缓存。将登录信息");
                response = login(GameConfig.lastLoginVo);
            }
        } else {
            if(!refreshFailureReported) {
                UCLogger.error(loginTag, "refreshLogin", "SDK INNER API call error", "sid刷新失败，不是SDK Server协议响应");
                refreshFailureReported = true;
            }
        }
        return response.isSuccess();
    }



    /**
     * 修改密码，
     *
     * @param ctx             the ctx
     * @param oldPassword     老密码
     * @param newPassword     新密码
     * @return 服务器响应
     */
    public static SdkResponse changePassword ( Context ctx,
        final String oldPassword, final String newPassword) {
    	// Authenticates the change with the current sid from GameConfig.
    	ChangePasswordData changePasswordData = new ChangePasswordData();
    	changePasswordData.setSid(GameConfig.sid);
    	changePasswordData.setOldPassword(oldPassword);
    	changePasswordData.setNewPassword(newPassword);
    	
    	SdkResponse response = SdkHttpWorker.postSyncDefault(ApiPath.UCID_USER_CHANGE_PASSWORD,changePasswordData);
        
        if (response.isSuccess()) {
        	// The response may carry a new sid. It is applied only when both the sid and a
        	// positive timeout are present.
        	restoreSidFromResponse(response);
            GameConfig.loggedIn = true;
			UcidHistory history = new UcidHistory();
			// A game account's ucid history is kept under its numeric ucid
			if (GameConfig.lastLoginVo != null && GameConfig.lastLoginVo.getAccountType() == 0) {
				history.setAccount(GameConfig.lastLoginVo.getAccount());
			} else {
				history.setAccount(String.valueOf(GameConfig.ucid));
			}
			history.setPassword(newPassword);
			history.setRandomPassword(false);
			history.setLastLoginTime(System.currentTimeMillis());

			// This call only updates: if no history row has this account, nothing is saved. The
			// new password is stored even if remember-password was off at login.
			saveUcidHistory(history,true);
        	
        	// Clears the in-memory auto-login password to match the random flag just cleared in
        	// history.
        	GameConfig.hasRandomPassword = false;
        	GameConfig.randomPassword = "";
        }
        return response;
    }

    public static boolean syncUcidHistoryRemote(Context ctx) {
    	UcidHistoryRequest data = new UcidHistoryRequest();
    	SdkResponse response = SdkHttpWorker.postSyncDefault(ApiPath.UCID_USER_HISTORY, data);
        UCLogger.debug(loginTag, "syncUcidHistoryRemote","从sdk服务器获取手机登录历史记录,结果：" + response.isSuccess()
                       + ", 响应码：" + response.getCode());
        if(response.isSuccess()){
        	JSONObject jsonObj = (JSONObject) response.getData();
            // A missing "uids" array saves nothing, yet the method still returns true.
            JSONArray ucidsJArray = JsonUtil.optJSONArray(jsonObj, "uids", null);
        	if(ucidsJArray != null){
        		for(int index = 0; index < ucidsJArray.length(); index++){
        			JSONObject jbUcid = null;
        			try {
						 jbUcid = ucidsJArray.getJSONObject(index);
					} catch (JSONException e) {
						e.printStackTrace();
					}
        			// Entries with an empty ucid are skipped.
        			String ucid = JsonUtil.optString(jbUcid, "ucid", "");
        			String password = JsonUtil.optString(jbUcid, "password", "");
        			
        			if(ucid != null && ucid.length() > 0){
        				UcidHistory ucidHistory = new UcidHistory();
        				ucidHistory.setAccount(ucid);
        				ucidHistory.setPassword(password);
        				ucidHistory.setLastLoginTime(System.currentTimeMillis());
        				
        				// An entry that comes with a password is stored as an auto-login (random)
        				// password; one without a password is stored unflagged.
        				if(password != null && password.length() > 0){
        					ucidHistory.setRandomPassword(true);
        				}else{
        					ucidHistory.setRandomPassword(false);
        				}
        				// Updates the row if the ucid is already in history, otherwise inserts it.
        				// Each save also marks the account type as 0.
        				saveUcidHistory(ucidHistory, getUcidHistory(ucid) != null);
        			}
        		}
        	}
            // Returns true on any server success, regardless of how many entries were saved.
            return true;
        }else{
        	return false;
        }
    }
    
    public static boolean verifyAlpha(String alphaCode){
    	VerifyAlphaData data = new VerifyAlphaData();
    	data.setSid(GameConfig.sid);
    	data.setAlphaCode(alphaCode);
    	
    	// Sends the current sid with the code. Only the success flag is returned, and the server's
    	// code and message are dropped.
    	SdkResponse response = SdkHttpWorker.postSyncDefault(ApiPath.UCID_USER_VERIFY_ALPHA,data);
    	
        boolean result = false;
        if (response.isSuccess()) {
            result = true;
        } else {
            result = false;
        }
         
        return result;
    }
}
