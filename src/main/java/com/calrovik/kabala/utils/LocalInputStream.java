/*
 * Reads a local file and closes it on its own either when the whole file has been read or when a
 * background scan finds it idle. Each instance registers itself in a static pool under an id made
 * of the current time and a random four-digit number, and close removes it. A single scheduled
 * thread walks the pool every ten minutes, dropping closed entries and closing those with no read
 * activity for more than two minutes. Reads refresh the access time through beforeRead and count
 * bytes through afterRead, which closes the stream once the count reaches the file size.
 */
package com.calrovik.kabala.utils;

import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 本地文件流.
 * 
 */
class LocalInputStream extends FilterInputStream {
	// 流保活扫描频率(单位毫秒)
	private static final int StreamCheckPeriod = 10*60*1000;

	// 流无活动最大保留时间(单位毫秒)
	private static final int StreamMaxIdleTime = 2*60*1000;

	// 文件流驻留池
	private static ConcurrentHashMap Map_InputStreams = new ConcurrentHashMap();

	// 周期自动扫描任务
	private static ScheduledExecutorService Executor = Executors
			.newSingleThreadScheduledExecutor();

	// 启动流保活扫描任务
	static {
		// Runs first at start-up, then with a ten-minute delay between runs, on the executor's one
		// thread; ConcurrentHashMap lets it iterate while streams add or remove themselves.
		Executor.scheduleWithFixedDelay(new Runnable() {
			public void run() {
				Iterator entries = Map_InputStreams.entrySet().iterator();// 获得map的Iterator
				while (entries.hasNext()) {
					// Kept outside the try so the error report can name the file whose entry
					// failed.
					String fpath = "";
					try {
						// 读取map记录
						Map.Entry entry = (Map.Entry) entries.next();
						String key = (String) entry.getKey();
						LocalInputStream input = (LocalInputStream) entry
								.getValue();
						if (input != null)
							fpath = input.getFilePath();

						// 若已关闭则删除map
						if (input == null || input.isClosed()) {
							// Handles streams already closed by their readers.
							Map_InputStreams.remove(key);
							continue;
						}

						// 若无动作时间超过一定时长则自动关闭
						if (System.currentTimeMillis()
								- input.getLastAccessTime() > StreamMaxIdleTime) {
							// Idle streams are closed from the scan thread, so a later read by the
							// owner gets end of data from the ClosedInputStream.
							input.close();
							Map_InputStreams.remove(key);
							continue;
						}
					} catch (Exception e) {
						UtilsOfDebug.error(e, fpath);
					}
				}
			}
		}, 0, StreamCheckPeriod, TimeUnit.MILLISECONDS);
	}

	// 流识别id
	private String m_StreamId = "";

	// 文件路径
	private String m_FilePath = "";

	// 文件总长度
	private long m_TotalLength = 0;

	// 已读取长度
	private long m_ReadedLength = 0;

	/**
	 * Read count saved by mark so reset can roll the count back with the stream.
	 */
	private long m_MarkedLength = 0;

	// 最后访问时间
	private volatile long m_LastAccessTime = 0;

	// 流是否已关闭
	private volatile boolean m_isClosed = false;

	// 更新最后访问时的读取长度门槛
	int index = 0;

	public String getFilePath() {
		return m_FilePath;
	}

	public long getLastAccessTime() {
		return m_LastAccessTime;
	}

	public boolean isClosed() {
		return m_isClosed;
	}

	/**
	 * 构函数,打开本地文件并建立文件流
	 * 
	 * @param filepath
	 *            本地文件绝对路径
	 * @throws IOException
	 */
	@SuppressWarnings("unchecked")
	public LocalInputStream(String filepath) throws IOException {
		super(new FileInputStream(filepath));

		// 文件不存在
		if (in == null)
			throw new IOException("File not exist: " + filepath);

		// 参数初始化
		m_FilePath = filepath;
		// The file size is what afterRead compares the read count with to close early.
		m_TotalLength = UtilsOfFile.getFileSize(filepath);
		m_LastAccessTime = System.currentTimeMillis();

		// 设置流id
		m_StreamId = "Stream" + System.currentTimeMillis()
				+ (int) (Math.random() * 9000 + 1000);

		// 流池
		Map_InputStreams.put(m_StreamId, this);
	}

	@Override
	public int read() throws IOException {
		// A one-byte read counts 1 toward the total unless it hit end of data.
		beforeRead(1);
		int n = in.read();
		afterRead((n == -1) ? -1 : 1);
		return n;
	}

	@Override
	public int read(byte[] b) throws IOException {
		beforeRead((b == null) ? 0 : b.length);
		int n = in.read(b);
		afterRead(n);
		return n;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		beforeRead(len);
		int n = in.read(b, off, len);
		afterRead(n);
		return n;
	}

	/**
	 * 从输入流中跳过 n 字节的数据
	 */
	@Override
	public long skip(long n) throws IOException {
		// Skipped bytes count as read, so skipping to the end also triggers closing on the next
		// read.
		long skip = in.skip(n);
		m_ReadedLength += skip;
		return skip;
	}

	@Override
	public int available() throws IOException {
		return super.available();
	}

	@Override
	public void close() throws IOException {
		// The guard makes close idempotent; the ClosedInputStream swapped in makes later reads
		// return -1 instead of failing on a closed file.
		if (m_isClosed == false) {
			m_isClosed = true;
			in.close();
			in = new ClosedInputStream();
			Map_InputStreams.remove(m_StreamId);
		}
	}

	@Override
	public synchronized void mark(int readlimit) {
		// Mark and reset keep the read count consistent with the wrapped stream's position.
		in.mark(readlimit);
		m_MarkedLength = m_ReadedLength;
	}

	@Override
	public synchronized void reset() throws IOException {
		in.reset();
		m_ReadedLength = m_MarkedLength;
	}

	@Override
	public boolean markSupported() {
		return super.markSupported();
	}

	/**
	 * Counts requested lengths, not bytes actually read; the access time is refreshed only when
	 * the sum passes 1024, e.g. three 512-byte requests reach 1536 and update it on the third.
	 */
	protected void beforeRead(int n) throws IOException {
		// 当读取了一定长度则更新最后访问时,折叠更新以免太频繁
		index += n;
		if (index > 1024) {
			// 更新最后访问时
			m_LastAccessTime = System.currentTimeMillis();
			index = 0;
		}
	}

	/**
	 * For a 3000-byte file read in 1024-byte chunks, the third read brings the count to 3000 and
	 * closes the stream before the caller sees end of data.
	 */
	protected void afterRead(int n) throws IOException {
		// 更新读取了的量
		if (n > 0)
			m_ReadedLength += n;

		// 如文件读完则自动关闭
		if (n == -1 || m_ReadedLength == m_TotalLength) {
			close();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		// Closes and unregisters a stream that is collected without being closed.
		close();
		super.finalize();
	}
}
