/*
 * Runs SDK initialization on a new thread, one run at a time. A static running flag, guarded by
 * the class lock, turns away overlapping starts, and finish clears the flag and reports through
 * CallbackDispatcher. runInit works in a fixed order: a session-id request on first use, fetching
 * and applying the system config, data migration, and then an optional wait for UI resources. Any
 * failed response or exception ends the run with an error code. GameConfig.initialized becomes
 * true only through a successful finish, and nothing here sets it back to false.
 */
package cn.uc.gamesdk.control;

import cn.uc.gamesdk.UCGameSDKStatusCode;
import cn.uc.gamesdk.bridge.TrustDomain;
import cn.uc.gamesdk.core.AppContext;
import cn.uc.gamesdk.core.CallbackDispatcher;
import cn.uc.gamesdk.core.GameConfig;
import cn.uc.gamesdk.core.ResultCallback;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.network.HostConfig;
import cn.uc.gamesdk.network.JsonKeys;
import cn.uc.gamesdk.network.SdkHttpWorker;
import cn.uc.gamesdk.network.SdkResponse;
import cn.uc.gamesdk.rex.UiRexController;
import cn.uc.gamesdk.storage.SdkPreference;
import cn.uc.gamesdk.util.DataMigration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SDK初始化：在独立线程中申请si（每次安装一次）、获取系统配置、同步用户数据、检查界面资源，
 * 完成后通过 CallbackDispatcher 回调初始化结果。
 */
public class SdkStarter
{
    private static final String TAG = "SdkStarter";

    /** 初始化进行中时再次调用 start 不会启动新的初始化 */
    private static boolean running = false;

    /**
     * Synchronized on the class, as finish is, so the check and set of running cannot race with
     * its reset.
     */
    public static synchronized void start()
    {
        if (running)
        {
            UCLogger.debug(TAG, "start", "初始化正在进行中");
            return;
        }
        running = true;
        // Init does network work, so it runs on its own thread, and start returns at once.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Every early return inside runInit reports through finish, while an exception
                    // lands in the catch below.
                    runInit();
                }
                catch (Exception e)
                {
                    UCLogger.errorWithException(TAG, "start", "SDK INNER API call error", "初始化出错", e);
                    // If runInit had already called finish before throwing, running is false and
                    // this call is ignored.
                    finish(UCGameSDKStatusCode.INIT_FAIL, "初始化失败");
                }
            }
        }).start();
    }

    private static void runInit()
    {
        // Checked first, so no network request is made without game parameters.
        if (GameConfig.gameParams == null)
        {
            finish(UCGameSDKStatusCode.INIT_FAIL, "游戏参数（gameParams）为空！");
            return;
        }

        // 每次安装只申请一次si
        if (!SdkPreference.isSiApplied())
        {
            // setSi is reached only on success, so a failed request ends init here and stores
            // nothing.
            SdkResponse siResponse = SdkHttpWorker.postSync(HostConfig.getSiUrl(), ApiPath.SI_APPLY, null);
            if (!siResponse.isSuccess())
            {
                fail(siResponse);
                return;
            }
            // A reply without the key stores an empty string instead of failing init.
            SdkPreference.setSi(siResponse.getDataObject().optString(JsonKeys.SESSION_ID));
        }

        SdkResponse response = SdkHttpWorker.postSync(HostConfig.getHostUrl(), ApiPath.SYSTEM_CONFIG, null);
        if (!response.isSuccess())
        {
            fail(response);
            return;
        }
        // Applied before migration and the resource check, so later steps see the new hosts,
        // domains and cache policy.
        applySystemConfig(response.getDataObject());

        DataMigration.migrate(AppContext.getContext());

        // With initEnabled, success waits for checkInitialized's callback; the string it delivers
        // is ignored, so any result there counts as success.
        if (UiRexController.initEnabled)
        {
            // 界面资源就绪后初始化完成
            UiRexController.checkInitialized(false, response.getUpdateFreq(), new ResultCallback<String>()
            {
                @Override
                public void onResult(String result)
                {
                    finish(UCGameSDKStatusCode.SUCCESS, "初始化成功");
                }
            });
        }
        else
        {
            finish(UCGameSDKStatusCode.SUCCESS, "初始化成功");
        }
    }

    /**
     * 系统配置：{"host":[{"scope":..,"url":..}], "log":{"upload":..,"size":..,"level":..}, "trustDomain":[..], "appCache":..}
     */
    private static void applySystemConfig(JSONObject data)
    {
        JSONArray hosts = data.optJSONArray(JsonKeys.HOST);
        if (hosts != null)
        {
            for (int i = 0; i < hosts.length(); i++)
            {
                JSONObject host = hosts.optJSONObject(i);
                // Each entry registers its url under its scope in HostConfig.
                HostConfig.putScopeUrl(host.optString(JsonKeys.SCOPE), host.optString(JsonKeys.URL));
            }
        }

        JSONObject log = data.optJSONObject(JsonKeys.LOG);
        if (log != null)
        {
            UploadLogCtrl.setLogUploadFlag(log.optInt(JsonKeys.UPLOAD));
            // size falls back to the current limit, so a config without it keeps the old limit;
            // upload has no fallback and becomes 0.
            UploadLogCtrl.setLogLimitSize(log.optInt(JsonKeys.SIZE, UploadLogCtrl.getLogLimitSize()));
        }

        ArrayList<String> domains = new ArrayList<String>();
        JSONArray trustDomains = data.optJSONArray(JsonKeys.TRUST_DOMAIN);
        if (trustDomains != null)
        {
            for (int i = 0; i < trustDomains.length(); i++)
            {
                domains.add(trustDomains.optString(i));
            }
        }
        // Replaced even when the config has no trustDomain array, leaving an empty list against
        // which TrustDomain matches no URL.
        TrustDomain.setDomains(domains);

        // A missing appCache gives 0, which BridgeWebView treats as LOAD_DEFAULT.
        SdkPreference.setAppCachePolicy(data.optInt(JsonKeys.APP_CACHE));
    }

    private static void fail(SdkResponse response)
    {
        UCLogger.warn(TAG, "runInit", response.getService() + " 失败, 错误码=" + response.getCode() + ", " + response.getMsg());
        // Only the no-network code maps to NO_NETWORK; every other failure becomes INIT_FAIL with
        // the server's message.
        if (response.getCode() == SdkResponse.ERROR_NO_NETWORK)
        {
            finish(UCGameSDKStatusCode.NO_NETWORK, response.getMsg());
        }
        else
        {
            finish(UCGameSDKStatusCode.INIT_FAIL, response.getMsg());
        }
    }

    /**
     * 结束本次初始化并回调结果，本次初始化已回调过的不再回调
     */
    private static void finish(int code, String msg)
    {
        synchronized (SdkStarter.class)
        {
            // Also drops a report when no run is in progress.
            if (!running)
            {
                return;
            }
            // Set before the callback below, so a listener reacting to SUCCESS already finds
            // GameConfig.initialized true.
            if (code == UCGameSDKStatusCode.SUCCESS)
            {
                GameConfig.initialized = true;
            }
            running = false;
        }
        // Called after the lock is released, so listener code does not run while holding
        // SdkStarter's class lock, and a new start is already allowed.
        CallbackDispatcher.notifyInitResult(code, msg);
    }
}
