/*
 * Wraps a byte array that no method here changes. Reads return single bytes, copies, UTF-8, Base64
 * or lowercase hex text. Substring, ASCII case changes and reverse return new instances over fresh
 * arrays, or this for a full-range substring. writeTo links the array itself into a Buffer as a
 * shared Segment instead of copying it. Equality compares content through rangeEquals and
 * Util.arrayRangeEquals, and hashCode caches its result in hash.
 */
package io.buffer;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

/**
 * 不可变的字节串
 */
public class ByteString {
    /**
     * Indexed by a 4-bit value from 0 to 15 to give one lowercase hex digit.
     */
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * The array is package-private and stored without copying, so code in this package reads it
     * directly; toByteArray hands out a copy instead.
     */
    final byte[] data;
    /** 缓存的哈希值；0 表示尚未计算 */
    transient int hash;

    /**
     * Takes the array as given, with no copy made.
     */
    ByteString(byte[] data) {
        this.data = data;
    }

    public byte getByte(int pos) {
        return data[pos];
    }

    public int size() {
        return data.length;
    }

    public byte[] toByteArray() {
        // Returns a clone, so a caller changing the result cannot alter this string.
        return data.clone();
    }

    public ByteString substring(int beginIndex, int endIndex) {
        if (beginIndex < 0 || endIndex > data.length || endIndex < beginIndex) {
            throw new IllegalArgumentException("beginIndex=" + beginIndex + " endIndex=" + endIndex);
        }
        // A full range returns this without copying, and beginIndex equal to endIndex gives an
        // empty string.
        if (beginIndex == 0 && endIndex == data.length) return this;
        return new ByteString(Arrays.copyOfRange(data, beginIndex, endIndex));
    }

    public String utf8() {
        return new String(data, StandardCharsets.UTF_8);
    }

    public String base64() {
        return Base64.getEncoder().encodeToString(data);
    }

    public String hex() {
        char[] result = new char[data.length * 2];
        int c = 0;
        for (byte b : data) {
            // The mask drops the sign bits that >> keeps for negative bytes. For b = -1 (0xFF), b
            // >> 4 is -1 and & 0xf gives 15, so both digits are 'f'.
            result[c++] = HEX_DIGITS[(b >> 4) & 0xf];
            result[c++] = HEX_DIGITS[b & 0xf];
        }
        return new String(result);
    }

    public ByteString toAsciiLowercase() {
        byte[] lower = data.clone();
        for (int i = 0; i < lower.length; i++) {
            // Adds 32, so 'A' (65) becomes 'a' (97). Bytes of 0x80 and above are negative in Java
            // and fall outside the range, so UTF-8 multibyte sequences are left as they are.
            if (lower[i] >= 'A' && lower[i] <= 'Z') lower[i] += 'a' - 'A';
        }
        return new ByteString(lower);
    }

    public ByteString toAsciiUppercase() {
        byte[] upper = data.clone();
        for (int i = 0; i < upper.length; i++) {
            if (upper[i] >= 'a' && upper[i] <= 'z') upper[i] -= 'a' - 'A';
        }
        return new ByteString(upper);
    }

    public ByteString reverse() {
        byte[] reversed = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            reversed[i] = data[data.length - 1 - i];
        }
        return new ByteString(reversed);
    }

    /** 把字节追加到 buffer 末尾，与 buffer 共用本字节串的数组 */
    void writeTo(Buffer buffer) {
        // An empty string adds nothing, so no zero-length segment enters the list.
        if (data.length == 0) return;
        Segment segment = new Segment(data, 0, data.length);
        if (buffer.head == null) {
            // A lone segment points at itself both ways, forming a one-element circular list.
            segment.prev = segment.next = segment;
            buffer.head = segment;
        } else {
            // head.prev is the tail of the circular list, so appending after it puts these bytes
            // at the end.
            buffer.head.prev.append(segment);
        }
        buffer.size += data.length;
    }

    public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
        // Swaps sides so the bounds checks in the byte[] overload run against this string's array.
        return other.rangeEquals(otherOffset, this.data, offset, byteCount);
    }

    public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
        // Bounds are checked here because Util.arrayRangeEquals checks none. Writing offset <=
        // length - byteCount avoids the int overflow that offset + byteCount could hit.
        return offset >= 0 && offset <= data.length - byteCount
                && otherOffset >= 0 && otherOffset <= other.length - byteCount
                && Util.arrayRangeEquals(data, offset, other, otherOffset, byteCount);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        // The size test comes first, so arrays of different lengths are never compared byte by
        // byte.
        return o instanceof ByteString
                && ((ByteString) o).size() == data.length
                && ((ByteString) o).rangeEquals(0, data, 0, data.length);
    }

    @Override
    public int hashCode() {
        int result = hash;
        // 0 doubles as "not computed", so content whose hash is 0 is hashed again on every call.
        return result != 0 ? result : (hash = Arrays.hashCode(data));
    }

    @Override
    public String toString() {
        return "[size=" + data.length + " hex=" + hex() + "]";
    }
}
