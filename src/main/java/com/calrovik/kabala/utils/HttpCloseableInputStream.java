/*
 * Wraps an input stream that is tied to a URLConnection and releases that connection once the data
 * ends. Each read overload forwards to the wrapped stream, and a -1 result triggers close, which
 * closes the stream and passes the connection to UtilsOfHttp.disconnect.
 */
package com.calrovik.kabala.utils;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

/**
 * Http文件流,并实现在流结束时自动释放http连接.
 * 
 */
class HttpCloseableInputStream extends FilterInputStream {
	private URLConnection httpConnection = null;

	public HttpCloseableInputStream(InputStream in,
			URLConnection httpConnection) throws IOException {
		super(in);
		this.httpConnection = httpConnection;
	}

	public int read() throws IOException {
		int len = in.read();
		if (len == -1)
			close();
		return len;
	}

	public int read(byte[] buf) throws IOException {
		int len = in.read(buf);
		if (len == -1)
			close();
		return len;
	}

	public int read(byte[] buf, int off, int len) throws IOException {
		len = in.read(buf, off, len);
		if (len == -1)
			close();
		return len;
	}

	/**
	 * Can run twice, once at end of data and again from the caller; any exception from the
	 * disconnect step is swallowed, so close only reports failures from the stream itself.
	 */
	public void close() throws IOException {
		in.close();
		try {
			UtilsOfHttp.disconnect(httpConnection);
			httpConnection = null;
		} catch (Exception e) {
		}
	}
}
