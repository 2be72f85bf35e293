/*
 * Wraps a stream so that at most a fixed number of bytes can be read, starting wherever the
 * wrapped stream currently is. startPosition is used only for progress, and nothing is skipped.
 * Every read clamps its request to the bytes left, so the wrapped stream is never advanced past
 * the limit and can be handed on to the next part. After each read, afterRead counts the bytes,
 * throws IOException on pause or cancel, and reports progress at most every 500 ms.
 */
package com.calrovik.kabala.streams;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Limited  Stream
 * 限定读取
 */
public class LimitedInputStream extends FilterInputStream {

    /**
     * 读取最大数量
     */
    private long  maxReadCount = 0 ;
    /**
     * 读取的数据数量
     */
    private long  readedLength = 0  ;
    /**
     * 本段在文件中的起始位置
     */
    private long  startPosition = 0  ;

    /**
     * A value of -1 makes the first read report progress at once.
     */
    private long lastReportTime = -1;

    private IProgressEvent progressEvent = null;

    /**
     *
     * @param in  流
     * @param startposition  本段在文件中的起始位置
     * @param maxreadlength  最大读取数量
     */
    public LimitedInputStream(InputStream in, long startposition, long maxreadlength, IProgressEvent pe) {
        super(in);
        this.startPosition = startposition;
        this.maxReadCount = maxreadlength;
        progressEvent = pe;
    }


    /**
     * @see java.io.FilterInputStream#read()
     */
    public int read() throws IOException {
        //限定数量范围 可以直接返回 -1
        if (readedLength >= maxReadCount  ) {
            return -1;
        }
        beforeRead(1);
        int c = in.read();
        //越限停止读
        if (c >= 0 && readedLength + 1  > maxReadCount  ) {
            c = -1;
        }
        afterRead(c != -1 ? 1 : -1);
        return c;
    }


    /**
     * @see java.io.FilterInputStream#read(byte[])
     */
    public int read(byte[] b) throws IOException {
        //限定数量范围 可以直接返回 -1
        if (readedLength >= maxReadCount  ) {
            return -1;
        }

        // A null array gives a zero-length request.
        int readlen = 0 ;
        if(b != null){
            readlen = b.length;
        }

        //越限时候的递减
        if (readedLength + readlen > maxReadCount) {
            // For example, with 880 bytes left of the limit, an 8192-byte array asks the wrapped
            // stream for only 880.
            readlen = (int)(maxReadCount - readedLength );
        }

        beforeRead(readlen);
        //具体流中读取的数据啊
        int n = in.read(b,0, readlen);

        //越限时候的递减
        if (readedLength + n > maxReadCount) {
            n = (int)(maxReadCount - readedLength);
        }

        // At end of stream n is -1, which afterRead does not count, though it still checks pause
        // and cancel.
        afterRead(n);
        return n;

    }


    /**
     * @see java.io.FilterInputStream#read(byte[], int, int)
     */
    public int read(byte[] buff, int offset, int length) throws IOException {
        //限定数量范围 可以直接返回 -1
        if (readedLength >= maxReadCount  ) {
            return -1;
        }
        //只从底层流读取剩余允许的数量
        if (readedLength + length > maxReadCount) {
            length = (int)(maxReadCount - readedLength);
        }

        beforeRead(length);

        int n = in.read(buff, offset, length);
        //越限时候的递减
        if (readedLength + n > maxReadCount) {
            n = (int)(maxReadCount - readedLength);
        }

        afterRead(n );
        return n;
    }


    /**
     * 读取前处理
     */
    protected void beforeRead(int n) throws IOException {

    }


    /**
     * 读取后处理
     */
    protected void afterRead(int n) throws IOException {
        if (n > 0) {
            readedLength += n;
        }
        //Update Events
        if (progressEvent != null){

            // Throwing here aborts the read in progress, so a pause or cancel ends a part upload
            // mid-transfer.
            if(progressEvent.ispause()){
                throw new IOException("任务暂停");
            }
            if(progressEvent.iscancel()){
                throw new IOException("任务取消");
            }

            // At most one progress callback is made per 500 ms, so the last bytes of a part may go
            // unreported if they arrive sooner.
            if ( System.currentTimeMillis() - lastReportTime > 500){
                // Reports the position in the whole file: the part's start plus the bytes read.
                progressEvent.updateProgress(startPosition + readedLength);
                lastReportTime = System.currentTimeMillis();
            }
        }
    }

}
