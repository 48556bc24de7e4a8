/*
 * Signs data and checks signatures with per-domain keys that are fetched from the server once and
 * then kept in a static map. Callers choose MD5 or RSA with a case-insensitive mode string. Both
 * paths get the key through getDomainKey, which has cacheCert fetch and store it under
 * "domain_ver" when it is absent and then reads it back. Results are SdkResponse objects whose
 * data is a JSON object with a "result" field: the sign string when generating, or a boolean when
 * verifying. A missing key gives failure code -10.
 */
package cn.uc.gamesdk.control;

import cn.uc.gamesdk.core.GameConfig;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.network.SdkHttpWorker;
import cn.uc.gamesdk.network.SdkResponse;
import cn.uc.gamesdk.network.request.CertRequest;
import cn.uc.gamesdk.util.StringUtils;
import cn.uc.gamesdk.util.codec.ResponseCodec;
import cn.uc.gamesdk.util.crypto.RsaSigner;

import java.security.MessageDigest;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SignCtrl
{
    private static final String LOG_TAG = "SignCtrl";

    public static final String MD5_MODE = "md5";

    public static final String RSA_MODE = "rsa";

    /**
     * Maps "domain_ver" strings to key text. The map is created lazily and never cleared here, so
     * a key stays for the life of the process.
     */
    private static HashMap<String, String> certCache = null;

    /**
     * Creates the shared map on first use; synchronized makes sure it is created only once.
     */
    private synchronized static HashMap<String, String> getCertCache()
    {
        if (certCache == null)
        {
            certCache = new HashMap<String, String>();
        }
        return certCache;
    }
    
    private static void cacheCert(String domain, String ver)
    {
        if (!hasCert(domain, ver))
        {
            String certKey = fetchCert(domain, ver);
            // Only non-empty keys are stored, so a failed fetch leaves no entry and the next call
            // asks the server again.
            if (certKey != null && certKey.length() > 0)
            {
                getCertCache().put(domain + "_" + ver, certKey);
            }
        }
    }
    
    private static String fetchCert(String domain, String ver)
    {
        CertRequest data = new CertRequest();
        data.setGameParams(GameConfig.gameParams);
        data.setDomain(domain);
        data.setVersion(ver);
        SdkResponse response = SdkHttpWorker.postSyncDefault(ApiPath.PAY_CHARGE_CONFIG_GET_RSA_CERT, data);
        if (response.isSuccess())
        {
            JSONObject jsonObj = (JSONObject) response.getData();
            try
            {
                LoginController.restoreSidFromResponse(response);
                String certContent = jsonObj.optString("certData", "");
                // The first two characters of certData are dropped, and a value of length 2 or
                // less counts as no key. For example, "abXYZ" yields "XYZ".
                if (certContent != null && certContent.length() > 2)
                {
                    return certContent.substring(2, certContent.length());
                }
                else
                    return "";
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
                return "";
            }
        }
        else
        {
            return "";
        }
    }
    
    private static boolean hasCert(String domain, String ver)
    {
        String mapKey = domain + "_" + ver;
        if (getCertCache().containsKey(mapKey))
            return true;
        else
            return false;
    }
    
    /**
     * Always calls cacheCert first, so the first request for a pair waits on a synchronous server
     * call. Returns "" when no key could be obtained.
     */
    public static String getDomainKey(String domain, String ver)
    {
        cacheCert(domain, ver);
        if (hasCert(domain, ver))
        {
            UCLogger.debug(LOG_TAG, "getKey", "从缓存获取域名密钥");
            String mapKey = domain + "_" + ver;
            return getCertCache().get(mapKey);
        }
        else
            return "";
    }

    /**
     * A null mode, or one that is neither md5 nor rsa after lower-casing, gives ERROR_GENERAL. For
     * example, "MD5" is accepted as md5.
     */
    public static SdkResponse verifySign(String data, String sign, String mode, String domain, String ver)
    {
        if (null != mode)
        {
            mode = mode.toLowerCase();// 不区分大小写
            if (MD5_MODE.equals(mode))
            {
                return verifyMd5Sign(data, sign, domain, ver);
            }
            else if (RSA_MODE.equals(mode))
            {
                return verifyRsaSign(data, sign, domain, ver);
            }
        }
        return SdkResponse.ofFailure(SdkResponse.ERROR_GENERAL, "签名方式错误");
    }

    
    private static SdkResponse verifyRsaSign(String data, String sign, String domain, String ver)
    {
        return SdkResponse.errorMessage("RSA签名没有数据");
    }
    
    /**
     * Regenerates the MD5 sign for data with the same domain key and compares it with sign. Key
     * and generation failures are returned unchanged.
     */
    private static SdkResponse verifyMd5Sign(String data, String sign, String domain, String ver)
    {
        SdkResponse genMD5Reponse = generateMd5Sign(data, domain, ver);
        if (!genMD5Reponse.isSuccess()){
            return genMD5Reponse;
        }else{
            String cmpSign = ((JSONObject)genMD5Reponse.getData()).optString("result");
            JSONObject resultJson = new JSONObject();
            try
            {
                // The generated value is upper-cased, so the byte comparison is case-sensitive
                // against it. A null sign gives false rather than an error.
                if(sign != null && MessageDigest.isEqual(cmpSign.getBytes(), sign.getBytes())){
                    resultJson.put("result", true);
                }else{
                    resultJson.put("result", false);
                }
                // Success here only means the check ran; whether the signs match is in "result".
                return SdkResponse.ofData(resultJson, "验证签名调用成功");
            }
            catch (JSONException e)
            {
                UCLogger.warnWithException(LOG_TAG, "verifySignMD5", "验证签名调用失败", e);
                return SdkResponse.errorMessage("验证签名调用失败");
            }
        }
    }

    public static SdkResponse generateSign(String data, String domain, String ver, String mode)
    {
        if (null != mode){
            mode = mode.toLowerCase();// 不区分大小写
            if (MD5_MODE.equals(mode))
            {
                return generateMd5Sign(data, domain, ver);
            }
            else if (RSA_MODE.equals(mode))
            {
                return generateRsaSign(data, domain, ver);
            }
        }
        return SdkResponse.ofFailure(SdkResponse.ERROR_GENERAL, "签名方式错误");
    }

    private static SdkResponse generateRsaSign(String data, String domain, String ver)
    {
        String errorMsg = "生成RSA签名出错"; 
        String privateKey = getDomainKey(domain, ver);
        if (!StringUtils.isEmpty(privateKey))
        {
            RsaSigner signer = new RsaSigner();
            String signResult = "";
            JSONObject resultJson = new JSONObject();
            try
            {
                signResult = signer.sign(data, privateKey);
                resultJson.put("result", signResult);
                return SdkResponse.ofData(resultJson, "生成RSA签名成功");
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
                UCLogger.warnWithException(LOG_TAG, "signResult", errorMsg, e1);
                return SdkResponse.errorMessage(errorMsg);
            }
        }
        else
        {
            // The same -10 code is returned by generateMd5Sign when its key is missing.
            return SdkResponse.ofFailure(-10, "域名私钥获取失败");
        }
    }

    private static SdkResponse generateMd5Sign(String data, String domain, String ver)
    {
        String key = getDomainKey(domain, ver);
        if (!StringUtils.isEmpty(key))
        {
            // The sign is the MD5 of data with the key appended, upper-cased. For example, data
            // "a=1" and key "k" hash the string "a=1k".
            String signResult = ResponseCodec.md5(data + key).toUpperCase();
            JSONObject resultJson = new JSONObject();
            try
            {
                resultJson.put("result", signResult);
                return SdkResponse.ofData(resultJson, "生成MD5签名成功");
            }
            catch (Exception e)
            {
                e.printStackTrace();
                UCLogger.warnWithException(LOG_TAG, "signResult", "生成MD5签名失败", e);
                return SdkResponse.errorMessage("生成MD5签名失败");
            }
        }
        else
        {
            return SdkResponse.ofFailure(-10, "域名密钥获取失败");
        }
    }
    
}
