/*
 * Computes MD5 digests of stream or string data and renders them as lowercase hexadecimal text.
 * The string form encodes the text as UTF-8 and feeds it through the stream form, which reads
 * 1024-byte blocks into the digest until end of data.
 */
package com.calrovik.kabala.utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class UtilsOfCode {

	
	/**
	 * 填写说明：取流数据的md5hash码
	 * 
	 * @param io输入流
	 * @return reference
	 */
	public static String getStreammd5Datahash(InputStream in) throws Exception {
		// Returns an empty string instead of a hash for a null stream.
		if( in == null )
			return "";
		try
		{
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] b = new byte[1024];
			int len = 0;
			while ((len = in.read(b)) > 0)
				md5.update(b, 0, len);
			return bytes2hexs(md5.digest());
		} catch (Exception ex) {
			throw ex;
		}
	}


	/**
	 * 填写说明：取字串的md5hash码
	 * 
	 * @param string字串内容
	 * @return reference
	 */
	public static String getStringmd5Datahash(String str) throws Exception {
		// Null and empty strings return an empty string, not a digest.
		if (str == null || str.length() == 0)
			return "";
		InputStream in = new ByteArrayInputStream(str.getBytes("UTF-8"));
		String hash = getStreammd5Datahash(in);
		in.close();
		return hash;
	}
	
	

	public static String getMD5(java.security.MessageDigest corig) {
		return bytes2hexs(corig.digest());
	}

	/**
	 * Each byte becomes two hex digits: -1 is shifted to 255 and gives ff, and 5 gets a leading
	 * zero and gives 05.
	 */
	private static String bytes2hexs(byte[] bytes) {
		int len = bytes.length;
		StringBuffer md5str = new StringBuffer(len * 2);
		int digital;
		for (int i = 0; i < len; i++) {
			digital = bytes[i];
			if (digital < 0)
				digital += 256;
			if (digital < 16)
				md5str.append("0");
			md5str.append(Integer.toString(digital, 16));
		}
		return md5str.toString();
	}

	@SuppressWarnings("unused")
	private static byte[] hexs2bytes(String s) throws Exception {
		byte[] sbytes = s.getBytes();
		int N = sbytes.length;
		byte[] b = new byte[N / 2];
		for (int n = 0; n < N; n += 2) {
			String item = new String(sbytes, n, 2);
			b[n / 2] = (byte) Integer.parseInt(item, 16);
		}
		return b;
	}
	
}
