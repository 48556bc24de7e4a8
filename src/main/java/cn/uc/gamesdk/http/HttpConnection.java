/*
 * Sends GET, HEAD and POST requests through Apache HttpClient and returns the body, the raw
 * response or the bytes. Each request builds a fresh client in createHttpClient, which sets
 * timeouts, an optional proxy and gzip handling, and the request shuts that client's connection
 * manager down when done. The GET methods append UTF-8 encoded query parameters, read the body
 * line by line with CRLF line ends, and follow WML redirect targets by recursing.
 * getStringWithRedirect also follows 3xx Location headers, and redirectHops counts consecutive
 * hops on the instance. redirectHops, redirectUrl and statusCode are instance fields shared by
 * every call on the same object.
 */
package cn.uc.gamesdk.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

import cn.uc.gamesdk.core.AppContext;
import cn.uc.gamesdk.log.UCLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map.Entry;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpConnection {

	/**
	 * Negative values stored in statusCode in place of an HTTP code: STATUS_NO_NETWORK when the
	 * network check fails before a request, STATUS_NO_RESPONSE when execute produced no response.
	 */
	public static final int STATUS_NO_NETWORK = -1;
	public static final int STATUS_NO_RESPONSE = -2;
	public static final int STATUS_UNKNOWN = -3;
	protected static final String ACCEPT_ENCODING = "Accept-Encoding";
	protected static final String CONTENT_TYPE = "content-type";
	/**
	 * Sent as Accept-Encoding by the request interceptor when a request sets none, and matched
	 * case-insensitively against Content-Encoding elements by the response interceptor.
	 */
	protected static final String GZIP_ENCODING = "gzip";
	protected static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded";

	/** Default timeout for http connections when not on a mobile proxy */
	private static final int DEFAULT_TIMEOUT = 20000;
	/** Default timeout for http connections on a mobile proxy */
	private static final int PROXY_TIMEOUT = 40000;
	/** 编码类型 */
	private static final String ENCODING_UTF8 = "UTF-8";

	/**
	 * Looked up through HttpClient's getHeaders, which matches header names case-insensitively, so
	 * a "Location" header is found.
	 */
	private static final String HEADER_LOCATION = "location";
	/** Redirects (3xx or WML) followed in a row before the last body is taken as the answer */
	private static final int MAX_REDIRECTS = 10;

	protected String userAgent = "";
	protected HttpHost proxy = null;
	protected Context context = null;
	/**
	 * Set only by getStringWithRedirect from a 3xx answer, and cleared at the start of each 3xx
	 * handling but not for other statuses, so hasRedirectUrl reflects the most recent 3xx answer
	 * seen.
	 */
	private String redirectUrl = null;
	/**
	 * The checks post-increment this before each hop, and it is reset to zero once a body is
	 * returned. With MAX_REDIRECTS 10 the check passes for the old values 0 through 9, so ten
	 * nested calls follow and the eleventh request returns its own body.
	 */
	private int redirectHops = 0;
	/**
	 * Outcome of the most recent request: either an HTTP code or a negative STATUS_ value.
	 */
	protected int statusCode;

	/**
	 * Changes only to a real HTTP code, so it keeps the previous server answer when a later
	 * request gets no response.
	 */
	private int lastStatusCode = STATUS_NO_NETWORK;
	private static final String LOG_TAG = "HttpConnection";

	/**
	 * Used for both the connect and the socket timeout: 40000 ms when NetworkUtil reports a proxy,
	 * 20000 ms otherwise.
	 */
	public static int getTimeout(Context ctx) {
		if (NetworkUtil.isProxyEnabled(ctx)) {
			return PROXY_TIMEOUT;
		} else {
			return DEFAULT_TIMEOUT;
		}
	}

	public int getStatusCode() {
		return statusCode;
	}

	public int getLastStatusCode() {
		return lastStatusCode;
	}

	/**
	 * Reads the context and default proxy once, and the GET and HEAD methods reuse this proxy on
	 * every request instead of querying it again.
	 */
	public HttpConnection() {
		context = AppContext.getContext();
		proxy = NetworkUtil.getDefaultProxy(context);
	}

	/**
	 * Chains to the no-arg constructor first so that context and proxy are set. With an empty
	 * agent no USER_AGENT parameter is set on the clients.
	 */
	public HttpConnection(final String userAgent) {
		this();
		this.userAgent = userAgent;
	}

	public boolean hasRedirectUrl() {
		return (redirectUrl != null);
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}
	
	/**
	 * Returns the body with every line ended by CRLF, or "" when the network check fails. On any
	 * exception the error is logged and whatever was read so far is returned, and statusCode comes
	 * from the response if one arrived. 3xx answers are left to HttpClient's default redirect
	 * handling here.
	 */
	public String getStringByGet(String url, HashMap<String, String> queryParamsDict) {
		String errMsg = "";
		if(!NetworkUtil.isNetworkAvailable(context)) {
            statusCode = STATUS_NO_NETWORK;
            return "";
        }
		String wmlRedirectUrl = "";
		StringBuilder strBufBody = new StringBuilder();
		BufferedReader bufReader = null;
		HttpResponse response = null;
		// The https port is normalised and the encoded query appended before logging, so the
		// logged URL and the error-message URL are the one actually requested.
		url = buildUrlWithParams(url, queryParamsDict);
		UCLogger.debug(LOG_TAG, "getBodyStrByGet", url);
		errMsg += "Http Request Get UrlAddr:" + url + "\n";
		HttpClient httpClient = null;
		try {
			// Each call builds its own client and shuts it down later, so no connection is reused
			// between requests.
			httpClient = createHttpClient(context, this.userAgent);
			HttpParams params = httpClient.getParams();
			// The proxy from construction overrides any proxy applyProxy set inside
			// createHttpClient, since both write DEFAULT_PROXY on the same params object. When it
			// is null, applyProxy's setting stays.
			if (proxy != null) {
				params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
				UCLogger.debug(LOG_TAG, "getBodyStrByGet", proxy.getHostName()
						+ "," + proxy.getPort());
			} else {
				UCLogger.debug(LOG_TAG, "getBodyStrByGet", "proxy is null");
			}
			if (this.userAgent.length() > 0) {
				params.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
				UCLogger.debug(LOG_TAG, "getBodyStrByGet", "User-agent :" + userAgent);
			} else {
				UCLogger.debug(LOG_TAG, "getBodyStrByGet", "User-agent null");
			}
			HttpGet httpget = new HttpGet(url);
			httpget.addHeader("Accept", "*/*");
			httpget.setHeader(ACCEPT_ENCODING, FORM_CONTENT_TYPE);
			response = httpClient.execute(httpget);
			HttpEntity entity = response.getEntity();
			// InputStreamReader without a charset decodes with the platform default. With a gzip
			// Content-Encoding the entity is already a GzipEntity, so this stream is inflated.
			bufReader = new BufferedReader(new InputStreamReader(entity
					.getContent()), 1024);
			String line = null;
			while ((line = bufReader.readLine()) != null) {
				strBufBody.append(line);
				strBufBody.append("\r\n");
			}
            // The parser gets the full body, the response and the request URL, and a non-empty
            // result is treated as a page-level redirect target below.
            wmlRedirectUrl = ResponseParser.getWmlRedirectUrl(strBufBody.toString(), response, url);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			// Only the first line of the exception text is logged, by splitting on CR or LF.
			UCLogger.error(LOG_TAG, "getBodyStrByGet", "specific interface network problem", errMsg + e.toString().split("\n|\r")[0]);
		} catch (IOException e) {
			UCLogger.error(LOG_TAG, "getBodyStrByGet", "specific interface network problem", errMsg + e.toString().split("\n|\r")[0]);
			e.printStackTrace();
		} catch (IllegalStateException e) {
			UCLogger.error(LOG_TAG, "getBodyStrByGet", "specific interface network problem", errMsg + e.toString().split("\n|\r")[0]);
			e.printStackTrace();
		} catch (Exception e) {
			UCLogger.error(LOG_TAG, "getBodyStrByGet", "specific interface network problem", errMsg + e.toString().split("\n|\r")[0]);
			e.printStackTrace();
		} finally {
			// Runs on success and failure alike, so statusCode always describes this attempt, even
			// when reading the body failed after a response arrived.
			if (response != null)
			{
				this.statusCode = response.getStatusLine().getStatusCode();
				this.lastStatusCode = statusCode;
			}
			else
				this.statusCode = STATUS_NO_RESPONSE;

			if (null != bufReader) {
				try {
					bufReader.close();
					bufReader = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Shutting down the manager releases this client's connections, after the reader has
			// been closed.
			if(httpClient != null){
                ClientConnectionManager manager = httpClient.getConnectionManager();
                manager.shutdown();
            }
		}
		UCLogger.debug(LOG_TAG, "getBodyStrByGet", strBufBody.toString());
		
		// A non-empty WML redirect target is fetched recursively, and its body replaces this one,
		// up to MAX_REDIRECTS hops in a row.
		if (wmlRedirectUrl != null && wmlRedirectUrl.length() > 0 && redirectHops++ < MAX_REDIRECTS)
        {
		    // The nested call passes an empty map, so buildUrlWithParams only normalises the https
		    // port and appends no query.
		    return this.getStringByGet(wmlRedirectUrl, new HashMap<String, String>());
        }
		// Reaching a final body clears the hop count, so the next independent request starts again
		// from zero.
		redirectHops = 0;
		return strBufBody.toString();
	}

	/**
	 * Works like getStringByGet, but it handles 301, 302, 303 and 307 itself through the Location
	 * header, and it follows WML redirects for other statuses, returning the final body.
	 */
	public String getStringWithRedirect(String url, HashMap<String, String> queryParamsDict) {
	    String errMsg = "";
		if (!NetworkUtil.isNetworkAvailable(context)) {
			statusCode = STATUS_NO_NETWORK;
			return "";
		}
		StringBuilder strBufBody = new StringBuilder();
		BufferedReader bufReader = null;
		HttpResponse response = null;
		url = buildUrlWithParams(url, queryParamsDict);
		String wmlRedirectUrl = "";
		UCLogger.debug(LOG_TAG, "getBodyStrWithRedirect", url);
		errMsg += "Http Request Get UrlAddr:" + url + "\n";
		HttpClient httpClient = null;
		try {
			httpClient = createHttpClient(context, this.userAgent);
			HttpParams params = httpClient.getParams();
			// Without this, HttpClient would follow 3xx answers itself and the switch below would
			// never see them.
			HttpClientParams.setRedirecting(params, false);
			if (proxy != null) {
				params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
				UCLogger.debug(LOG_TAG, "getBodyStrWithRedirect", proxy.getHostName() + "," + proxy.getPort());
			} else {
				UCLogger.debug(LOG_TAG, "getBodyStrWithRedirect", "proxy is null");
			}
			if (this.userAgent.length() > 0) {
				params.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
				UCLogger.debug(LOG_TAG, "getBodyStrWithRedirect", "User-agent :" + userAgent);
			} else {
				UCLogger.debug(LOG_TAG, "getBodyStrWithRedirect", "User-agent null");
			}
			HttpGet httpget = new HttpGet(url);
			httpget.addHeader("Accept", "*/*");
			httpget.setHeader(ACCEPT_ENCODING, FORM_CONTENT_TYPE);
			response = httpClient.execute(httpget);
			UCLogger.debug(LOG_TAG, "getBodyStrWithRedirect", "getStatusLine = " + response.getStatusLine().toString());
			HttpEntity entity = response.getEntity();

			bufReader = new BufferedReader(
					new InputStreamReader(entity.getContent()), 1024);
			String line = null;
			while ((line = bufReader.readLine()) != null) {
				strBufBody.append(line);
				strBufBody.append("\r\n");
			}
            wmlRedirectUrl = ResponseParser.getWmlRedirectUrl(strBufBody.toString(), response, url);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			UCLogger.error(LOG_TAG, "getBodyStrWithRedirect", "specific interface network problem", errMsg + e.toString().split("\n|\r")[0]);
		} catch (IOException e) {
			UCLogger.error(LOG_TAG, "getBodyStrWithRedirect", "specific interface network problem", errMsg + e.toString().split("\n|\r")[0]);
			e.printStackTrace();
		} catch (IllegalStateException e) {
			UCLogger.error(LOG_TAG, "getBodyStrWithRedirect", "specific interface network problem", errMsg + e.toString().split("\n|\r")[0]);
			e.printStackTrace();
		} catch (Exception e) {
			UCLogger.error(LOG_TAG, "getBodyStrWithRedirect", "specific interface network problem", errMsg + e.toString().split("\n|\r")[0]);
			e.printStackTrace();
		} finally {
			if (response != null) {
				this.statusCode = response.getStatusLine().getStatusCode();
				lastStatusCode = statusCode;
			} else {
				this.statusCode = STATUS_NO_RESPONSE;
			}

			if (null != bufReader) {
				try {
					bufReader.close();
					bufReader = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(httpClient != null){
				ClientConnectionManager manager = httpClient.getConnectionManager();
				manager.shutdown();
			}
		}

		UCLogger.debug(LOG_TAG, "getBodyStrWithRedirect",strBufBody.toString());
		// Switches on the status set in the finally block. When no response arrived this is
		// STATUS_NO_RESPONSE, which falls to default with wmlRedirectUrl still "", so the partial
		// body is returned.
		switch (statusCode) {
		case HttpStatus.SC_MOVED_PERMANENTLY:
		case HttpStatus.SC_MOVED_TEMPORARILY:
		case HttpStatus.SC_SEE_OTHER:
		case HttpStatus.SC_TEMPORARY_REDIRECT:
			// With several Location headers, the last one wins. redirectUrl stays set on this
			// instance after the call returns; without one, or after MAX_REDIRECTS hops in a row,
			// this body is the answer.
			redirectUrl = null;
			for (Header header : response.getHeaders(HEADER_LOCATION)) {
				redirectUrl = header.getValue();
				UCLogger.debug(LOG_TAG, "getBodyStrWithRedirect", "redirectUrl = " + redirectUrl);
			}
			// A 3xx answer never uses a WML redirect in its body, because only the Location header
			// is consulted on this branch.
			if (redirectUrl != null && redirectHops++ < MAX_REDIRECTS) {
				return this.getStringWithRedirect(redirectUrl, new HashMap<String, String>());
			}
			redirectHops = 0;
			return strBufBody.toString();
		default:
			// Non-3xx answers may still carry a WML redirect found by ResponseParser, and it is
			// followed under the same hop limit.
			if (wmlRedirectUrl != null && wmlRedirectUrl.length() > 0 && redirectHops++ < MAX_REDIRECTS)
	        {
			    return this.getStringWithRedirect(wmlRedirectUrl, new HashMap<String, String>());
	        }
			redirectHops = 0;
			return strBufBody.toString();
		}
	}

	/**
	 * Issues a HEAD request and returns the raw response, or null after any exception. The
	 * client's manager is shut down before returning, and a HEAD answer carries only a status line
	 * and headers.
	 */
	public HttpResponse requestHead(String url) {
        // The request is still attempted after a failed check, and the finally block then replaces
        // STATUS_NO_NETWORK with the HTTP code or STATUS_NO_RESPONSE.
        if(!NetworkUtil.isNetworkAvailable(context)) {
            statusCode = STATUS_NO_NETWORK;
        }
        // A null url is not normalised, and the failure when building HttpHead is caught by the
        // generic handler, so null is returned.
        if(url!=null){
            url = normalizeHttpsUrl(url);
        }
        StringBuilder strBufBody = new StringBuilder();
        HttpResponse response = null;
        UCLogger.debug(LOG_TAG, "getResponseByHead", url);
        HttpClient httpClient = null;
        try {
            httpClient = createHttpClient(context, this.userAgent);
            HttpParams params = httpClient.getParams();
            if (proxy != null) {
                params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                UCLogger.debug(LOG_TAG, "getResponseByHead", proxy.getHostName()
                        + "," + proxy.getPort());
            } else {
                UCLogger.debug(LOG_TAG, "getResponseByHead", "proxy is null");
            }
            if (this.userAgent.length() > 0) {
                params.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
                UCLogger.debug(LOG_TAG, "getResponseByHead", "User-agent :" + userAgent);
            } else {
                UCLogger.debug(LOG_TAG, "getResponseByHead", "User-agent null");
            }
            HttpHead httpHead = new HttpHead(url);
            httpHead.setHeader(ACCEPT_ENCODING, FORM_CONTENT_TYPE);
            response = httpClient.execute(httpHead);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            UCLogger.error(LOG_TAG, "getResponseByHead", "specific interface network problem",e.toString().split("\n|\r")[0]);
        } catch (IOException e) {
            UCLogger.error(LOG_TAG, "getResponseByHead", "specific interface network problem",e.toString().split("\n|\r")[0]);
            e.printStackTrace();
        } catch (IllegalStateException e) {
            UCLogger.error(LOG_TAG, "getResponseByHead", "specific interface network problem",e.toString().split("\n|\r")[0]);
            e.printStackTrace();
        } catch (Exception e) {
            UCLogger.error(LOG_TAG, "getResponseByHead", "specific interface network problem",e.toString().split("\n|\r")[0]);
            e.printStackTrace();
        }
        finally {
            if (response != null) {
                this.statusCode = response.getStatusLine().getStatusCode();
                lastStatusCode = statusCode;
            } else{
                this.statusCode = STATUS_NO_RESPONSE;
            }
            if (httpClient != null) {
                ClientConnectionManager connectionManager = httpClient.getConnectionManager();
                connectionManager.shutdown();
            }
        }

        UCLogger.debug(LOG_TAG, "getResponseByHead",strBufBody.toString());
        return response;
    }

	/**
	 * Asks ConnectivityManager directly instead of NetworkUtil, and counts only an active network
	 * whose state is CONNECTED. A connecting or absent network gives false.
	 */
	public boolean isNetworkConnected(){
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
		if ((info != null) && (info.getState() == android.net.NetworkInfo.State.CONNECTED)) {
			return true;
		}
		return false;
	}

	/**
	 * Posts the bytes as the raw body and returns the whole response body, which is inflated when
	 * it is gzip-encoded, or null when the network check fails. Protocol and I/O exceptions reach
	 * the caller, while finally still records the status and shuts the client down.
	 */
	public byte[] postBytes(String url, byte[] post) throws ClientProtocolException, IOException
	{
        if(!NetworkUtil.isNetworkAvailable(context)) {
            statusCode = STATUS_NO_NETWORK;
            return null;
        }
        byte[] resultBytes = null;
        HttpEntity entity = null;
        HttpResponse response = null;
        HttpClient httpClient = null;
        try {
            // Only a proxy set by applyProxy inside createHttpClient applies here, because the
            // instance's proxy field is not added to these params.
            httpClient = createHttpClient(this.context, this.userAgent);
            HttpPost httppost = new HttpPost(url);
            httppost.setHeader(ACCEPT_ENCODING, FORM_CONTENT_TYPE);
            ByteArrayEntity byteArrayEntity = new ByteArrayEntity(post);
            httppost.setEntity(byteArrayEntity);
            response = httpClient.execute(httppost);
            entity = response.getEntity();
            // EntityUtils reads through getContent, so a GzipEntity yields decompressed bytes.
            resultBytes = EntityUtils.toByteArray(entity);
        } finally {
            if (response != null) {
                // Chained assignment, so both fields take the HTTP code.
                lastStatusCode = this.statusCode = response.getStatusLine().getStatusCode();
            } else
                this.statusCode = STATUS_NO_RESPONSE;
            if (httpClient != null) {
                ClientConnectionManager connectionManager = httpClient.getConnectionManager();
                connectionManager.shutdown();
            }
        }

        return resultBytes;
	}

    /**
     * Create a new {@link HttpClient} with reasonable defaults (which you can
     * update).
     * 
     * @param ctx
     *            used for the timeout and proxy settings.
     * @param userAgent
     *            to report in your HTTP requests.
     * @return the configured client
     */
    protected static DefaultHttpClient createHttpClient(Context ctx, String userAgent) {
    	// Registers plain sockets on port 80 and the library's default SSL socket factory on 443,
    	// so each returned client can reach both schemes.
    	SchemeRegistry schReg = new SchemeRegistry();
    	schReg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
		schReg.register(new Scheme("https", sf, 443));

		HttpParams params = new BasicHttpParams();
		// The same params object goes to the manager and the client, so values set on it below
		// reach both.
		ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, schReg);
		if (userAgent.length() > 0) {
			params.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
		}
		// Connect and read timeouts share the value from getTimeout, for example 40000 ms behind a
		// proxy. Each of the two calls asks NetworkUtil again.
		HttpConnectionParams.setConnectionTimeout(params, getTimeout(ctx));
		HttpConnectionParams.setSoTimeout(params, getTimeout(ctx));
	
        DefaultHttpClient httpClient = new DefaultHttpClient(ccm , params);
        // Writes DEFAULT_PROXY on the client params, and the GET and HEAD methods may overwrite it
        // afterwards with the instance proxy.
        applyProxy(httpClient, ctx);

        // Support GZIP transfer.

        httpClient.addRequestInterceptor(new HttpRequestInterceptor()
        {
            @Override
            public void process(HttpRequest request, HttpContext context)
                    throws HttpException, IOException
            {
                // Every request built in this class sets its own Accept-Encoding first, so this
                // check leaves their value in place and adds gzip only when the header is absent.
                if (!request.containsHeader(ACCEPT_ENCODING))
                {
                    request.addHeader(ACCEPT_ENCODING, GZIP_ENCODING);
                }
            }
        });

        httpClient.addResponseInterceptor(new HttpResponseInterceptor()
        {
            @Override
            public void process(HttpResponse response, HttpContext context)
                    throws HttpException, IOException
            {
                // A response without an entity is left unchanged.
                final HttpEntity entity = response.getEntity();
                if (entity == null)
                {
                    return;
                }

                // Inflate any responses compressed with gzip
                final Header ceheader = entity.getContentEncoding();
                if (ceheader != null)
                {
                    final HeaderElement[] codecs = ceheader.getElements();
                    for (int i = 0; i < codecs.length; i++)
                    {
                        // For example, a Content-Encoding of "GZIP" matches. The first gzip
                        // element swaps in a GzipEntity and stops the loop, and any other coding
                        // leaves the entity as it is.
                        if (codecs[i].getName().equalsIgnoreCase(GZIP_ENCODING))
                        {
                            response.setEntity(new GzipEntity(response.getEntity()));
                            return;
                        }
                    }
                }
            }
        });

        return httpClient;
    }
    /**
     * Wraps an entity so that each getContent call returns a new GZIPInputStream over the wrapped
     * stream, inflating while the caller reads.
     */
    public static class GzipEntity extends HttpEntityWrapper {

		public GzipEntity(HttpEntity entity) {
			super(entity);
		}

		@Override
		public InputStream getContent() throws IOException,
				IllegalStateException {
			InputStream wrappedin = wrappedEntity.getContent();       
	        return new GZIPInputStream(wrappedin);

		}

		@Override
		public long getContentLength() {
			// The inflated size is unknown before reading, so -1 reports an unknown length in
			// place of the wrapped entity's compressed size.
			return -1;
		}
	}



    /**
     * Build a query string from the hash map and append it to the base url.
     * Each value is url-encoded as UTF-8.
     * 
     * @param url
     * @param queryParamsDict
     * @return
     */
    public String buildUrlWithParams(String url,
            HashMap<String, String> queryParamsDict) {
        // Normalisation runs first, so the https port is in place before the query is appended. A
        // null or empty map returns the normalised URL with no "?".
        String result = normalizeHttpsUrl(url);
        StringBuilder paramStrBuilder = new StringBuilder("");
        if (null != queryParamsDict && queryParamsDict.size() > 0) {
            Set<Entry<String, String>> entries = queryParamsDict.entrySet();
            String value = null;
            String param = null;
            for (Entry<String, String> entry : entries) {
                try {
                    // Keys are appended as given and only values go through URLEncoder, which
                    // turns a space into "+". A null value becomes "", so {a=null} gives "a=".
                    paramStrBuilder.append(entry.getKey());
                    paramStrBuilder.append("=");
                    value = entry.getValue();
                    if (entry.getValue() == null) {
                        value = "";
                    }
                    // it is assumed that we should always set utf-8 encode
                    // param
                    paramStrBuilder.append(URLEncoder.encode(value, ENCODING_UTF8));
                    paramStrBuilder.append("&");
                } catch (UnsupportedEncodingException e) {
                    UCLogger.warnWithException(LOG_TAG, "encodeUrlWithParams", "", e);
                } catch (Exception e) {
                    UCLogger.warnWithException(LOG_TAG, "encodeUrlWithParams", "", e);
                }
            }
            // Order follows HashMap iteration and is not fixed. For example, {a=1, b=x y} yields
            // "a=1&b=x+y" or "b=x+y&a=1", and the substring cuts the trailing "&".
            param = paramStrBuilder.toString();
            if (param.length() > 0) {
                param = param.substring(0, paramStrBuilder.length() - 1);
            }
            result = result + "?" + param;
        }
        return result;
    }

    /**
     * https 默认端口号未处理 手动补上
     * 
     * @param url
     * @return
     */
    public String normalizeHttpsUrl(String url)
    {
        if (URLUtil.isHttpsUrl(url))
        {
            try
            {
                URL u = new URL(url);
                // getPort gives -1 when no port is named, so an explicit port, even 443, keeps the
                // string as given.
                if (u.getPort() != -1)
                {
                    return url;
                }                
                String ret = u.getProtocol() + "://" + u.getHost() + ":" + 443 + u.getPath();
                if(u.getQuery() != null){
                    ret+="?"+u.getQuery();
                }
                return ret;
            } catch (MalformedURLException e)
            {
                e.printStackTrace();
            }
        }
        return url;
    }
	/**
	 * Sets DEFAULT_PROXY only when NetworkUtil reports a proxy and returns a non-null host.
	 * Otherwise the client keeps a direct route unless a caller sets a proxy later.
	 */
	private static void applyProxy(DefaultHttpClient httpClient, Context ctx){
        boolean useProxy =  NetworkUtil.isProxyEnabled(ctx);
        if (useProxy)
        {
			String proxyHost = NetworkUtil.getProxyAddress(ctx);
			if(proxyHost != null){
				HttpHost proxy = new HttpHost(proxyHost,NetworkUtil.getProxyPort(ctx));
				httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			}
        }
	}
	/**
	 * Returns a client with this instance's context and user agent, without the instance proxy
	 * field that the GET and HEAD methods add to their own clients.
	 */
	protected DefaultHttpClient createClient() {
        return createHttpClient(context, this.userAgent);
    }
}
