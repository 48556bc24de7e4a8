/*
 * Holds the client section of every SDK request: a session id read from SdkPreference, a channel
 * from SdkInfo, fixed OS and version strings, and an extra-parameters string built from device
 * details. RequestParams keeps one shared instance. Before each send it calls genExtraParams so
 * the network type is current, then nests toJsonObject under "client". Device details are gathered
 * once into a static cache, and only the network-type placeholder is substituted on each call.
 */
package cn.uc.gamesdk.network;

import android.content.Context;

import cn.uc.gamesdk.core.AppContext;
import cn.uc.gamesdk.core.SdkInfo;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.storage.SdkPreference;
import cn.uc.gamesdk.util.DeviceInfo;
import cn.uc.gamesdk.http.NetworkUtil;

import org.json.JSONObject;

public class ClientParams {
    private static final String TAG = "ClientParams";
    private String extraParams;
    private String channel;
    private String osName;
    private String sessionId;
    private String sdkVersion;

    public ClientParams() {
        initDefaults();
    }

    private void initDefaults() {
        // Reads the persisted session id, which may be null or empty before one has been obtained;
        // isValid reports false in that case.
        sessionId = SdkPreference.getSi();
        channel = SdkInfo.channel;
        osName = "android";
        sdkVersion = "2.1.3.1";
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String si) {
        // Persisting first means a replacement ClientParams, which re-reads SdkPreference in
        // initDefaults, starts with the same id.
        SdkPreference.setSi(si);
        this.sessionId = si;
    }

    public String getExtraParams() {
        return extraParams;
    }

    public void setExtraParams(String ex) {
        this.extraParams = ex;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getOsName() {
        return osName;
    }

    public String getChannel() {
        return channel;
    }

    @Override
    public String toString() {
        // Every key is always present, because each null field is written as an empty string, so
        // the server sees the fixed key set ex, fr, os, si and ve.
        JSONObject jObject = new JSONObject();
        try {
            if (this.extraParams != null) {
                jObject.put("ex", this.extraParams);
            } else {
                jObject.put("ex", "");
            }
            if (channel != null) {
                jObject.put("fr", channel);
            } else {
                jObject.put("fr", "");
            }
            if (this.osName != null) {
                jObject.put("os", this.osName);
            } else {
                jObject.put("os", "");
            }
            if (sessionId != null) {
                jObject.put("si", sessionId);
            } else {
                jObject.put("si", "");
            }
            if (sdkVersion != null) {
                jObject.put("ve", sdkVersion);
            } else {
                jObject.put("ve", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            UCLogger.errorWithException(TAG, "toString", "json exception", e.getMessage(), e);
        }
        return jObject.toString();
    }

    public boolean isValid() {
        // Only the session id decides validity; RequestParams discards an instance that fails this
        // check and builds a new one.
        if(this.sessionId != null && this.sessionId.length() > 0) {
            return true;
        }
        return false;
    }

    public JSONObject toJsonObject() {
        // Same keys and null handling as toString, returned as an object so RequestParams can nest
        // it instead of a string.
        JSONObject jObject = new JSONObject();
        try {
            if (this.extraParams != null) {
                jObject.put("ex", this.extraParams);
            } else {
                jObject.put("ex", "");
            }
            if (channel != null) {
                jObject.put("fr", channel);
            } else {
                jObject.put("fr", "");
            }
            if (this.osName != null) {
                jObject.put("os", this.osName);
            } else {
                jObject.put("os", "");
            }
            if (sessionId != null) {
                jObject.put("si", sessionId);
            } else {
                jObject.put("si", "");
            }
            if (sdkVersion != null) {
                jObject.put("ve", sdkVersion);
            } else {
                jObject.put("ve", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            UCLogger.warnWithException(TAG, "toJsonObject", "", e);
        }
        return jObject;
    }

    public void genExtraParams() {
        try {
            // Any exception while building leaves extraParams at its previous value and clears the
            // device cache, so the next call gathers every device field again.
            this.extraParams = buildDeviceParams();
        } catch (Exception e) {
            cachedDeviceInfo = null;
            UCLogger.error(TAG, "genExParas", "SDK INNER API call error", "生成扩展参数异常");
        }
    }

    // 设备信息只生成一次，网络类型每次请求时替换
    private static String cachedDeviceInfo = null;
    /**
     * Returns pipe-separated key:value pairs. The first call builds them with a literal {net}
     * placeholder and caches the result statically. Every call then substitutes the current
     * network type, so a cached "...|net:{net}|..." becomes "...|net:X|..." when getNetworkType
     * returns X.
     */
    public static String buildDeviceParams() {
        Context ctx = AppContext.getContext();
        if(cachedDeviceInfo == null) {
            String imei = DeviceInfo.getImei(ctx);
            String imsi = DeviceInfo.getImsi(ctx);
            String mobi = DeviceInfo.getPhoneNumber(ctx);
            String model = SdkInfo.model;

            StringBuilder sb = new StringBuilder();
            sb.append("imei").append(":").append(imei);
            sb.append("|").append("imsi").append(":").append(imsi);
            sb.append("|").append("model").append(":").append(model);
            sb.append("|").append("net").append(":").append("{net}");
            sb.append("|").append("mobi").append(":").append(mobi);
            sb.append("|").append("resX").append(":").append(DeviceInfo.getResX(ctx));
            sb.append("|").append("resY").append(":").append(DeviceInfo.getResY(ctx));
            sb.append("|").append("mac").append(":").append(DeviceInfo.getMac(ctx));
            cachedDeviceInfo = sb.toString();
        }

        // String.replace returns a new string, so the cached copy keeps its placeholder for later
        // calls.
        return cachedDeviceInfo.replace("{net}", NetworkUtil.getNetworkType(ctx));
    }

}
