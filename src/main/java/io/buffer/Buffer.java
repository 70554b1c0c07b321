package io.buffer;

/**
 * 字节缓冲区：由段组成的双向循环链表
 */
public final class Buffer {
    /** 第一段；缓冲区为空时为 null */
    Segment head;
    /** 缓冲区中的字节数 */
    long size;

    public long size() {
        return size;
    }
}
