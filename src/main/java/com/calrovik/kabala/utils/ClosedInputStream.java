package com.calrovik.kabala.utils;

import java.io.InputStream;

/**
 * 已关闭的空数据输入流
 * 
 */
class ClosedInputStream extends InputStream {  
    /** No bytes may be read from this stream. */
    public static final ClosedInputStream CLOSED_INPUT_STREAM = new ClosedInputStream();  

	/**
	 * Always reports end of stream, so every read ends at once.
	 */
	@Override
	public int read() {
		return -1;
	}
}
