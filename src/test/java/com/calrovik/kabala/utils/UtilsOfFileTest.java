/*
 * Checks readFileUTF8 on files built from byte-order-mark bytes followed by text in a given
 * charset. Text with no mark, or with the UTF-8 mark, reads as UTF-8 with the mark dropped, and
 * the FF FE mark makes the rest read as UTF-16LE. A one-byte file, shorter than any mark, is read
 * too.
 */
package com.calrovik.kabala.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

public class UtilsOfFileTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String read(byte[] bom, String text, String charset) throws Exception {
        File file = folder.newFile();
        byte[] body = text.getBytes(charset);
        byte[] data = new byte[bom.length + body.length];
        System.arraycopy(bom, 0, data, 0, bom.length);
        System.arraycopy(body, 0, data, bom.length, body.length);
        Files.write(file.toPath(), data);
        return UtilsOfFile.readFileUTF8(file.getPath());
    }

    @Test
    public void readFileUTF8SkipsAByteOrderMarkAndReadsItsEncoding() throws Exception {
        assertEquals("上传令牌", read(new byte[0], "上传令牌", "UTF-8"));
        assertEquals("上传令牌", read(new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF}, "上传令牌", "UTF-8"));
        assertEquals("上传令牌", read(new byte[]{(byte) 0xFF, (byte) 0xFE}, "上传令牌", "UTF-16LE"));
        assertEquals("a", read(new byte[0], "a", "UTF-8"));
    }
}
