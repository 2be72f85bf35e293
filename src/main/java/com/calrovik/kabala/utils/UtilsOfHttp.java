/*
 * Sends HTTP and HTTPS requests through java.net connections and turns the replies into
 * HttpResponse values. The six verb methods all delegate to sendRequest. sendRequest opens a
 * connection through getURLConnection and applies timeouts and headers. It then writes URL-encoded
 * parameters as the body, or for GET calls itself again with them in the query, and hands the
 * connection to wrapHttpResponse. wrapHttpResponse reads the status code and the whole body,
 * disconnects, and throws for any code outside 200–299. doUploadStream and doPutStream share that
 * ending but rethrow failures, while downloadStream returns the open response stream instead of
 * reading it.
 */
package com.calrovik.kabala.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class UtilsOfHttp {
	/**
	 * Status code and decoded body, both final. wrapHttpResponse builds it only for 2xx codes.
	 */
	public static class HttpResponse {
		private final int m_statuscode;
		private final String m_response;

		public HttpResponse(int statuscode, String response) {
			m_statuscode = statuscode;
			m_response = response;
		}

		/**
		 * Get the status code
		 *
		 * @return Returns the status code
		 */
		public int getResponseCode() {
			return m_statuscode;
		}

		/**
		 * Get the response data, converted to string
		 *
		 * @return Returns a string representing the response
		 */
		public String getResponseString() {
			return m_response;
		}

	}

	public static HttpResponse doPost(String url, Map header, Map params,
			int connectionTimeout, int readTimeout) throws Exception {
		return sendRequest(url, "POST", header, params, connectionTimeout,
				readTimeout);
	}

	public static HttpResponse doGet(String url, Map header, Map params,
			int connectionTimeout, int readTimeout) throws Exception {
		return sendRequest(url, "GET", header, params, connectionTimeout,
				readTimeout);
	}

	public static HttpResponse doPut(String url, Map header, Map params,
			int connectionTimeout, int readTimeout) throws Exception {
		return sendRequest(url, "PUT", header, params, connectionTimeout,
				readTimeout);
	}

	/**
	 * DELETE, HEAD and OPTIONS pass null parameters, so sendRequest writes no body for them.
	 */
	public static HttpResponse doDelete(String url, Map header,
			int connectionTimeout, int readTimeout) throws Exception {
		return sendRequest(url, "DELETE", header, null, connectionTimeout,
				readTimeout);
	}

	public static HttpResponse doHead(String url, Map header,
			int connectionTimeout, int readTimeout) throws Exception {
		return sendRequest(url, "HEAD", header, null, connectionTimeout,
				readTimeout);
	}

	public static HttpResponse doOptions(String url, Map header,
			int connectionTimeout, int readTimeout) throws Exception {
		return sendRequest(url, "OPTIONS", header, null, connectionTimeout,
				readTimeout);
	}

	/**
	 * A new context is built on every call, and getURLConnection calls this for each HTTPS
	 * connection, so no socket factory is shared between requests.
	 */
	protected static SSLSocketFactory getSslSocketFactory() throws Exception {
		// 使用平台默认的证书信任管理器。
		SSLContext sc = SSLContext.getInstance("SSL");
		sc.init(null, null, new SecureRandom());
		return sc.getSocketFactory();
	}

	protected static URLConnection getURLConnection(String url, String method)
			throws Exception {
		return getURLConnection(url, method, 0);
	}

	/**
	 * A chunk above zero turns on chunked streaming with that chunk size, so the body is sent in
	 * pieces instead of being buffered whole; 0 keeps the default buffering. Only URLs beginning
	 * with lower-case "https" get the SSL factory and the redirect setting; every other string
	 * goes through the HttpURLConnection cast.
	 */
	protected static URLConnection getURLConnection(String url, String method,
													int chunk) throws Exception {
		URL u = new URL(url);
		if (url.startsWith("https")) {
			HttpsURLConnection conn = (HttpsURLConnection) u.openConnection();
			conn.setSSLSocketFactory(getSslSocketFactory());
			conn.setRequestMethod(method.toUpperCase());
			if (chunk > 0) {
				conn.setChunkedStreamingMode(chunk);
			}
			conn.setInstanceFollowRedirects(true);
			return conn;
		} else {
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			conn.setRequestMethod(method.toUpperCase());
			if (chunk > 0) {
				conn.setChunkedStreamingMode(chunk);
			}
			return conn;
		}
	}

	/**
	 * Errors from disconnect are logged through UtilsOfDebug instead of being thrown, so cleanup
	 * paths can call it without their own handling. Connections that are not HTTP are left
	 * untouched.
	 */
	protected static void disconnect(URLConnection urlConnection) {
		if (urlConnection == null) {
			return;
		}
		try {
			if (urlConnection instanceof HttpsURLConnection) {
				((HttpsURLConnection) urlConnection).disconnect();
			} else if (urlConnection instanceof HttpURLConnection) {
				((HttpURLConnection) urlConnection).disconnect();
			}
		} catch (Exception e) {
			UtilsOfDebug.error(e);
		}
	}

	/**
	 * A failure while reading the code yields 500, which wrapHttpResponse reports as a server
	 * error.
	 */
	protected static int getUrlConnectionResponseCode(URLConnection urlConnection) {
		// A null connection counts as 200. HttpsURLConnection extends HttpURLConnection, so the
		// first test already covers HTTPS. A connection of any other type falls through to 500.
		if (urlConnection == null) {
			return 200;
		}
		try {
			if (urlConnection instanceof HttpURLConnection) {
				return ((HttpURLConnection) urlConnection).getResponseCode();
			} else if (urlConnection instanceof HttpsURLConnection) {
				return ((HttpsURLConnection) urlConnection).getResponseCode();
			}
		} catch (Exception e) {
			UtilsOfDebug.error(e);
		}
		return 500;
	}

    /**
     * Shows how a URL splits: this prints "/demo/demo2", then "param1=123&param2=234".
     */
    public static void main(String[] args) throws Exception {
        URL url = new URL("http://www.sample-cloud.example/demo/demo2?param1=123&param2=234");
        String path = url.getPath();
        System.out.println(path);
        System.out.println(url.getQuery());
    }

	/**
	 * This method swallows every failure, including the status exceptions raised by
	 * wrapHttpResponse. A null result can mean a bad URL, an I/O error or a non-2xx reply.
	 */
	public static HttpResponse sendRequest(String url, String method,
			Map headers, Map parameters,
			int connectionTimeout, int readTimeout)
			throws Exception {
		UtilsOfDebug.log(new Object[] { "httpRequest", url, method, headers, parameters });
		URLConnection urlConnection = null;
		try {
			URL u = new URL(url);

            String path = u.getPath();
            if (u.getQuery() != null) {
                path += "?" + u.getQuery();
            }

			urlConnection = getURLConnection(url, method);

			urlConnection.setDoInput(true);// true:允许输入流，即允许下载
			urlConnection.setDoOutput(true);// true:允许输出流，即允许上传
			urlConnection.setConnectTimeout(connectionTimeout);
			urlConnection.setReadTimeout(readTimeout);

			// 设置header
			if (headers != null) {
				// Header values are cast to String. A non-String value raises ClassCastException,
				// which the catch below turns into a null result.
				for (Map.Entry<String, String> entry : ((Set<Map.Entry<String, String>>) headers
						.entrySet())) {
					urlConnection.addRequestProperty(entry.getKey(),
							entry.getValue());
				}
			}
			urlConnection.setRequestProperty("Charsert", "UTF-8");
			// Builds key=value pairs joined by &, skipping null and empty values. Keys are used as
			// given and only values are URL-encoded in UTF-8, e.g. {a="x y", b=null, c=""} becomes
			// a=x+y.
			if (parameters != null && parameters.size() > 0) {

				Iterator it = parameters.entrySet().iterator();
				StringBuffer sb = new StringBuffer();
				boolean first = true;

				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					String key = (String) entry.getKey();
					Object ovalue = entry.getValue();
					if (ovalue == null) {
						continue;
					}
					String value = String.valueOf(ovalue);
					if (value == null || value.length() == 0) {
						continue;
					}
					// first stays true until a pair is actually written, so skipped entries never
					// leave a leading or doubled &.
					if (!first) {
						sb.append("&");
					}
					sb.append(key + "=" + URLEncoder.encode(value, "utf-8"));
					first = false;
				}

				// A body would turn a GET into a POST, so a GET carries the parameters in its query.
				if (method.equalsIgnoreCase("GET")) {
					return sendRequest(url + (u.getQuery() == null ? "?" : "&") + sb, method, headers, null, connectionTimeout, readTimeout);
				}

				// example postParameters:state_key=xxxxx&param1=xxxx&param2=xxxx
				OutputStreamWriter os = new OutputStreamWriter(urlConnection
						.getOutputStream(), "UTF-8");
				// The writer is closed before wrapHttpResponse so that the whole body has been
				// handed to the connection before the status is read.
				os.write(sb.toString());
				os.flush();
				os.close();
			}
			return wrapHttpResponse(urlConnection);
		} catch (Exception e) {
			// Failures are not rethrown; the caller gets null
			try {
				disconnect(urlConnection);
			} catch (Exception e2) {
			}
			return null;
		}
	}

	public static InputStream downloadStream(String url, Map headers)
			throws Exception {
		// http请求
		URLConnection urlConnection = null;
		try {
			// The method does not set timeouts, so the connection keeps its defaults.
			urlConnection = getURLConnection(url, "GET");
			urlConnection.setDoInput(true);// true:允许输入流，即允许下载
			// 设置header
			if (headers != null && headers.size() > 0) {

				Iterator it = headers.entrySet().iterator();

				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					String key = (String) entry.getKey();
					String value = (String) entry.getValue();
					// setRequestProperty replaces any earlier value for the key, and both key and
					// value are cast to String.
					urlConnection.setRequestProperty(key, value);
				}

			}

			// On success the connection is not disconnected here but is passed along with the
			// stream. The status code is not checked, so a 4xx or 5xx reply reaches the caller as
			// the IOException raised by getInputStream, rethrown below.
			return new HttpCloseableInputStream(urlConnection.getInputStream(), urlConnection);
		} catch (Exception e) {
			try {
				disconnect(urlConnection);
			} catch (Exception e2) {
			}
			// Unlike sendRequest, failures are rethrown after the connection is dropped.
			throw e;
		}
	}

	static public HttpResponse doUploadStream(String actionUrl, Map headers,
                                              Map content, InputStream instream, int connectionTimeout,
                                              int readTimeout) throws Exception {
		HttpResponse result = null;
		Exception exception = null;

		URLConnection connection = null;
		OutputStream outputStream = null;
		try {
			// POST with 4096-byte chunked streaming, so the upload is not held in memory before
			// sending.
			connection = getURLConnection(actionUrl, "POST", 4096);
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setUseCaches(false);

			connection.setConnectTimeout(connectionTimeout);
			connection.setReadTimeout(readTimeout);

			// UUID hex without dashes gives a 32-character lower-case boundary. It appears in the
			// Content-Type header and in every part delimiter.
			String BOUNDARY = UUID.randomUUID().toString().toLowerCase()
					.replaceAll("-", ""); // 边界标识 随机生成
			connection.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + BOUNDARY);

			// 设置header
			if (headers != null) {
				for (Map.Entry<String, String> entry : ((Set<Map.Entry<String, String>>) headers
						.entrySet())) {
					connection.addRequestProperty(entry.getKey(),
							entry.getValue());
				}
			}
			outputStream = new DataOutputStream(connection.getOutputStream());
			// 发送表单参数
			if (content != null) {
				// Each form field becomes its own text/plain part: a delimiter line, a
				// Content-Disposition naming the field, a Content-Type line, a blank line, the
				// value, then CRLF. All parts are collected in one buffer and written once as
				// UTF-8. Values are cast to String, so any other value type makes the upload
				// throw.
				Iterator it = content.entrySet().iterator();
				StringBuffer sb = new StringBuffer();

				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					String inputName = (String) entry.getKey();
					String inputValue = (String) entry.getValue();

					sb.append("--" + BOUNDARY + "\r\n");
					sb.append("Content-Disposition: form-data; name=\""
							+ inputName + "\"\r\n");
					sb.append("Content-Type: text/plain; charset=utf-8\r\n");
					sb.append("\r\n");
					sb.append(inputValue);
					sb.append("\r\n");
				}
				outputStream.write(sb.toString().getBytes("UTF-8"));
			}

			StringBuffer stringBuffer = new StringBuffer();
			// 发送文件
			stringBuffer.append("--" + BOUNDARY + "\r\n")
					.append("Content-Disposition: form-data; name=\"file\"; filename=\"file\"\r\n")
					.append("\r\n");
			outputStream.write(stringBuffer.toString().getBytes());

			// Copies instream in reads of up to 10 MiB (10,485,760 bytes) until read returns -1.
			// instream is not closed here, so the caller still owns it.
			byte[] buffer = new byte[1024 * 1024 * 10];
			int len = 0;
			while ((len = instream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, len);
			}
			// The CRLF ends the file data. The delimiter with the trailing "--" then marks the end
			// of the last part.
			outputStream.write("\r\n".getBytes());
			outputStream.flush();

			outputStream.write(("--" + BOUNDARY + "--\r\n").getBytes());
			// Closing the stream finishes the chunked body before wrapHttpResponse reads the
			// status.
			outputStream.close();

			result = wrapHttpResponse(connection);
		} catch (Exception e) {
			exception = e;
		} finally {
			try {
				// This second close is for the failure path. If getURLConnection or
				// getOutputStream failed, outputStream is still null and the NullPointerException
				// is caught here.
				outputStream.close();
			} catch (Exception e) {
				//
			}
			outputStream = null;
		}
		// Any failure, including the status exceptions from wrapHttpResponse, drops the connection
		// and is rethrown to the caller.
		if (exception != null) {
			try {
				disconnect(connection);
			} catch (Exception e) {
			}
			connection = null;
			throw exception;
		}
		return result;
	}

	static public HttpResponse doPutStream(String url, Map headers,
                                           InputStream instream, int connectionTimeout, int readTimeout)
			throws Exception {

		HttpResponse result = null;
		Exception exception = null;
		URLConnection connection = null;
		OutputStream outputStream = null;
		try {
			// PUT with 4096-byte chunked streaming. The connection's class is printed to standard
			// output.
			connection = getURLConnection(url, "PUT", 4096);
			System.out.println(connection.getClass());
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setUseCaches(false);

			connection.setConnectTimeout(connectionTimeout);
			connection.setReadTimeout(readTimeout);

			// An empty Content-Type is set before the caller's headers are added. When the map has
			// no key spelled exactly "Content-Type", the empty value is set again afterwards.
			connection.setRequestProperty("Content-Type", "");
			// 设置header
			if (headers != null) {
				for (Map.Entry<String, String> entry : ((Set<Map.Entry<String, String>>) headers
						.entrySet())) {
					connection.addRequestProperty(entry.getKey(),
							entry.getValue());
				}
				if (!headers.containsKey("Content-Type")) {
					connection.setRequestProperty("Content-Type", "");
				}
			}
			outputStream = connection.getOutputStream();
			// Copies in reads of up to 400 KiB (409,600 bytes). As in doUploadStream, instream is
			// left open.
			byte[] buffer = new byte[1024 * 400];
			int len = 0;
			while ((len = instream.read(buffer, 0, buffer.length)) != -1) {
				outputStream.write(buffer, 0, len);
			}
			outputStream.close();

			result = wrapHttpResponse(connection);
		} catch (Exception e) {
			exception = e;
		} finally {
			try {
				// outputStream is still null when the connection or its output stream could not be
				// opened; the resulting exception is caught here.
				outputStream.close();
			} catch (Exception e) {
				//
			}
			outputStream = null;
		}
		if (exception != null) {
			try {
				disconnect(connection);
				connection = null;
			} catch (Exception e) {
			}
			throw exception;
		}
		return result;
	}

	/**
	 * Reads the response body (or the error body for non-2xx codes) as a UTF-8 string.
	 */
	private static String getResponseString(URLConnection urlConnection,
											int httpCode) throws Exception {
		InputStream inputStream = null;

		// getErrorStream may return null, which is handled below. Both casts reach the same
		// HttpURLConnection method, because HttpsURLConnection extends it.
		if (httpCode < 200 || httpCode >= 300) {
			if (urlConnection instanceof HttpsURLConnection) {
				inputStream = ((HttpsURLConnection) urlConnection)
						.getErrorStream();
			} else if (urlConnection instanceof HttpURLConnection) {
				inputStream = ((HttpURLConnection) urlConnection)
						.getErrorStream();
			}
		} else {
			inputStream = urlConnection.getInputStream();
		}
		// No error body was sent
		if (inputStream == null) {
			return "";
		}
		// All bytes are collected before decoding, so a multi-byte UTF-8 character split across
		// two 1024-byte reads still decodes correctly.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			baos.write(buffer, 0, len);
		}
		baos.close();
		inputStream.close();
		byte[] byteString = baos.toByteArray();
		return new String(byteString, "UTF-8");
	}

	private static HttpResponse wrapHttpResponse(URLConnection urlConnection)
			throws Exception {

		// The body is read in full before the disconnect below, so the connection is released only
		// once its data is in memory.
		int httpCode = getUrlConnectionResponseCode(urlConnection);
		String response = getResponseString(urlConnection, httpCode);

		Exception exception = null;

		// 401, 403, 404 and 500 get their own messages. Any other code outside 200–299, e.g. 302
		// or 503, gets a generic message with the number. Codes 200–299 leave exception null. The
		// body text is not put into any message.
		switch (httpCode) {
			case 401:
				exception = new Exception("HttpCode:401,用户没有被授权，请重新登陆。");
				break;
			case 404:
				exception = new Exception("HttpCode:404,请求地址不存在");
				break;
			case 403:
				exception = new Exception("HttpCode:403,用户被禁止，请检查是否有权限。");
				break;
			case 500:
				exception = new Exception("HttpCode:500,服务器内部错误");
				break;
			default:
				if (!(httpCode < 200 || httpCode >= 300)) {
					break;
				} else {
					exception = new Exception("HttpCode:" + httpCode
							+ ",错误的请求");
					break;
				}
		}
		// Disconnect runs before the throw, so a caller never has to release the connection after
		// a status error.
		if (urlConnection != null) {
			disconnect(urlConnection);
		}
		if (exception != null) {
			throw exception;
		}

		return new HttpResponse(httpCode, response);
	}

}
