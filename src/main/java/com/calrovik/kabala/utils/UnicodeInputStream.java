package com.calrovik.kabala.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Skips a leading byte-order mark; getEncoding gives the mark's encoding, or the default when
 * there is none.
 */
public class UnicodeInputStream extends PushbackInputStream {
	private final String encoding;

	public UnicodeInputStream(InputStream in, String defaultEncoding) throws IOException {
		super(in, 3);
		byte[] bom = new byte[3];
		int n = 0;
		int len;
		while (n < 3 && (len = super.read(bom, n, 3 - n)) > 0) {
			n += len;
		}
		int skip = 0;
		if (n >= 3 && (bom[0] & 0xFF) == 0xEF && (bom[1] & 0xFF) == 0xBB && (bom[2] & 0xFF) == 0xBF) {
			encoding = "UTF-8";
			skip = 3;
		} else if (n >= 2 && (bom[0] & 0xFF) == 0xFE && (bom[1] & 0xFF) == 0xFF) {
			encoding = "UTF-16BE";
			skip = 2;
		} else if (n >= 2 && (bom[0] & 0xFF) == 0xFF && (bom[1] & 0xFF) == 0xFE) {
			encoding = "UTF-16LE";
			skip = 2;
		} else {
			encoding = defaultEncoding;
		}
		if (n > skip) {
			unread(bom, skip, n - skip);
		}
	}

	public String getEncoding() {
		return encoding;
	}
}
