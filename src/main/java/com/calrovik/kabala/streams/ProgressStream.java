/*
 * Passes reads through unchanged while counting the bytes, starting the count at a given offset so
 * progress is reported as an absolute position. After each read it throws IOException when the
 * event asks to pause or cancel. It also reports the position at most every 500 ms.
 */
package com.calrovik.kabala.streams;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ProgressStream extends FilterInputStream {

    private IProgressEvent event = null;
    private long  datasize = -1;
    private long  dataread = 0 ;
    private long  offset  = 0 ;
    private long  lastReportTime = 0 ;

    public ProgressStream(InputStream in, long allsize, long offset , IProgressEvent event) {
        super(in);

        datasize = allsize;
        this.offset = offset;
        // Starting at offset makes reported positions include bytes handled before this stream;
        // e.g. offset 10485760 plus 100 bytes read gives 10485860.
        dataread = offset;
        this.event = event;
    }


    /**
     * @see java.io.FilterInputStream#read()
     */
    public int read() throws IOException {
        int c = in.read();
        // End of stream counts as zero bytes but still runs the pause and cancel checks.
        afterRead( (c != -1 ? 1 : 0));
        return c;
    }


    /**
     * @see java.io.FilterInputStream#read(byte[])
     */
    public int read(byte[] b) throws IOException {
        int n = in.read(b);
        afterRead( (n != -1 ? n : 0));
        return n;
    }


    /**
     * @see java.io.FilterInputStream#read(byte[], int, int)
     */
    public int read(byte[] buff, int offset, int length) throws IOException {
        int n = in.read(buff, offset, length);
        afterRead( (n != -1 ? n : 0));
        return n;
    }


    /**
     * 读取后处理
     */
    protected void afterRead(int n) throws IOException {
        dataread += n;

        if (event != null){

            if(event.ispause()){
                throw new IOException("任务暂停");
            }
            if(event.iscancel()){
                throw new IOException("任务取消");
            }

            if ( System.currentTimeMillis() - lastReportTime > 500){
                event.updateProgress(dataread);
                lastReportTime = System.currentTimeMillis();
            }
        }
    }

}
