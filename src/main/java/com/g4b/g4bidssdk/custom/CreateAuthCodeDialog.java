/*
 * Shows a slider-puzzle check in a dialog sized to 80% of the screen width. A worker thread
 * fetches a background image, a piece image and the piece's vertical position from the server,
 * then posts them to mHandler, which decodes them, scales them to the dialog width and shows them.
 * Dragging the seek bar shifts the piece sideways. Releasing it, once a ticket exists, sends the
 * offset scaled back to image pixels to the verify endpoint on a new thread. The result goes to
 * the listener, and a failure resets the slider and loads a fresh puzzle; ticket, yPosition, scale
 * and seekOffset are shared by the UI thread and these workers.
 */
package com.g4b.g4bidssdk.custom;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zhy.http.okhttp.OkHttpUtils;
import com.g4b.g4bidssdk.R;
import com.g4b.g4bidssdk.cau.baseurl.ServerNetAPI;
import com.g4b.g4bidssdk.openam.OpenamStorage;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:创建验证码的窗口
 */
public class CreateAuthCodeDialog extends Dialog implements View.OnClickListener {
    private Display display;


    private Button btn_confirm_pop;
    private EditText edit_auth_code;
    private ImageView img_auth_code;
    LinearLayout create_user_dialog_view;
    Button btnBack;
    Button btnLoading;
    ImageView imgPuzzle;
    ImageView image;
    TextView seekbarText;
    /**
     * The Activity supplies the window manager used to size the dialog, and it is the context for
     * every toast.
     */
    Activity context;
    VerificationSeekBar seekbar;
    private String mobile;
    // 验证码所需参数
    String ticket;
    /**
     * The piece's top position in original image pixels, kept as a string and parsed with
     * Integer.parseInt. It is null until a fetch succeeds, and while it is null slider moves are
     * ignored.
     */
    String yPosition;
    private int oldsign;
    private String stringAuth;


    /**
     * mobile must be non-null, otherwise requestImgAuthCode only shows a toast and no puzzle is
     * ever loaded; requestVerify sends this value as the mobile parameter.
     */
    public CreateAuthCodeDialog(Activity context, String mobile) {

        super(context);
        this.context = context;
        this.mobile = mobile;
    }

    public CreateAuthCodeDialog(Activity context, int theme,String mobile) {
        super(context,theme);
        this.context = context;
        this.mobile = mobile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.create_authcode_dialog);

        Window dialogWindow = getWindow();

        display = context.getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The dialog takes 80% of the screen width, for example 864 px on a 1080 px screen; this
        // width later drives the image scale.
        lp.width = (int) (display.getWidth() * 0.8);
        dialogWindow.setAttributes(lp);

        seekbar = (VerificationSeekBar) findViewById(R.id.sb_progress);
        imgPuzzle = (ImageView) findViewById(R.id.imgPuzzle);
        image = (ImageView) findViewById(R.id.image);
        create_user_dialog_view = (LinearLayout) findViewById(R.id.create_user_dialog_view);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnLoading = (Button) findViewById(R.id.btnLoading);
        seekbarText = (TextView) findViewById(R.id.seekbarText);


        // Only the loading button shows at first; handler case 1 hides it and reveals the puzzle
        // views once images arrive.
        btnLoading.setVisibility(View.VISIBLE);

        seekbar.setVisibility(View.GONE);
        imgPuzzle.setVisibility(View.GONE);
        image.setVisibility(View.GONE);
        btnBack.setVisibility(View.GONE);
        seekbarText.setVisibility(View.GONE);

        btnBack.setOnClickListener(this);
        imgPuzzle.setOnClickListener(this);

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                int measuredWidth = create_user_dialog_view.getMeasuredWidth();
                int left = create_user_dialog_view.getLeft();
                int right = create_user_dialog_view.getRight();


                // The integer division runs before the multiply, so with an 864 px container each
                // step is 8 px and progress 50 gives 400 px; the 64 px remainder is never reached.
                seekOffset = ((right - left) / 100) * progress;


                if (seekBar.getProgress() != 0) {
                    //取消文字提示
                    seekbarText.setVisibility(View.GONE);
                } else {
                    seekbarText.setVisibility(View.VISIBLE);
                }


                // When the piece's right edge sits at the container's right edge, the first move
                // only records its progress in current and returns, and later moves apply only
                // when the slider goes back below that recorded progress.
                if (image.getRight() == right) {
                    if (current == 0) {
                        current = progress;
                        return;
                    } else {
                        if (progress >= current || yPosition == null) {
                            return;
                        }
                    }
                } else {
                    if (yPosition == null) {
                        return;
                    }
                }

                // The left padding moves the piece sideways. The top padding keeps it at y times
                // scale, so y 40 at scale 1.5 gives 60 px.
                image.setPadding(seekOffset, (int) (Integer.parseInt(yPosition) * scale), 0, 0);


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // The drag ends here, and the verify request runs on a new thread because the OkHttp
            // execute call blocks.
            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {

                int left = image.getLeft();
                int right = image.getRight();


                Log.d("CreateAuthCodeDialog", "left:" + left);
                Log.d("CreateAuthCodeDialog", "right:" + right);
                Log.d("CreateAuthCodeDialog", "偏移量:" + seekOffset);

                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // 验证偏移位置
                        if (ticket != null) {
                            // The offset is divided by scale to return to original image pixels,
                            // so 400 px at scale 1.5 sends 266.
                            requestVerify(ticket, (int) (seekOffset / scale));
                        }
                    }
                }).start();
            }
        });

        // The first puzzle fetch starts as soon as the views are wired.
        requestImgAuthCode();

        //设置可以取消
        this.setCancelable(true);

    }


    /**
     * The ratio of the dialog content width to the original puzzle width, set in handler case 1
     * and 0 before that.
     */
    float scale;


    /**
     * The no-argument Handler binds to the looper of the thread that builds the dialog. Codes: 1
     * means a puzzle was loaded, 2 means the fetch failed, 3 means the check passed, and 4 means
     * it failed.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:

                    btnLoading.setVisibility(View.GONE);

                    seekbar.setVisibility(View.VISIBLE);
                    imgPuzzle.setVisibility(View.VISIBLE);
                    image.setVisibility(View.VISIBLE);
                    btnBack.setVisibility(View.VISIBLE);
                    seekbarText.setVisibility(View.VISIBLE);

                    Bundle data = (Bundle) msg.obj;

                    // puzzle and partOfThePuzzle are Base64 image strings, and y is the piece's
                    // top position as text.
                    String puzzle = data.getString("puzzle");
                    String partOfThePuzzle = data.getString("partOfThePuzzle");
                    String y = data.getString("y");

                    Bitmap puzzleBitmap = stringtoBitmap(puzzle);
                    Bitmap partBitmap = stringtoBitmap(partOfThePuzzle);


                    int left = create_user_dialog_view.getLeft();
                    int right = create_user_dialog_view.getRight();

                    // Worked example: an 864 px wide container and a 576 px wide puzzle give a
                    // scale of 1.5, which is used for both images and for the y offset.
                    int width = right - left;

                    scale = calculateScale(puzzleBitmap, width);

                    Bitmap scalePuzzleBitmap = createScalePuzzleBitmap(puzzleBitmap, scale);

                    Bitmap scalePartPuzzleBitmap = createScalePartPuzzleBitmap(partBitmap, scale);


                    // A new puzzle puts the piece back at the left edge, at the scaled vertical
                    // position.
                    image.setPadding(0, (int) (Integer.parseInt(y) * scale), 0, 0);


                    image.setImageBitmap(scalePartPuzzleBitmap);
                    imgPuzzle.setImageBitmap(scalePuzzleBitmap);

                    break;
                case 2:

                    Toast.makeText(context, "获取图片验证码失败!", Toast.LENGTH_SHORT).show();

                    break;
                case 3:
                    Toast.makeText(context, "验证成功", Toast.LENGTH_SHORT).show();
                    // The listener has no null check here or in case 4, so it must be set before
                    // any verify result arrives.
                    onClickBtnConfirmPopListener.OnClickBtnConfirm(true, "验证成功");
                    break;

                case 4:
                    // On failure the listener gets the server's msg, setProgress(0) sends the
                    // slider back through onProgressChanged, and a new puzzle is fetched.
                    String error = (String) msg.obj;
                    onClickBtnConfirmPopListener.OnClickBtnConfirm(false, error);

                    //验证失败
                    seekbar.setProgress(0);

                    // 重新刷新验证码
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                // This is the same request as requestImgAuthCode. The new ticket
                                // and yPosition replace the old ones on this worker thread before
                                // case 1 shows the new images.
                                String response = OkHttpUtils.get().url(ServerNetAPI.START_GET_AUTH_CODE).build().execute().body().string();
                                JSONObject jsonObject = new JSONObject(response);


                                Message message;
                                // resultCode "1" means success, and any other value posts code 2;
                                // an IOException or JSONException is only logged, so the old
                                // puzzle stays on screen.
                                if (jsonObject.getString("resultCode").equals("1")) {

                                    String msg = jsonObject.getString("msg");
                                    ticket = jsonObject.getString("ticket");
                                    yPosition = jsonObject.getString("y");
                                    String puzzle = jsonObject.getString("puzzle");
                                    String partOfThePuzzle = jsonObject.getString("partOfThePuzzle");


                                    Bundle bundle = new Bundle();
                                    bundle.putString("puzzle", puzzle);
                                    bundle.putString("partOfThePuzzle", partOfThePuzzle);
                                    bundle.putString("y", yPosition);

                                    message = new Message();
                                    message.what = 1;
                                    message.obj = bundle;

                                } else {
                                    message = new Message();
                                    message.what = 2;
                                }
                                mHandler.sendMessage(message);
                                Log.d("CreateAuthCodeDialog", response);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }
                    }).start();


                    break;
            }
        }
    };

    /**
     * 缩放
     *
     * @param width  父布局的宽度
     */
    final float calculateScale(Bitmap bitmap, int width) {
        // The width of the parent is divided by the bitmap's own width, for example 864 / 576 =
        // 1.5.
        return (float) width / (float) bitmap.getWidth();
    }

    /**
     * 根据比例缩放拼图图片
     */
    static Bitmap createScalePuzzleBitmap(Bitmap bitmap, float scale) {
        Matrix matrix = new Matrix();
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);

    }

    /**
     * 根据比例缩放拼图图片
     */
    static Bitmap createScalePartPuzzleBitmap(Bitmap bitmap, float scale) {
        Matrix matrix = new Matrix();
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
    }

    /**
     * Any exception, such as an IllegalArgumentException from bad Base64, is caught and null is
     * returned; decodeByteArray also yields null for bytes that are not an image.
     */
    public Bitmap stringtoBitmap(String string) {
        //将字符串转换成Bitmap类型
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            bitmapArray = Base64.decode(string, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
                    bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * 请求图片验证码
     */
    private void requestImgAuthCode() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", mobile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("CreateAuthCodeDialog", jsonObject.toString());


        // With no mobile, a toast is shown and the loading button stays visible because no message
        // is ever posted.
        if (mobile == null) {
            Toast.makeText(context, "请输入手机号码!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The network call blocks, so it runs off the UI thread and reports back only through
        // mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    String response = OkHttpUtils.get().url(ServerNetAPI.START_GET_AUTH_CODE).build().execute().body().string();
                    Log.d("CreateAuthCodeDialog", response);
                    JSONObject jsonObject = new JSONObject(response);


                    Message message;
                    // ticket and yPosition are written here on the worker thread before message 1
                    // is posted, so the slider may read them while the images are still loading.
                    if (jsonObject.getString("resultCode").equals("1")) {

                        String msg = jsonObject.getString("msg");
                        ticket = jsonObject.getString("ticket");
                        yPosition = jsonObject.getString("y");
                        String puzzle = jsonObject.getString("puzzle");
                        String partOfThePuzzle = jsonObject.getString("partOfThePuzzle");


                        Bundle bundle = new Bundle();
                        bundle.putString("puzzle", puzzle);
                        bundle.putString("partOfThePuzzle", partOfThePuzzle);
                        bundle.putString("y", yPosition);

                        message = new Message();
                        message.what = 1;
                        message.obj = bundle;


                    } else {
                        message = new Message();
                        message.what = 2;
                    }
                    mHandler.sendMessage(message);
                    Log.d("CreateAuthCodeDialog", response);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The slider progress recorded by the first move while the piece touches the right edge; it is
     * assigned only in onProgressChanged.
     */
    int current = 0;

    // 滑块的横向偏移量
    int seekOffset = 0;

    /**
     * 请求进行验证
     *
     * @param ticket 请求验证码的tikect
     * @param x      x轴偏移位置
     */
    final void requestVerify(String ticket, int x) {
        String mobile = OpenamStorage.readMobile();
        String url = ServerNetAPI.VERIFY_AUTH_CODE + "?tikect="
                + ticket + "&puzzlePositionX="
                + x + "&mobile="
                + mobile;
        try {

            // This is a blocking POST that runs on the worker thread started in
            // onStopTrackingTouch. It sends the ticket, the x offset in image pixels and the
            // mobile field given to the constructor.
            String response = OkHttpUtils.post().url(ServerNetAPI.VERIFY_AUTH_CODE).addParams("tikect", ticket).addParams("puzzlePositionX", String.valueOf(x)).addParams("mobile", this.mobile).build().execute().body().string();

            Log.d("CreateAuthCodeDialog", "验证结果:" + response);
            JSONObject jsonObject = new JSONObject(response);

            // Success posts code 3 and closes the dialog, and any other resultCode posts code 4
            // carrying the server's msg.
            if (jsonObject.getString("resultCode").equals("1")) {

                Message message = new Message();
                message.what = 3;
                mHandler.sendMessage(message);

                this.dismiss();

            } else {

                String msg = jsonObject.getString("msg");

                Message message = new Message();
                message.what = 4;
                message.obj = msg;
                mHandler.sendMessage(message);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * The back button closes the dialog, and tapping the puzzle image fetches a new puzzle and
     * ticket without resetting the slider.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == R.id.btnBack) {

            this.dismiss();

        } else if (id == R.id.imgPuzzle) {
            requestImgAuthCode();
        }


    }


    // Button被点击了的监听
    OnClickBtnConfirmPopListener onClickBtnConfirmPopListener;

    // 对话框Button被点击了的监听接口
    public interface OnClickBtnConfirmPopListener {
        /**
         * result is true with "验证成功" when the check passes, and false with the server's msg when
         * it fails.
         */
        void OnClickBtnConfirm(boolean result, String msg);
    }

    // 外部访问函数
    public void setOnClickBtnConfirmPopListener(
            OnClickBtnConfirmPopListener listener) {
        this.onClickBtnConfirmPopListener = listener;
    }


}
