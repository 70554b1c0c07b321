/*
 * Runs a silent liveness check on the front camera and reports the outcome through the activity
 * result. onCreate checks permissions, copies the license and model assets to external storage,
 * and initializes the SDK with livenessListener. About 1.5 seconds later it starts a worker thread
 * that feeds preview frames, while a countdown shows on screen. The worker and the lifecycle
 * callbacks share the stopped flag: onCreate clears it, and onPause sets it before cancelling the
 * SDK and shutting down the executor. When detection ends, the listener sets the result, stores a
 * cropped face in LivenessImageCache on success, and finishes.
 */
package cn.zaltalor.sdk.wiiauth.senseid;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.widget.TextView;

import cn.zaltalor.sdk.wiiauth.R;
import cn.zaltalor.sdk.wiiauth.keyboard.BitmapEncoder;

import com.sensetime.senseid.sdk.liveness.silent.LivenessActivity;
import com.sensetime.senseid.sdk.liveness.silent.OnLivenessListener;
import com.sensetime.senseid.sdk.liveness.silent.SilentLivenessApi;
import com.sensetime.senseid.sdk.liveness.silent.common.camera.CameraPreviewView;
import com.sensetime.senseid.sdk.liveness.silent.common.type.PixelFormat;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;
import com.sensetime.senseid.sdk.liveness.silent.common.type.Size;
import com.sensetime.senseid.sdk.liveness.silent.common.util.DeviceUtil;
import com.sensetime.senseid.sdk.liveness.silent.common.util.FileUtil;
import com.sensetime.senseid.sdk.liveness.silent.type.FaceDistance;
import com.sensetime.senseid.sdk.liveness.silent.type.FaceState;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class SilentLivenessActivity extends LivenessActivity {

    /**
     * Directory under the external storage root that receives the copied license and model files;
     * onCreate writes there only after confirming WRITE_EXTERNAL_STORAGE.
     */
    private final static String modelDir = Environment.getExternalStorageDirectory().getPath() + "/sensetime/";

    /**
     * Starts true so no frames are fed before onCreate clears it; the worker loop checks it before
     * each frame and again after each inputData call.
     */
    boolean stopped = true;

    private MediaPlayer startSound;

    /**
     * Created lazily on first use and then reused, so start, stop and release all act on the same
     * player.
     */
    private MediaPlayer getStartSound(){
        if(startSound == null){
            startSound = MediaPlayer.create(this, R.raw.detect_start);
        }
        return startSound;
    }

    private MediaPlayer overSound;
    final MediaPlayer getOverSound(){
        if(overSound == null){
            overSound = MediaPlayer.create(this, R.raw.detect_over);
        }
        return overSound;
    }

    private ExecutorService executor = null; // 执行线程池
    TextView noteText = null;
    private Handler handler = new Handler();
    CameraPreviewView previewView = null;
    Size screenSize = null;

    /**
     * Starts one worker thread that loops until stopped is set, polling getPreviewData and passing
     * each frame to the SDK as a 640x480 NV21 front-camera image, the same size given to
     * initCameraView in onCreate.
     */
    final void startFeedingPreview(){
        executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                while(!stopped){
                    byte[] yuv = getPreviewData();
                    // No frame is available yet, so the loop waits 10 ms before polling again
                    // instead of spinning.
                    if(yuv == null){
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                    // 传递图像数据进行检测
                    SilentLivenessApi.inputData(
                            // 图像数据
                            yuv,
                            // 图像格式
                            PixelFormat.NV21,
                            // 图像尺寸
                            new Size(640, 480),
                            // 屏幕尺寸
                            screenSize,
                            // 预览尺寸
                            new Size(previewView.getWidth(), previewView.getHeight()),
                            // 是否是镜头前置
                            true,
                            // 朝向
                            getCameraOrientation());
                    // Checked again right after inputData, so a stop requested during the call
                    // ends the thread without fetching another frame.
                    if(stopped) return;
                }
            }
        });
    }

    /**
     * Waits at most 100 ms for the worker to finish; the loop only exits on the stopped flag, so
     * callers set it first, as onPause does. The reference is then dropped, so a second call
     * returns at once.
     */
    private void shutdownExecutor(){
        if(executor == null) return;
        executor.shutdown();
        try {
            executor.awaitTermination(100, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        executor = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without both camera and storage permission the activity ends at once with
        // RESULT_CODE_NO_PERMISSIONS, before any SDK setup.
        if(!checkPermission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            setResult(RESULT_CODE_NO_PERMISSIONS);
            finish();
            return;
        }
        setContentView(R.layout.common_activity_liveness_silent);
        noteText = findViewById(R.id.link_face_txt_note);
        screenSize = new Size(DeviceUtil.getScreenSize(this).getWidth(), DeviceUtil.getScreenSize(this).getHeight());
        // The preview is opened at 640x480, which is the frame size startFeedingPreview reports to
        // the SDK with every buffer.
        initCameraView(R.id.camera_preview, true, new Size(640, 480), DeviceUtil.getScreenSize(this));
        previewView = findViewById(R.id.camera_preview);
        // 使用SDK前，先检查模型与license授权文件
        File dir = new File(modelDir);
        if(!dir.exists()){
            dir.mkdirs();
        }
        // 然后将模型与授权文件拷贝到SD卡或其它目录
        FileUtil.copyAssetsToFile(this, "SenseID_Liveness.lic", modelDir + "SenseID_Liveness.lic");
        FileUtil.copyAssetsToFile(this, "SenseID_Silent_Liveness.model", modelDir + "SenseID_Silent_Liveness.model");
        // 初始化
        ResultCode resultCode = SilentLivenessApi.init(this,
                // 授权文件完整路径
                modelDir + "SenseID_Liveness.lic",
                // 模型文件完整路径
                modelDir + "SenseID_Silent_Liveness.model",
                // 检测回调监听器对象
                livenessListener);
        // A failed init is mapped to an activity result code, and the screen closes before any
        // sound plays or any frame is fed.
        if(resultCode != ResultCode.OK){
            setResult(convertResultCode(resultCode));
            finish();
            return;
        }
        // 播放提示音
        getStartSound().start();
        // Detection times out after 4000 ms. The 3900 ms countdown with 1000 ms ticks shows whole
        // seconds left, truncated: ticks near 3900, 2900 and 1900 ms print 3秒, 2秒 and 1秒, and
        // onFinish prints 0秒.
        SilentLivenessApi.setDetectTimeout(4000);// 超时
        // Frame feeding and the countdown begin 1.5 s after the start sound is started.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startFeedingPreview();
                new CountDownTimer(3900, 1000) {
                    public void onTick(long millisUntilFinished) {
                        noteText.setText(String.format("%s%s", millisUntilFinished/1000, "秒"));
                    }
                    public void onFinish() {
                        noteText.setText("0秒");
                    }
                }.start();
            }
        }, 1500);
        // 将标志置为false，使获取预览帧数据线程可以运行
        stopped = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both players are released here; onPause has already stopped them.
        getStartSound().release();
        getOverSound().release();
    }

    @Override
    protected void onPause() {
        // The flag ends the worker loop, cancel stops the SDK's detection, and only then is the
        // executor shut down. Any pause also finishes the activity.
        stopped = true;
        SilentLivenessApi.cancel();
        shutdownExecutor();
        setResult(RESULT_CANCELED);
        if(!isFinishing()){
            finish();
        }
        getStartSound().stop();
        getOverSound().stop();
        super.onPause();
    }

    /**
     * Receives the SDK callbacks; only onError and onDetectOver act, and each one ends the
     * activity.
     */
    private OnLivenessListener livenessListener = new OnLivenessListener() {
        @Override
        public void onError(ResultCode resultCode) {
            setResult(convertResultCode(resultCode));
            finish();
        }

        @Override
        public void onMotionSet(int liveMotion, int motionOrder) {
        }

        @Override
        public void onStatusUpdate(final FaceState faceState, FaceDistance faceDistance) {
        }

        /**
         * 静默活体无对齐操作
         */
        @Override
        public void onAligned() {
        }

        @Override
        public void onDetectOver(ResultCode resultCode, byte[] extraData, final List facesData, Rect rect) {
            // On OK the end sound plays, and this callback sleeps for its full duration before
            // setting RESULT_OK, so the activity closes only after the sound.
            switch (resultCode) {
                case OK:
                    // 播放提示音
                    getOverSound().start();
                    try {
                        Thread.sleep(getOverSound().getDuration());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    setResult(RESULT_OK);
                    // The face is cached only when the SDK returned a non-empty first image and a
                    // face rectangle. Otherwise RESULT_OK is still set and the cache keeps its
                    // earlier contents.
                    if (facesData != null && facesData.size() > 0 && rect != null) {
                        if (facesData.get(0) != null && ((byte[]) facesData.get(0)).length > 0) {
                            Bitmap src = BitmapFactory.decodeByteArray((byte[]) facesData.get(0), 0, ((byte[]) facesData.get(0)).length);
                            Rect crop = new Rect(rect);
                            // The crop widens the face rectangle by 30 px left, right and below,
                            // and by 120 px above, clamped to the image. For example, rect
                            // (50,100,250,300) on a 640x480 image gives (20,0,280,330), a 260x330
                            // crop.
                            crop.left = rect.left - 30 < 0 ? 0 : rect.left - 30;
                            crop.right = rect.right + 30 > src.getWidth() ? src.getWidth() : rect.right + 30;
                            crop.top = rect.top - 120 < 0 ? 0 : rect.top - 120;
                            crop.bottom = rect.bottom + 30 > src.getHeight() ? src.getHeight() : rect.bottom + 30;
                            Bitmap dst = Bitmap.createBitmap(src, crop.left, crop.top, crop.right - crop.left, crop.bottom - crop.top);
                            // The full crop is encoded first because the thumbnail call below
                            // recycles dst.
                            LivenessImageCache.setFaceImage(BitmapEncoder.encode(dst));
                            // 生成头像
                            LivenessImageCache.setThumbnailImage(BitmapEncoder.encode(ThumbnailUtils.extractThumbnail(dst, 100, 100, ThumbnailUtils.OPTIONS_RECYCLE_INPUT)));
                        }
                    }
                    break;
                default:
                    // Any other result code is turned into the matching activity result by
                    // convertResultCode.
                    setResult(convertResultCode(resultCode));
                    break;
            }
            // Every outcome closes the activity.
            finish();
        }
    };
}
