/*
 * Finds the automatic redirect in a WML page from a WAP gateway and turns it into an absolute URL,
 * resolved against the requested address. A page that is not WML, or that has no usable outside
 * target, yields an empty string, never null.
 */
package cn.uc.gamesdk.http;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * 解析WAP网关返回的WML跳转页
 */
public class ResponseParser {

	/** WML中自动跳转的目标：<go href="..."> 或 <card ontimer="..."> */
	private static final Pattern WML_REDIRECT = Pattern.compile(
			"<go\\s[^>]*href\\s*=\\s*[\"']([^\"']+)[\"']|ontimer\\s*=\\s*[\"']([^\"']+)[\"']",
			Pattern.CASE_INSENSITIVE);

	/**
	 * 返回WML页中要自动跳转的地址；不是WML页、没有跳转、跳转在本页内或到自身时返回""
	 * @param body 响应内容
	 * @param response 响应（判断内容类型）
	 * @param url 本次请求的地址，相对地址以它为基准
	 */
	public static String getWmlRedirectUrl(String body, HttpResponse response, String url) {
		Header contentType = response.getFirstHeader("Content-Type");
		if (body == null || contentType == null
				|| contentType.getValue().toLowerCase().indexOf("vnd.wap.wml") < 0) {
			return "";
		}
		Matcher m = WML_REDIRECT.matcher(body);
		if (!m.find()) {
			return "";
		}
		// Whichever of <go href> or ontimer appears first in the body wins, and &amp; is
		// unescaped, so a?x=1&amp;y=2 becomes a?x=1&y=2.
		String target = (m.group(1) != null ? m.group(1) : m.group(2)).replace("&amp;", "&").trim();
		// "#card" jumps inside the same deck
		if (target.length() == 0 || target.startsWith("#")) {
			return "";
		}
		try {
			// For example, target c.wml requested from path /a/b.wml gives /a/c.wml on the same
			// host; a malformed url or target ends in the catch.
			target = new URL(new URL(url), target).toString();
		} catch (Exception e) {
			return "";
		}
		return target.equals(url) ? "" : target;
	}
}
