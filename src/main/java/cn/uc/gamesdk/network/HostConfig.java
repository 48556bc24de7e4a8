/*
 * Resolves server addresses for SDK requests. The si and host addresses are fixed production URLs,
 * or test URLs in debug mode that setCustomDomain can override. Service calls are routed through a
 * static scope-to-URL map filled by putScopeUrl. getUrlForService takes the scope prefix of a
 * service name, and getUrlForScope returns the proxy entry whenever one exists, except for the
 * update scope.
 */
package cn.uc.gamesdk.network;

import java.net.URL;
import java.util.HashMap;

import cn.uc.gamesdk.core.GameConfig;
import cn.uc.gamesdk.util.StringUtils;

/**
 * 服务的路由接口信息<br>
 *
 */
public class HostConfig {
	// scopeURLs
	public static HashMap<String, String> scopeUrls = new HashMap<String, String>();
	public static final String SCOPE_SEPARATOR = ".";

	/**
	 * 默认si地址
	 */
	private static final String DEFAULT_SI_URL = "http://sdk.vendor.example/cs/data/si/";
	/**
	 * 默认HOST地址
	 */
	private static final String DEFAULT_HOST_URL = "http://sdk.vendor.example/cs/data/host";

	private static final String HTTP_PREFIX = "http://";

	private static final String SI_PATH = "/cs/data/si/";

	private static final String HOST_PATH = "/cs/data/host/";

	/**
	 * 测试服务器地址
	 */
	private static final String TEST_DOMAIN = "sdk-test.vendor.example";

	/**
	 * 测试si地址
	 */
	private static final String TEST_SI_URL = HTTP_PREFIX+TEST_DOMAIN+SI_PATH;
	/**
	 * 测试HOST地址
	 */
	private static final String TEST_HOST_URL = HTTP_PREFIX+TEST_DOMAIN+HOST_PATH;

	/**
	 * 代理scope
	 */
	public static final String SCOPE_PROXY = "proxy";

	/**
	 * 更新scope
	 */
	public static final String SCOPE_UPDATE = "update";

	/**
	 * 自定义si地址
	 */
	private static String customSiUrl = null;
	/**
	 * 自定义HOST地址
	 */
	private static String customHostUrl = null;

	/**
	 * 返回默认的si地址<br>
	 * 如果是测试环境,且未自定义,返回测试地址<br>
	 * 否则返回正式地址<br>
	 *
	 * @return si地址
	 */
	public static String getSiUrl(){
		// Custom addresses only apply in debug mode; in production the default address is returned
		// even after setCustomDomain.
		if(GameConfig.debugMode){
			if(StringUtils.isEmpty(customSiUrl)){
				return TEST_SI_URL;
			}else{
				return customSiUrl;
			}
		}else{
			return DEFAULT_SI_URL;
		}
	}

	/**
	 * 返回默认的HOST地址<br>
	 * 如果是测试环境,且未自定义,返回测试地址<br>
	 * 否则返回正式地址<br>
	 *
	 * @return HOST地址
	 */
	public static String getHostUrl(){
		if(GameConfig.debugMode){
			if(StringUtils.isEmpty(customHostUrl)){
				return TEST_HOST_URL;
			}else{
				return customHostUrl;
			}
		}else{
			return DEFAULT_HOST_URL;
		}
	}

	/**
	 * 设置自定义地址<br>
	 *
	 * @param domain 域名
	 */
	public static void setCustomDomain(String domain){
		// A null or empty domain is ignored and earlier custom addresses stay in place; for domain
		// d the si address becomes HTTP_PREFIX + d + SI_PATH.
		if(!StringUtils.isEmpty(domain)){
			HostConfig.customSiUrl=HTTP_PREFIX+domain+SI_PATH;
			HostConfig.customHostUrl=HTTP_PREFIX+domain+HOST_PATH;
		}
	}

	/**
	 * 获取对应scope的url地址<br>
	 * 非更新scope在有代理地址时使用代理地址
	 *
	 * @param scope scope标识
	 * @return url地址
	 */
	public static String getUrlForScope(String scope) {
		// Example: with a proxy entry stored, scope "a" returns the proxy URL while "update"
		// returns its own entry; without a proxy, both return their own entry or null.
		if(!SCOPE_UPDATE.equals(scope)){
	        String proxyUrl = scopeUrls.get(SCOPE_PROXY);
            if(proxyUrl != null) {
                 return proxyUrl;
            }
		}
    	return scopeUrls.get(scope);
    }

    /**
     * 设置scope对应的url地址
     *
     * @param key scope标识
     * @param url 对应的url
     */
    public static synchronized void putScopeUrl(String key, String url) {
    	scopeUrls.put(key, url);
    }

	/**
	 * 获取服务对应的url地址<br>
	 * 服务命名必需符合规范: scope.name..
	 *
	 * @param service 服务名称
	 * @return url地址
	 */
	public static String getUrlForService(String service) {
		if (service != null && service.length() > 0) {
			// The service must contain SCOPE_SEPARATOR. For "a.b" the scope is "a"; with no
			// separator, indexOf gives -1 and substring throws StringIndexOutOfBoundsException.
			String scope = service.substring(0, service.indexOf(
					SCOPE_SEPARATOR));
			return getUrlForScope(scope);
		} else {
			return null;
		}
    }

	/**
	 * 返回转发的主机<br>
	 * http://host
	 */
	public static String getHostOrigin(){
		String host = getHostUrl();
		try {
			URL url = new URL(host);
			// Keeps only the scheme and host, dropping the path and any port; a malformed address
			// yields an empty string.
			return HTTP_PREFIX+url.getHost();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
