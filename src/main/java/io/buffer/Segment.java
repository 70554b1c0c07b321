package io.buffer;

/**
 * 缓冲区中的一段：字节数组中 [pos, limit) 的可读字节，段与段连成双向循环链表
 */
final class Segment {
    final byte[] data;
    /** 下一个可读字节的位置 */
    int pos;
    /** 第一个可写字节的位置 */
    int limit;
    /** 字节数组是否被其他段或字节串共用 */
    boolean shared;
    Segment next;
    Segment prev;

    /** 包装已有数组中的 [pos, limit)；该数组与他处共用 */
    Segment(byte[] data, int pos, int limit) {
        this.data = data;
        this.pos = pos;
        this.limit = limit;
        this.shared = true;
    }

    /** 把 segment 插到本段之后，返回 segment */
    Segment append(Segment segment) {
        segment.prev = this;
        segment.next = next;
        next.prev = segment;
        next = segment;
        return segment;
    }
}
