/*
 * Drives SilentLivenessActivity from a plain host Activity that starts it for a result, with
 * rig.livenessPasses returning the liveness screen. The test then reaches private camera state by
 * reflection: it registers a front camera, fires surfaceCreated by hand and pushes one preview
 * frame. It checks that the frame is handed out once, then checks the OK result code and the sizes
 * of the cached images. Finally it invokes the liveness listener with a config failure and expects
 * the detect-fail code.
 */
package cn.zaltalor.sdk.wiiauth.senseid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import cn.zaltalor.sdk.wiiauth.R;
import cn.zaltalor.sdk.wiiauth.WaApplication;
import cn.zaltalor.sdk.wiiauth.WiiRig;

import com.sensetime.senseid.sdk.liveness.silent.OnLivenessListener;
import com.sensetime.senseid.sdk.liveness.silent.common.app.CameraActivity;
import com.sensetime.senseid.sdk.liveness.silent.common.camera.CameraPreviewView;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;
import com.sensetime.senseid.sdk.liveness.silent.common.type.Size;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(application = WaApplication.class)
public class SilentLivenessActivityTest {
    private WiiRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new WiiRig();
    }

    @After
    public void tearDown() {
        rig.server.stop();
    }

    /**
     * getDeclaredField sees only fields declared on the exact class, so the declaring class is
     * passed explicitly, for example CameraActivity for cameraUtil.
     */
    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void previewFramesThenTheEngineResultWithFaceAndThumbnail() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Starting for a result gives the liveness screen a caller, so the result code it sets can
        // be read from its shadow.
        screen.startActivityForResult(new android.content.Intent(screen, SilentLivenessActivity.class), 1);
        SilentLivenessActivity liveness = rig.livenessPasses(screen);

        // the preview: the surface opens the front camera, and each frame is handed out once
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        // A front camera with orientation 270 is registered at index 0 before the surface is
        // created, so the camera lookup can find it.
        ShadowCamera.addCameraInfo(0, front);
        CameraPreviewView preview = liveness.findViewById(R.id.camera_preview);
        // Robolectric's fake surface holder does not fire its callbacks, so each registered
        // surfaceCreated is called by hand to start the preview.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        Object util = field(CameraActivity.class, liveness, "cameraUtil");
        Size size = (Size) field(util.getClass(), util, "previewSize");
        // width × height × 3 / 2 is the size of one NV21 frame; a 640×480 preview would give
        // 460800 bytes.
        byte[] frame = new byte[size.getWidth() * size.getHeight() * 3 / 2];
        // One non-zero byte makes the comparison show that this exact frame came through.
        frame[7] = 42;
        shadowOf((Camera) field(util.getClass(), util, "camera")).invokePreviewCallback(frame);
        // The first read returns the frame and the next returns null, so each frame is consumed
        // once.
        assertArrayEquals(frame, liveness.getPreviewData());
        assertNull(liveness.getPreviewData());

        // behind the licence check: the engine's OK with the face image and its rectangle
        assertEquals(Activity.RESULT_OK, shadowOf(liveness).getResultCode());
        // The cached thumbnail decodes to 100 px wide and the face image to 260×370.
        Bitmap thumbnail = BitmapFactory.decodeByteArray(LivenessImageCache.getThumbnailImage(), 0,
                LivenessImageCache.getThumbnailImage().length);
        assertEquals(100, thumbnail.getWidth());
        Bitmap face = BitmapFactory.decodeByteArray(LivenessImageCache.getFaceImage(), 0,
                LivenessImageCache.getFaceImage().length);
        assertEquals(260, face.getWidth());
        assertEquals(370, face.getHeight());
        assertTrue(liveness.isFinishing());

        ((OnLivenessListener) field(SilentLivenessActivity.class, liveness, "livenessListener"))
                .onDetectOver(ResultCode.ERROR_CHECK_CONFIG_FAIL, null, null, null);
        assertEquals(CameraActivity.RESULT_CODE_DETECT_FAIL, shadowOf(liveness).getResultCode());
    }
}
