package io.buffer;

import net.internal.stream.SourceException;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;

/**
 * 输入流
 */
public interface Source extends Closeable {
    /**
     * 从流中读取最多<code>byteCount</code>个字节到数据缓冲区<code>sink</code>中
     * @param sink 目标缓冲区
     * @param byteCount 最多读取的字节数
     * @return 实际读取的字节数
     * @throws SourceException
     * @throws EOFException
     * @throws InterruptedIOException
     * @throws ProtocolException
     */
    long read(Buffer sink, long byteCount) throws SourceException,
            EOFException, InterruptedIOException, ProtocolException;

    /**
     * 返回当前Source所使用的超时时间
     * @return 超时时间
     */
    Timeout timeout();

    /**
     * Keeps Closeable's IOException, while read declares its own narrower set of exceptions.
     */
    @Override
    void close() throws IOException;
}
