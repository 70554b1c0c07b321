/*
 * Uploads a file to the server in chunks. fileBlock hashes the file, works out the chunk count and
 * calls uploadPrepare, whose request thread and callback later store the server's reply in the
 * static uploadPrepareResult. fileBlock polls that field, picks the chunks to send from the
 * reply's status, and starts one thread per chunk, each posting through uploadSave. onStartCommand
 * runs this on a background thread with the stored clip name and path and a chunk size of 20480
 * bytes.
 */
package com.g4b.g4bidssdk.server;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.g4b.g4bidssdk.G4BIDSConfig;
import com.g4b.g4bidssdk.openam.OpenamNet;
import com.g4b.g4bidssdk.openam.OpenamStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发送视频逻辑
 */
public class SendVideoService extends Service {

    /**
     * Shared by the static getter and setter below; each access takes one of its ten permits
     * around reading or writing the prepare result.
     */
    public static final Semaphore semaphore = new Semaphore(10);
    String uploadSaveResult;
    /**
     * Static so UploadPrepareCallback can store the reply without a service instance; null means
     * no reply yet, which the wait loop in fileBlock relies on.
     */
    public static String uploadPrepareResult;

    public SendVideoService() {
    }

    //计算文件的md5
    public static String getMd5ByFile(File file) {
        String md5 = "";
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // Maps the whole file read-only so the digest reads it in one update; any failure
            // here, such as a missing file, falls through to return null.
            MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest md5Tmp = MessageDigest.getInstance("MD5");
            md5Tmp.update(byteBuffer);
            BigInteger bi = new BigInteger(1, md5Tmp.digest());
            // BigInteger(1, …) keeps the digest positive and %032x pads with zeros, so a digest
            // starting with a zero byte still gives 32 hex digits.
            md5 = String.format("%032x", bi);
            return md5;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    //获取准备上传的返回值
    public static String getUploadPrepareResult() throws InterruptedException {
        semaphore.acquire();
        String uploadPrepareResultTmp = uploadPrepareResult;
        semaphore.release();
        return uploadPrepareResultTmp;
    }

    public static void setUploadPrepareResult(String uploadPrepareResult) throws InterruptedException {
        semaphore.acquire();
        SendVideoService.uploadPrepareResult = uploadPrepareResult;
        semaphore.release();
    }

    // 先检查文件，状态0时上传全部分块，状态3时只上传返回的分块
    public void fileBlock(int maxSize, String orgFileName, String uploadFilePath) {
        try {
            File file = new File(uploadFilePath);
            String md5 = getMd5ByFile(file);
            //输入流
            FileInputStream fis = new FileInputStream(file);//读取文件
            // The chunk maths below treats this count as the file size.
            int resLen = fis.available();
            Log.d("SendVideoService", "available:" + resLen);
            // Ceiling division: 50000 bytes with maxSize 20480 gives (50000 + 20479) / 20480 = 3
            // chunks of 20480, 20480 and 9040 bytes; an empty file gives 0 chunks.
            long chunkAmount = (resLen + maxSize - 1) / maxSize;
            Log.d("SendVideoService", "md5ByFile" + md5);
            Log.d("SendVideoService", "fileName" + orgFileName);
            Log.d("SendVideoService", "String.valueOf(l)" + String.valueOf(chunkAmount));
            // Cleared before the request so the loop below waits for this call's reply rather than
            // picking up an earlier one.
            uploadPrepareResult = null;
            uploadPrepare(md5, orgFileName, String.valueOf(chunkAmount), "1");
            String uploadPrepareResultTmp;
            // 等待准备上传的返回值
            while (true) {
                try {
                    uploadPrepareResultTmp = getUploadPrepareResult();
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                if (uploadPrepareResultTmp != null) {
                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                uploadPrepareResultTmp = getUploadPrepareResult();
                // A failure text from the callback is not JSON, so parsing throws and the catch
                // below ends the upload; getString also throws when status or msg is missing.
                JSONObject jsonObject = new JSONObject(uploadPrepareResultTmp);
                String statusTmp = jsonObject.getString("status");
                String msgTmp = jsonObject.getString("msg");
                // Status 1 has an empty branch, so no chunk is sent for it, and any other status
                // is ignored too.
                if (statusTmp.equals("0")) {

                    for (int i = 0; i < chunkAmount; i++) {
                        int offset = i * maxSize;
                        // All chunks but the last are full; for chunk 2 of the 50000-byte example,
                        // bufLen = 50000 - 40960 = 9040.
                        int bufLen = resLen - offset;
                        if (bufLen > maxSize) {
                            bufLen = maxSize;
                        }
                        Log.d("SendVideoService", "offset:" + offset);
                        Log.d("SendVideoService", "bufLen:" + bufLen);
                        byte[] bytes = new byte[bufLen];
                        // 读满当前分块
                        int readLen = 0;
                        // read may return fewer bytes than asked, so it loops until the chunk is
                        // full; at end of file it stops and the rest of the array stays zero.
                        while (readLen < bufLen) {
                            int count = fis.read(bytes, readLen, bufLen - readLen);
                            if (count == -1) {
                                break;
                            }
                            readLen += count;
                        }
                        Log.d("SendVideoService", "bytes.length:" + bytes.length);
                        // Chunks are read in order from the stream, so no seek is needed here;
                        // each upload runs on its own thread and fileBlock does not wait for any
                        // of them.
                        Runnable uploadChunkRunnable = new UploadChunkRunnable(this, orgFileName, chunkAmount, i, md5, bytes);
                        new Thread(uploadChunkRunnable).start();
                        // Only the last chunk can be shorter, so this leaves maxSize unchanged
                        // until the final pass.
                        maxSize = bufLen;
                    }
                } else if (statusTmp.equals("1")) {

                } else if (statusTmp.equals("3")) {
                    JSONArray jsonArrayChunks = jsonObject.getJSONArray("chunks");
                    for (int chunksi = 0; chunksi < jsonArrayChunks.length(); chunksi++) {
                        String chunkStr = jsonArrayChunks.getString(chunksi);
                        // Compares each listed entry with the index strings 0 to chunkAmount - 1,
                        // so an entry matching none of them is skipped and a repeated entry
                        // uploads twice.
                        for (int i = 0; i < chunkAmount; i++) {
                            if (chunkStr.equals(String.valueOf(i))) {
                                int offset = i * maxSize;
                                int bufLen = resLen - offset;
                                if (bufLen > maxSize) {
                                    bufLen = maxSize;
                                }
                                Log.d("SendVideoService", "offset:" + offset);
                                Log.d("SendVideoService", "bufLen:" + bufLen);
                                byte[] bytes = new byte[bufLen];
                                // 定位到该分块并读满
                                fis.getChannel().position(offset);
                                int readLen = 0;
                                while (readLen < bufLen) {
                                    int count = fis.read(bytes, readLen, bufLen - readLen);
                                    if (count == -1) {
                                        break;
                                    }
                                    readLen += count;
                                }
                                Log.d("SendVideoService", "bytes.length:" + bytes.length);
                                Runnable missingChunkRunnable = new MissingChunkRunnable(this, orgFileName, chunkAmount, i, md5, bytes);
                                new Thread(missingChunkRunnable).start();
                            }
                        }
                    }
                }
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d("SendVideoService", "连不上1");
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("SendVideoService", "连不上2");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The screens store the liveness clip's name and path, then start this service; the
        // upload waits for the server's answers, so it runs on its own thread.
        new Thread(() -> fileBlock(20480, OpenamStorage.readH264FileName(), OpenamStorage.readH264FilePath())).start();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder whose getService exposes this instance.
        return new SendVideoServiceBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //准备上传
    public void uploadPrepare(String fileMd5, String orgFileName, String chunkAmount, String force) {
        Log.d("SendVideoService", "连接到SendVideoService");
        // If encoding fails the raw name is used; a null name stays null and is concatenated into
        // the URL as the text null.
        String encodedFileName = orgFileName;
        if (orgFileName != null) {
            try {
                encodedFileName = URLEncoder.encode(orgFileName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // fileBlock passes "1" as force, which is sent as uploadType; the file name is the only
        // encoded value.
        String urlString = G4BIDSConfig.getCauBaseApi() + "/cau/upload/prepare?fileMd5=" + fileMd5 + "&fileName=" + encodedFileName + "&chunkAmt=" + chunkAmount + "&uploadType=" + force;
        Runnable uploadPrepareRunnable = new UploadPrepareRunnable(this, urlString);
        // Returns as soon as the thread starts; the reply arrives later through
        // UploadPrepareCallback into uploadPrepareResult.
        new Thread(uploadPrepareRunnable).start();
    }

    public void uploadPrepare3333() {
        Log.d("SendVideoService", "连接到SendVideoService");
    }

    //分块儿上传
    public String uploadSave(String orgFileName, String chunkAmount, String chunkIndex, String md5, byte[] bytes) {
        String urlString = G4BIDSConfig.getCauBaseApi() + "/cau/upload/save?fileName=" + orgFileName + "&fileChunkAmt=" + chunkAmount + "&chunkCode=" + chunkIndex + "&fileMd5=" + md5 + "&data=" + bytes;
        MediaType mediaType = MediaType.parse("application/octet-stream");
        // The chunk goes as a raw octet-stream file part named data, beside the name, count, index
        // and hash as plain form fields.
        RequestBody fileBody = RequestBody.create(mediaType, bytes);
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("data", "data", fileBody)
                .addFormDataPart("fileName", orgFileName)
                .addFormDataPart("fileChunkAmt", chunkAmount)
                .addFormDataPart("chunkCode", chunkIndex)
                .addFormDataPart("fileMd5", md5)
                .build();
        Request request = new Request.Builder()
                .url(G4BIDSConfig.getCauBaseApi() + "/cau/upload/save")
                .addHeader("Authorization", "Bearer " + OpenamStorage.readAccssToken())
                .post(requestBody)
                .build();
        // Blocks the calling chunk thread until the server answers.
        Call requestCall = OpenamNet.okHttpClient.newCall(request);
        try {
            Response response = requestCall.execute();
            // string() reads and closes the body; an IOException from sending or reading is only
            // printed.
            Log.d("SendVideoService", "上传回调：" + response.body().string());
            response.isSuccessful();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uploadSaveResult;
    }

    public class SendVideoServiceBinder extends Binder {

        public SendVideoServiceBinder() {
        }

        /**
         * Lets a bound client call the service's methods directly, such as fileBlock.
         */
        public SendVideoService getService() {
            return SendVideoService.this;
        }

        public void uploadPrepare() {
            Toast.makeText(SendVideoService.this, "连接到SendVideoService", Toast.LENGTH_SHORT).show();
        }
    }
}
