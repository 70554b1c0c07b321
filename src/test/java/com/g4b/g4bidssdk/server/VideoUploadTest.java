/*
 * Tests SendVideoService's chunked upload against the StandInCau that NetRig starts, which keeps
 * each assembled file and its chunk count keyed by the file's MD5. Uploads finish in the
 * background, so tests poll with NetRig.await until the file appears and then compare it byte for
 * byte with the source. They also cover the path where the login has expired and check that
 * getMd5ByFile keeps the leading zeros of its hex output.
 */
package com.g4b.g4bidssdk.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.g4b.g4bidssdk.net.NetRig;
import com.g4b.g4bidssdk.openam.OpenamStorage;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Random;

import standin.StandInCau;
import standin.StandInG4b;

/** The chunked video upload: prepare, every chunk, resuming the missing ones, and its arithmetic. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoUploadTest {
    /**
     * Taken from NetRig.start before each test: files maps an MD5 to the assembled bytes and
     * chunkAmounts maps an MD5 to its chunk count.
     */
    private StandInCau cau;

    @Before
    public void setUp() {
        cau = NetRig.start();
    }

    @AfterClass
    public static void tearDown() {
        StandInG4b.release();
    }

    private static File file(byte[] bytes) throws Exception {
        File file = File.createTempFile("clip", ".h264");
        // try-with-resources closes the stream, so the bytes are on disk before the upload reads
        // the file.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    private static byte[] random(int size) {
        byte[] bytes = new byte[size];
        // Seeding with the size makes the content repeatable for a given size.
        new Random(size).nextBytes(bytes);
        return bytes;
    }

    @Test
    public void fileBlockUploadsEveryChunkOfAnExactMultiple() throws Exception {
        // Signing in first is needed because, without a valid login, fileBlock sends nothing, as
        // the third test shows.
        NetRig.signIn();
        // 3 × 1024 bytes in 1024-byte chunks gives exactly 3 chunks with no short last chunk.
        byte[] clip = random(3 * 1024);
        File file = file(clip);
        String md5 = SendVideoService.getMd5ByFile(file);
        new SendVideoService().fileBlock(1024, "clip.h264", file.getPath());
        NetRig.await(() -> cau.files.containsKey(md5));
        assertEquals(3, (int) cau.chunkAmounts.get(md5));
        assertArrayEquals(clip, cau.files.get(md5));
    }

    @Test
    public void fileBlockResumesOnlyTheMissingChunks() throws Exception {
        NetRig.signIn();
        // 2500 bytes in 1000-byte chunks gives 3 chunks of 1000, 1000 and 500.
        byte[] clip = random(2500);
        File file = file(clip);
        String md5 = SendVideoService.getMd5ByFile(file);
        byte[] first = new byte[1000];
        System.arraycopy(clip, 0, first, 0, 1000);
        SendVideoService service = new SendVideoService();
        // Chunk "0" of "3" is stored first under the same MD5. fileBlock then has to complete the
        // file around it, and the full comparison below shows the chunks were placed correctly.
        service.uploadSave("clip.h264", "3", "0", md5, first);
        service.fileBlock(1000, "clip.h264", file.getPath());
        NetRig.await(() -> cau.files.containsKey(md5));
        assertArrayEquals(clip, cau.files.get(md5));
    }

    @Test
    public void fileBlockSendsNothingWithoutSignIn() throws Exception {
        OpenamStorage.saveAccessToken("expired");
        File file = file(random(1500));
        // The earlier result is set first, so the check shows fileBlock replaced it.
        SendVideoService.setUploadPrepareResult("{\"status\":\"0\",\"msg\":\"an earlier upload\"}");
        new SendVideoService().fileBlock(1024, "clip.h264", file.getPath());
        // Read straight after the call, without awaiting, so the refusal is recorded before
        // fileBlock returns.
        assertEquals("{\"status\":\"2\",\"msg\":\"登录已失效\"}", SendVideoService.getUploadPrepareResult());
    }

    @Test
    public void md5KeepsItsLeadingZeros() throws Exception {
        byte[] bytes;
        int i = 0;
        // Tries names until the digest's first byte has a zero high nibble, so the hex string
        // starts with "0". %032x keeps that digit, and the file helper must return the same 32
        // characters.
        do {
            bytes = ("clip " + i++).getBytes();
        } while ((MessageDigest.getInstance("MD5").digest(bytes)[0] & 0xf0) != 0);
        String expected = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        assertEquals(expected, SendVideoService.getMd5ByFile(file(bytes)));
    }
}
