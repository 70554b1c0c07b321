/*
 * Checks that a SegmentedByteString over a Buffer's chain of segments behaves like a ByteString
 * over the same flat bytes. The checks cover reads, encodings, substrings, equality in both
 * directions, hash codes, range comparisons and writing back to a buffer. The helper builds the
 * chain by hand, placing each segment's data at offset 3 of a larger array padded with '#'. Any
 * read that ignores a segment's pos or limit would therefore pick up padding and fail.
 */
package io.buffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class SegmentedByteStringTest {

    private static final byte[] FLAT = "Hello, 世界! segments".getBytes(StandardCharsets.UTF_8);

    /** A buffer of three segments over FLAT, each inside a larger array at an offset. */
    private static Buffer threeSegmentBuffer() {
        Buffer buffer = new Buffer();
        // Splits FLAT into [0,5), [5,9) and [9,end); 世 takes bytes 7 to 9 in UTF-8, so the cut at
        // 9 falls inside that character.
        int[] cuts = {0, 5, 9, FLAT.length};
        for (int i = 0; i < 3; i++) {
            int length = cuts[i + 1] - cuts[i];
            byte[] array = new byte[length + 7];
            Arrays.fill(array, (byte) '#');
            System.arraycopy(FLAT, cuts[i], array, 3, length);
            // pos 3 and limit 3+length mark the copied bytes, with 3 bytes of '#' before them and
            // 4 after.
            Segment segment = new Segment(array, 3, 3 + length);
            if (buffer.head == null) {
                // The first segment forms a ring of one, linked to itself; later segments are
                // appended after head.prev, the current tail.
                segment.prev = segment.next = segment;
                buffer.head = segment;
            } else {
                buffer.head.prev.append(segment);
            }
            // The size is kept by hand, since the segments are linked directly rather than written
            // through the buffer.
            buffer.size += length;
        }
        return buffer;
    }

    @Test
    public void segmentedStringAgreesWithFlatBytes() {
        Buffer buffer = threeSegmentBuffer();
        ByteString segmented = new SegmentedByteString(buffer, FLAT.length);
        ByteString flat = new ByteString(FLAT.clone());

        assertEquals(FLAT.length, segmented.size());
        for (int i = 0; i < FLAT.length; i++) {
            assertEquals(FLAT[i], segmented.getByte(i));
        }
        assertArrayEquals(FLAT, segmented.toByteArray());
        assertEquals(flat.utf8(), segmented.utf8());
        assertEquals(flat.hex(), segmented.hex());
        assertEquals(flat.base64(), segmented.base64());
        assertEquals(flat.substring(4, 11), segmented.substring(4, 11));
        assertEquals(flat, segmented);
        assertEquals(segmented, flat);
        assertEquals(flat.hashCode(), segmented.hashCode());
        assertTrue(segmented.rangeEquals(3, flat, 3, 10));
        assertTrue(segmented.rangeEquals(3, FLAT, 3, 10));
        // Comparing offset 3 against offset 4 shifts the bytes by one, so the ranges differ.
        assertFalse(segmented.rangeEquals(3, flat, 4, 10));
        // Starting at 1 leaves fewer than FLAT.length bytes, so the comparison must return false
        // rather than throw.
        assertFalse(segmented.rangeEquals(1, FLAT, 0, FLAT.length));

        Buffer copy = new Buffer();
        segmented.writeTo(copy);
        assertEquals(FLAT.length, copy.size());
        assertEquals(flat, new SegmentedByteString(copy, FLAT.length));
    }

    @Test
    public void byteCountShorterThanBufferEndsInsideLastSegment() {
        // 12 bytes take all 5 and 4 of the first two segments and then 3 of the last, ending
        // partway into it.
        ByteString segmented = new SegmentedByteString(threeSegmentBuffer(), 12);

        assertEquals(new ByteString(Arrays.copyOf(FLAT, 12)), segmented);
        assertEquals(12, segmented.toByteArray().length);
    }
}
