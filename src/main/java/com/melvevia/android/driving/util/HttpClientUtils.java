/*
 * Sends one JSON-oriented HTTP GET, POST, PUT or DELETE per call and returns the response body
 * bytes only for status 200. For any other status it logs locally, reports through
 * ServerService.log, and returns null. Each call builds a fresh client with createHttpClient,
 * which also overwrites the shared static defaultRequestConfig. httpPost and httpPut then copy
 * that config to raise the socket timeout for large bodies, so the client must be built before the
 * copy. The response is closed before the client, and IOExceptions from execution propagate to the
 * caller. A null or empty URL sends nothing and returns null.
 */
package com.melvevia.android.driving.util;

import android.text.TextUtils;
import android.util.Log;

import com.melvevia.android.driving.service.ServerService;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.CodingErrorAction;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.apache.http.Consts;
import org.apache.http.HttpStatus;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.ConnectionConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.config.SocketConfig;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.ManagedHttpClientConnectionFactory;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;

/**
 * http工具类
 */
@SuppressWarnings("deprecation")
public final class HttpClientUtils {

	/**
	 * Written by every createHttpClient call and read by httpPost and httpPut when a body is
	 * large. It is null until the first client is built, and all callers share it.
	 */
	private static RequestConfig defaultRequestConfig = null;

	/**
	 * Wires http and https socket factories, the LocalHostResolver DNS lookup, socket and charset
	 * defaults, the pool limits and request defaults into one client. The pool limits matter
	 * little here, because every public method builds a client for a single request and then
	 * closes it.
	 */
	private static CloseableHttpClient createHttpClient() {
		ManagedHttpClientConnectionFactory connectionFactory = new ManagedHttpClientConnectionFactory();
		SSLContext sslcontext = SSLContexts.createDefault();
		// The browser-compatible verifier lets a wildcard certificate name match a host at any
		// subdomain depth.
		BrowserCompatHostnameVerifier browserCompatHostnameVerifier = new BrowserCompatHostnameVerifier();
		Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory>create().
				register("http", PlainConnectionSocketFactory.INSTANCE).
				register("https", new SSLConnectionSocketFactory(sslcontext, browserCompatHostnameVerifier)).build();
		// resolves "myhost" to 127.0.0.1
		LocalHostResolver resolver = new LocalHostResolver();

		PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(socketFactoryRegistry, connectionFactory, resolver);

		SocketConfig.Builder socketBuilder = SocketConfig.custom();
		// Disabling Nagle's algorithm sends small request writes immediately instead of buffering
		// them.
		socketBuilder.setTcpNoDelay(true);
		connectionManager.setDefaultSocketConfig(socketBuilder.build());

		ConnectionConfig.Builder connectionConfig = ConnectionConfig.custom();
		// With IGNORE, bytes that are not valid UTF-8 are dropped instead of raising a coding
		// error.
		connectionConfig.setMalformedInputAction(CodingErrorAction.IGNORE);
		connectionConfig.setUnmappableInputAction(CodingErrorAction.IGNORE);
		connectionConfig.setCharset(Consts.UTF_8);
		connectionManager.setDefaultConnectionConfig(connectionConfig.build());
		// At most 100 pooled connections in total, and at most 10 to any one host route.
		connectionManager.setMaxTotal(100);
		connectionManager.setDefaultMaxPerRoute(10);

		RequestConfig.Builder requestConfigBuilder = RequestConfig.custom();
		// Timeouts in milliseconds. The socket timeout is raised to 40000 for large POST and PUT
		// bodies below, so it is the one tied to payload size.
		requestConfigBuilder.setSocketTimeout(5000);
		// 2000 ms to open the TCP connection and 1000 ms to obtain a connection from the pool.
		requestConfigBuilder.setConnectTimeout(2000);
		requestConfigBuilder.setConnectionRequestTimeout(1000);
		requestConfigBuilder.setCookieSpec("best-match");
		// For requests with a body, the client sends "Expect: 100-continue" and waits for the
		// server's go-ahead before sending the body.
		requestConfigBuilder.setExpectContinueEnabled(true);
		// Checks that a pooled connection is still usable before reusing it.
		requestConfigBuilder.setStaleConnectionCheckEnabled(true);
		// When challenged, the target server is answered with NTLM first and then Digest, and a
		// proxy with Basic.
		String[] AUTH_PREF = new String[]{"NTLM", "Digest"},
				PROXY_AUTH_PREF = new String[]{"Basic"};
		List<String> targetAuthSchemes = Arrays.asList(AUTH_PREF),proxyAuthSchemes =Arrays.asList(PROXY_AUTH_PREF);
		requestConfigBuilder.setTargetPreferredAuthSchemes(targetAuthSchemes);
		requestConfigBuilder.setProxyPreferredAuthSchemes(proxyAuthSchemes);
		defaultRequestConfig = requestConfigBuilder.build();

		HttpClientBuilder builder = HttpClientBuilder.create();
		builder.setConnectionManager(connectionManager);
		builder.setDefaultRequestConfig(defaultRequestConfig);
		return builder.build();
	}

	/**
	 * http get请求
	 *
	 * @param url        the url to request
	 * @param customHead CustomSessionId 请求头
	 * @return 响应内容，失败时为 null
	 * @throws IOException
	 */
	public static byte[] httpGet(String url, String customHead)
			throws IOException {
		byte[] data = null;
		// A null or empty URL skips the request entirely and falls through to return null.
		if (null != url && url.length() != 0) {
			// 建立一个新的请求客户端
			CloseableHttpClient httpClient = createHttpClient();
			try {
				// 新建一个GET访问
				HttpGet http_get = new HttpGet(
						url);
				http_get.setHeader("CustomSessionId", customHead);
				// 打开返回请求
				CloseableHttpResponse response = httpClient.execute(http_get);
				try {
					final int statusCode = response.getStatusLine()
							.getStatusCode();
					// Only exactly 200 counts as success. Statuses such as 201 or 204 take the
					// error branch and return null.
					if (statusCode == HttpStatus.SC_OK) {
						// Reads the whole entity into memory.
						data = EntityUtils.toByteArray(response.getEntity());
					} else {
						Log.e("HttpUtils",
								"httpGet fail, status code = "
										+ response.getStatusLine()
										.getStatusCode());
						// The report carries the status code, the method, the URL and, for GET, a
						// null entity.
						ServerService.log(
								"4",
								"Server Error",
								"http status code:"
										+ statusCode
										+ "\ndetail:http request failed \nrequest method:GET\nrequest url:"
										+ url + "\nrequest entity:null");

					}
				} finally {
					// The nested finally blocks close the response before the client, even when
					// reading the entity throws.
					response.close();
				}
			} finally {
				httpClient.close();
			}
		} else {
			Log.e("HttpUtils", "httpGet, url is null");
		}

		return data;
	}

	/**
	 * http post请求
	 *
	 * @param url        the url to request
	 * @param JsonString the json string for request
	 * @param customHead CustomSessionId 请求头
	 * @return 响应内容，失败时为 null
	 * @throws IOException
	 */
	public static byte[] httpPost(String url, String JsonString,
                                  String customHead) throws IOException {
		byte[] data = null;
		if (null != url && url.length() != 0) {
			// 建立一个新的请求客户端
			CloseableHttpClient httpClient = createHttpClient();
			try {
				HttpPost http_post = new HttpPost(url);
				// 请求体超过 50000 字节时使用更长的超时
				if (JsonString.getBytes().length > 50 * 1000) {
					RequestConfig.Builder requestConfigBuilder = RequestConfig
							.copy(defaultRequestConfig);
					requestConfigBuilder.setSocketTimeout(40 * 1000);
					http_post.setConfig(requestConfigBuilder.build());
				}

				// The body is encoded as UTF-8 regardless of the connection charset.
				http_post.setEntity(new StringEntity(JsonString, "UTF-8"));
				// 使用JSON格式将数据提交
				http_post.setHeader("Accept", "application/json");
				http_post.setHeader("Content-type", "application/json");
				http_post.setHeader("CustomSessionId", customHead);

				// 打开返回请求
				CloseableHttpResponse response = httpClient.execute(http_post);
				try {
					final int statusCode = response.getStatusLine()
							.getStatusCode();
					if (statusCode == HttpStatus.SC_OK) {
						data = EntityUtils.toByteArray(response.getEntity());
					} else {
						Log.e("HttpUtils",
								"httpPost fail, status code = "
										+ response.getStatusLine()
										.getStatusCode());
						// The report includes the full request body.
						ServerService.log(
								"4",
								"Server Error",
								"http status code:"
										+ statusCode
										+ "\ndetail:http request failed \nrequest method:POST\nrequest url:"
										+ url + "\nrequest entity:" + JsonString);
					}
				} finally {
					response.close();
				}
			} finally {
				httpClient.close();
			}
		} else {
			Log.e("HttpUtils", "httpGet, url is null");
		}

		return data;
	}

	/**
	 * http put请求
	 *
	 * @param url        the url to request
	 * @param JsonString the json string for request
	 * @param customHead CustomSessionId 请求头
	 * @return 响应内容，失败时为 null
	 * @throws IOException
	 */
	public static byte[] httpPut(String url, String JsonString,
                                 String customHead) throws IOException {
		byte[] data = null;
		if (null != url && url.length() != 0) {
			// 建立一个新的请求客户端
			CloseableHttpClient httpClient = createHttpClient();
			try {
				HttpPut http_put = new HttpPut(url);
				// 请求体超过 50000 字节时使用更长的超时
				if (JsonString.getBytes().length > 50 * 1000) {
					RequestConfig.Builder requestConfigBuilder = RequestConfig
							.copy(defaultRequestConfig);
					requestConfigBuilder.setSocketTimeout(40 * 1000);
					http_put.setConfig(requestConfigBuilder.build());
				}
				http_put.setEntity(new StringEntity(JsonString, "UTF-8"));
				// 使用JSON格式将数据提交
				http_put.setHeader("Accept", "application/json");
				http_put.setHeader("Content-type", "application/json");
				http_put.setHeader("CustomSessionId", customHead);

				// 打开返回请求
				CloseableHttpResponse response = httpClient.execute(http_put);
				try {
					final int statusCode = response.getStatusLine()
							.getStatusCode();
					if (statusCode == HttpStatus.SC_OK) {
						data = EntityUtils.toByteArray(response.getEntity());
					} else {
						Log.e("HttpUtils",
								"httpPut fail, status code = "
										+ response.getStatusLine()
										.getStatusCode());
						ServerService.log(
								"4",
								"Server Error",
								"http status code:"
										+ statusCode
										+ "\ndetail:http request failed \nrequest method:PUT\nrequest url:"
										+ url + "\nrequest entity:" + JsonString);
					}
				} finally {
					response.close();
				}
			} finally {
				httpClient.close();
			}
		} else {
			Log.e("HttpUtils", "httpGet, url is null");
		}

		return data;
	}

	/**
	 * Http Delete 请求
	 *
	 * @param url        表示Delete 请求的URL
	 * @param JsonString 请求的内容部分
	 * @param customHead CustomSessionId 请求头
	 * @return 请求后的响应消息，失败时为 null
	 * @throws IOException
	 */
	public static byte[] httpDelete(String url, String JsonString,
                                    String customHead) throws IOException {
		byte[] data = null;

		if (null != url && url.length() != 0) {

			// 建立一个新的请求客户端
			CloseableHttpClient httpClient = createHttpClient();
			try {
				HttpUriRequest httpDel;
				// TextUtils.isEmpty treats both null and "" as empty. Only a non-empty body needs
				// the entity-carrying subclass, because HttpDelete cannot hold an entity.
				if (TextUtils.isEmpty(JsonString)) {
					httpDel = new HttpDelete(url);
				} else {
					httpDel = new HttpDeleteWithBody(url);
					// 将要删除的参数封装到json对象中
					((HttpEntityEnclosingRequestBase)httpDel).setEntity(new StringEntity(JsonString,"UTF-8"));
				}

				// The session header is set on whichever request type was chosen above.
				httpDel.setHeader("CustomSessionId", customHead);
				// 打开返回请求
				CloseableHttpResponse response = httpClient
						.execute(httpDel);
				try {
					final int statusCode = response.getStatusLine()
							.getStatusCode();
					if (statusCode == HttpStatus.SC_OK) {
						data = EntityUtils.toByteArray(response.getEntity());
					} else {
						Log.e("HttpUtils",
								"httpDelete fail, status code = "
										+ response.getStatusLine()
										.getStatusCode());
						// The report includes the body, or null or empty text when no body was
						// sent.
						ServerService.log(
								"4",
								"Server Error",
								"http status code:"
										+ statusCode
										+ "\ndetail:http request failed \nrequest method:DELETE\nrequest url:"
										+ url + "\nrequest entity:" + JsonString);
					}
				} finally {
					response.close();
				}
			} finally {
				httpClient.close();
			}
		} else {
			Log.e("HttpUtils", "httpDelete, url is null");
		}

		return data;

	}

	/**
	 * A request that reports its method as DELETE but extends the entity-enclosing base, so
	 * HttpClient will transmit a body with it.
	 */
	private static final class HttpDeleteWithBody extends
			HttpEntityEnclosingRequestBase {
		public HttpDeleteWithBody(String uri) {
			super();
			// URI.create throws IllegalArgumentException on malformed syntax before any request is
			// sent.
			setURI(URI.create(uri));
		}

		/**
		 * Leaves the URI unset, so setURI must be called before the request is executed.
		 */
		public HttpDeleteWithBody() {
			super();
		}

		@Override
		public String getMethod() {
			return "DELETE";
		}
	}
}
