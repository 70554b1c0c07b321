// Stand-in for the Megvii liveness screen (com.megvii.livenesslib.LivenessActivity). There is no
// camera engine here: the screen takes the frame it is given (extra "frame", image bytes), keeps
// it as the best frame, writes it out as the recorded clip and returns the vendor's result:
// statics bitmap / imageBestData / delta, AvcEncoder.name / path, and extra "result" =
// {"resultcode": R.string.verify_success or 0, "result": text}.
package com.megvii.livenesslib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;

import com.g4b.g4bidssdk.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LivenessActivity extends Activity {
    public static Bitmap bitmap;
    public static byte[] imageBestData;
    public static String delta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        byte[] frame = getIntent().getByteArrayExtra("frame");
        Bitmap decoded = frame == null ? null : BitmapFactory.decodeByteArray(frame, 0, frame.length);
        JSONObject result = new JSONObject();
        try {
            if (decoded == null) {
                result.put("resultcode", 0).put("result", "未检测到人脸");
            } else {
                bitmap = decoded;
                ByteArrayOutputStream best = new ByteArrayOutputStream();
                decoded.compress(Bitmap.CompressFormat.JPEG, 90, best);
                imageBestData = best.toByteArray();
                delta = Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(imageBestData), Base64.NO_WRAP);
                File clip = new File(getCacheDir(), "liveness_" + System.currentTimeMillis() + ".h264");
                try (FileOutputStream out = new FileOutputStream(clip)) {
                    out.write(frame);
                }
                AvcEncoder.name = clip.getName();
                AvcEncoder.path = clip.getAbsolutePath();
                result.put("resultcode", R.string.verify_success).put("result", getString(R.string.verify_success));
            }
        } catch (JSONException | NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
        setResult(RESULT_OK, new Intent().putExtra("result", result.toString()));
        finish();
    }
}
