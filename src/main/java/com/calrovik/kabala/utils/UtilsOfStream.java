/*
 * Static helpers move bytes between streams, strings and byte arrays, encoding and decoding text
 * as UTF-8. None of the methods close the streams they are handed. close is the quiet way to do
 * that, since it discards any exception.
 */
package com.calrovik.kabala.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UtilsOfStream {

    /**
     * 将文件输入流转换为字符串
     * @param inputStream 标准输入流
     * @return  字符串
     */
    public static String Stream2String(InputStream inputStream) throws IOException{
        String stringResult = "";
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] byteBuffer = new byte[8192];
            while (true) {
                // Reads until read returns -1 (or 0) and collects every byte in memory before
                // decoding, so the whole stream must fit in the heap. Multi-byte characters split
                // across reads still decode correctly because decoding happens once at the end.
                int readLen = inputStream.read(byteBuffer, 0, byteBuffer.length);
                if (readLen <= 0) {
                    break;
                }
                byteArrayOutputStream.write(byteBuffer, 0, readLen);
            }
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            stringResult = new String(byteArray, "UTF-8");
        } catch (Exception e) {
            throw e;
        }
        return stringResult;
    }


    /**
     * 将字符串转变为标准输入流
     * @param stringObj 字符串
     * @return  输入流
     */
    public static InputStream String2Stream(String stringObj) throws IOException{
        InputStream inputStream;
        try {
            // A null string throws NullPointerException here, from getBytes.
            inputStream = new ByteArrayInputStream(stringObj.getBytes("UTF-8"));
        } catch (Exception e) {
            throw e;
        }
        return inputStream;
    }


    /**
     * 标准文件流转换
     * @param inputStream 输入流
     * @param outputStream 输出流
     * @return 是否成功
     */
    public static boolean CopyStream(InputStream inputStream, OutputStream outputStream) throws IOException{
        // Returns false without reading when either stream is null. Otherwise it copies in
        // 1024-byte chunks until end of stream and leaves flushing and closing to the caller.
        if (inputStream == null || outputStream == null) {
            return false;
        }
        byte[] bytes = new byte[1024];
        int length;
        while (true) {
            length = inputStream.read(bytes);
            if (length == -1) {
                break;
            }
            outputStream.write(bytes, 0, length);
        }
        return true;
    }


    /**
     * 关闭流
     * @param closeableObj 	待关闭的流
     */
    public static void close(Closeable closeableObj) {
        if (closeableObj != null){
            try {
                closeableObj.close();
            } catch (Exception e) {
            }
        }
    }
}
