/*
 * Presents a RandomAccessFile as an InputStream, reading from the file's current pointer and
 * closing the file on close. The three-argument read is not overridden, so it uses InputStream's
 * byte-at-a-time default over read().
 */
package com.calrovik.kabala.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * 流封装随机读写文件
 * 
 */
class InputStream_Wrap_RandomAccessFile extends InputStream{
	private RandomAccessFile m_randomfile = null;
	
	public InputStream_Wrap_RandomAccessFile(RandomAccessFile randomfile){
		m_randomfile = randomfile;
	}
	
	@Override
	public int read() throws IOException {
		return m_randomfile.read();
	}

	@Override
	public int read(byte[] b) throws IOException {
		return m_randomfile.read(b);
	}
	
	
	
	@Override
	public void close() throws IOException {
		m_randomfile.close();
	}

}
