/*
 * Holds a static domain list, replaced as a whole by setDomains, and matches a URL's host against
 * it ignoring case.
 */
package cn.uc.gamesdk.bridge;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 信任域名白名单，由初始化配置（system.config 的 trustDomain）设置
 */
public class TrustDomain {

	/**
	 * Starts empty, so no URL matches until setDomains is called.
	 */
	private static List<String> domains = new ArrayList<String>();

	public static void setDomains(List<String> domains) {
		TrustDomain.domains = domains;
	}

	/**
	 * url的主机名等于某个信任域名，或是其子域名时返回true
	 */
	public static boolean isUrlFromTrustDomain(String url) {
		String host;
		try {
			host = new URL(url).getHost();
		} catch (MalformedURLException e) {
			return false;
		}
		// A URL with no host, such as a file: URL, parses with an empty host and never matches.
		if (host == null || host.length() == 0) {
			return false;
		}
		host = host.toLowerCase();
		for (String domain : domains) {
			String d = domain.toLowerCase();
			// The leading dot matters: with domain a.com, both a.com and x.a.com match but xa.com
			// does not.
			if (host.equals(d) || host.endsWith("." + d)) {
				return true;
			}
		}
		return false;
	}
}
