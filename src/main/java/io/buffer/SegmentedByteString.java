/*
 * Presents the first byteCount bytes of a Buffer as a ByteString while sharing the buffer's
 * segment arrays instead of copying them. The constructor marks each covered segment shared and
 * fills directory with each segment's cumulative end offset, followed by its start position.
 * getByte and both rangeEquals methods find segments by binary search over the end offsets.
 * writeTo and hashCode walk the segments in place, and most other operations first copy everything
 * into a flat ByteString through materialize.
 */
package io.buffer;

import java.util.Arrays;

/**
 * 由多个段组成的字节串，各段共享缓冲区中的字节数组
 */
final class SegmentedByteString extends ByteString {
    final transient byte[][] segments;//段的字节数组
    final transient int[] directory;//前半部分为各段的累计偏移，后半部分为各段在字节数组中的起始位置

    /**
     * 构造函数
     * @param buffer 缓冲区
     * @param byteCount 字节数
     */
    SegmentedByteString(Buffer buffer, int byteCount) {
        // The base gets no array; the methods here read segments and directory instead.
        super(null);
        // byteCount must lie within the buffer's size.
        Util.checkOffsetAndCount(buffer.size, 0, byteCount);

        int offset = 0;
        int segmentCount = 0;
        for (Segment s = buffer.head; offset < byteCount; s = s.next) {
            // An empty segment inside the covered range is treated as a broken buffer.
            if (s.limit == s.pos) {
                throw new AssertionError("s.limit == s.pos");
            }
            offset += s.limit - s.pos;
            segmentCount++;
        }

        // Layout example: segments holding 5 bytes from pos 3 and 4 bytes from pos 0 give
        // directory {5, 9, 3, 0}.
        int[] directory = new int[segmentCount * 2];
        byte[][] segments = new byte[segmentCount][];

        offset = 0;
        int i = 0;
        for (Segment s = buffer.head; offset < byteCount; s = s.next, i++) {
            segments[i] = s.data;
            offset += s.limit - s.pos;
            // The last segment may hold more than is needed, so its end is clamped; e.g. two
            // 8-byte segments with byteCount 10 give end offsets 8 and 10.
            if (offset > byteCount) offset = byteCount;
            directory[i] = offset;
            directory[i + segments.length] = s.pos;
            s.shared = true;
        }
        this.segments = segments;
        this.directory = directory;
    }

    /**
     * 返回指定位置所在段的索引
     * @param pos 字节位置
     * @return 段索引
     */
    private int segmentIndex(int pos) {
        // Searching for pos + 1 among the end offsets finds the first segment ending after pos;
        // with ends {5, 9}, pos 4 matches index 0 and pos 5 gives insertion point 1.
        int i = Arrays.binarySearch(directory, 0, segments.length, pos + 1);
        return i >= 0 ? i : ~i;
    }

    /**
     * 具体化
     * @return 返回包含全部字节的新ByteString
     */
    private ByteString materialize() {
        return new ByteString(toByteArray());
    }

    @Override
    public byte getByte(int i) {
        Util.checkOffsetAndCount(directory[segments.length - 1], i, 1);
        int segment = segmentIndex(i);
        // Example with ends {5, 9} and start positions {3, 0}: i = 6 is in segment 1, which begins
        // at offset 5, so the byte is segments[1][1].
        int segmentOffset = (segment == 0) ? 0 : directory[segment - 1];
        int segmentPos = directory[segments.length + segment];
        return segments[segment][(i - segmentOffset) + segmentPos];
    }

    @Override
    public ByteString substring(int beginIndex, int endIndex) {
        return materialize().substring(beginIndex, endIndex);
    }

    @Override
    public String utf8() {
        return materialize().utf8();
    }

    @Override
    void writeTo(Buffer buffer) {
        int s = 0;
        for (int i = 0, segmentCount = segments.length; i < segmentCount; i++) {
            int pos = directory[segmentCount + i];
            int nextSegmentOffset = directory[i];

            // The new segment aliases the same array and covers this segment's length, which is
            // its end offset minus the previous one.
            Segment segment = new Segment(segments[i], pos, pos + (nextSegmentOffset - s));
            if (buffer.head == null) {
                segment.prev = segment.next = segment;
                buffer.head = segment;
            } else {
                // Appends after the tail of the circular list, which is head.prev.
                buffer.head.prev.append(segment);
            }
            s = nextSegmentOffset;
        }
        // s now equals the total length.
        buffer.size += s;
    }

    @Override
    public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
        if (offset < 0 || offset > size() - byteCount) return false;
        int segment = segmentIndex(offset);
        for (; byteCount > 0; segment++) {
            int segmentOffset = segment == 0 ? 0 : directory[segment - 1];
            // The expression reduces to directory[segment] - offset, the bytes left in this
            // segment, capped by what still remains to compare.
            int size = Math.min(byteCount, (directory[segment] - segmentOffset) + segmentOffset - offset);
            // Start inside the array: the segment's start position plus how far offset lies past
            // the segment's first byte.
            int segmentPos = directory[segments.length + segment] + (offset - segmentOffset);
            if (!other.rangeEquals(otherOffset, segments[segment], segmentPos, size)) return false;
            offset += size;
            otherOffset += size;
            byteCount -= size;
        }
        return true;
    }

    @Override
    public boolean rangeEquals(int offset, byte[] bytes, int bytesOffset, int byteCount) {
        // 边界条件
        if (offset < 0
                || offset > size() - byteCount
                || bytesOffset < 0
                || bytesOffset > bytes.length - byteCount) {
            return false;
        }
        //获取对应的段索引
        int segment = segmentIndex(offset);

        for (; byteCount > 0; segment++) {
            int segmentOffset = segment == 0 ? 0 : directory[segment - 1];
            int size = Math.min(byteCount, (directory[segment] - segmentOffset) + segmentOffset - offset);
            int segmentPos = directory[segments.length + segment] + (offset - segmentOffset);
            if (!Util.arrayRangeEquals(segments[segment], segmentPos, bytes, bytesOffset, size)) {
                return false;
            }
            offset += size;
            bytesOffset += size;
            byteCount -= size;
        }
        return true;
    }

    @Override
    public String base64() {
        return materialize().base64();
    }

    @Override
    public ByteString toAsciiLowercase() {
        return materialize().toAsciiLowercase();
    }

    @Override
    public ByteString toAsciiUppercase() {
        return materialize().toAsciiUppercase();
    }

    @Override
    public String hex() {
        return materialize().hex();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Sizes are compared first, so rangeEquals only runs on equal lengths.
        if(o instanceof ByteString && (((ByteString)o).size() == size()) && rangeEquals(0, (ByteString)o, 0, size())) {
            return true;
        }
        return false;
    }

    @Override
    public ByteString reverse() {
        return materialize().reverse();
    }

    @Override
    public int size() {
        // The last cumulative end offset is the total length.
        return directory[segments.length - 1];
    }

    @Override
    public byte[] toByteArray() {
        int[] directory = this.directory;
        byte[][] segments = this.segments;
        byte[] result = new byte[directory[segments.length - 1]];
        int segmentOffset = 0;
        for (int s = 0, segmentCount = segments.length; s < segmentCount; s++) {
            int pos = directory[segmentCount + s];
            int nextSegmentOffset = directory[s];
            System.arraycopy(segments[s], pos, result, segmentOffset, nextSegmentOffset - segmentOffset);
            segmentOffset = nextSegmentOffset;
        }
        return result;
    }

    @Override
    public int hashCode() {
        int result = hash;
        // The hash is cached; a computed value of 0 is not remembered and is recomputed on each
        // call.
        if (result != 0) return result;

        result = 1;
        for (int s = 0, segmentsCount = segments.length, segmentOffset = 0; s < segmentsCount; s++) {
            byte[] segment = segments[s];
            int pos = directory[segmentsCount + s];
            int nextSegmentOffset = directory[s];
            for (int i = pos, limit = nextSegmentOffset - segmentOffset + pos; i < limit; i++) {
                // This is the same 31-based fold over the bytes in order as Arrays.hashCode on the
                // flat content, starting from 1.
                result = 31 * result + segment[i];
            }
            segmentOffset = nextSegmentOffset;
        }
        hash = result;
        return result;
    }

    @Override
    public String toString() {
        return materialize().toString();
    }
}
