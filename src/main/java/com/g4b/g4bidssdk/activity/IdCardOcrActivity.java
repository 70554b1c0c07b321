/*
 * Runs the identity-card step of a real-name check: the user scans both sides of a card, name and
 * number are filled in, and on submit the identity is verified. On start a worker thread fetches a
 * scanning license over the network and reports to the UI thread through mHandler. Taps go through
 * a chain of permission requests (storage, then camera) before the scan activity opens, and
 * onActivityResult receives the images. The front image is saved to a file and uploaded, and the
 * JSON reply fills the fields. Submitting fetches a channel source, then sends the auth request,
 * passes the result to the handle stored under mRequestCode and finishes.
 */
package com.g4b.g4bidssdk.activity;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.g4b.g4bidssdk.G4BIDSCore;
import com.g4b.g4bidssdk.R;
import com.g4b.g4bidssdk.activity.base.BaseActivity;
import com.g4b.g4bidssdk.cau.CauAPI;
import com.g4b.g4bidssdk.cau.handle.OcrAuthIdentityRespHandle;
import com.g4b.g4bidssdk.cau.handle.RealManChannelRespHandle;
import com.g4b.g4bidssdk.cau.model.ErrorResp;
import com.g4b.g4bidssdk.cau.model.OcrAuthIdentityResp;
import com.g4b.g4bidssdk.cau.model.OcrtAuthIdentityReuqestParam;
import com.g4b.g4bidssdk.cau.model.RealManChannelRequestParam;
import com.g4b.g4bidssdk.cau.model.RealManChannelResp;
import com.g4b.g4bidssdk.entity.ExtendedDataHolder;
import com.g4b.g4bidssdk.handle.IdCardOcrHandle;
import com.g4b.g4bidssdk.openam.OpenamAPI;
import com.g4b.g4bidssdk.utility.InitUtility;
import com.g4b.g4bidssdk.utils.G4BOCRApi;
import com.g4b.g4bidssdk.utils.IdcardVerifyUtil;
import com.g4b.g4bidssdk.utils.UploadHelper;
import com.megvii.idcardlib.IDCardScanActivity;
import com.megvii.licensemanager.Manager;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.ProtocolException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 身份证识别
 */
public class IdCardOcrActivity extends BaseActivity  implements View.OnClickListener {
    /**
     * Runtime-permission request codes for the camera prompt: 6 goes with the front scan and 7
     * with the back scan. The storage prompts use the literal codes 12 and 13 instead.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 6;
    private static final int MY_PERMISSIONS_REQUEST_CAMERA2 = 7;
    /**
     * Activity request code for the front scan; the back scan uses the literal 99.
     * onActivityResult tells the two sides apart only by these codes.
     */
    private static final int INTO_IDCARDSCAN_PAGE = 100;
    Button btnFront;
    private Button  btnToMain, btnToFace;
   private Button selectBtn;
    private ImageView idCard_1,idCard_2;
    private LinearLayout ll_imgIdCard,ll_txtZhengfanmian;
    private TextView txtShenfenzhengTop;
    EditText editIdCardName, editIdCardNumber;

    /**
     * Filled by parserJsonString, which may run on a worker thread. They are shown only when
     * message 3 reaches the UI thread.
     */
    String name = null;
    String idCardNumber = null;
    /**
     * Base64 copies of the scanned front and back images. getaccesstoken refuses to run while the
     * back copy is still null.
     */
    private String identFrontPicBase64 = null;
    private String identBackPicBase64 = null;
    /**
     * Starts at 1, and nothing in this class changes it. At 1, init fetches the scan license and
     * btnFront opens the scanner; any other value skips the license step and makes btnFront do
     * nothing.
     */
    private int isUserFaceId = 1;// 判断是否去人脸
    private String gender;
    private byte[] portraitImgs;
    /**
     * Copied from InitUtility when the activity is constructed, and sent as the credentials of
     * both the channel request and the auth request.
     */
    private String testterminalId= InitUtility.testterminalId;
    private String testterminalKey= InitUtility.testterminalKey;

    OpenamAPI  openamAPI = OpenamAPI.getInstance();
    CauAPI cauAPI = CauAPI.getInstant();

    LinearLayout barLinear;
    ProgressBar WarrantyBar;
    TextView WarrantyText;
    Button againWarrantyBtn;

    boolean isVertical;

    /**
     * Key of the result handle in G4BIDSCore, read from the launching intent in init;
     * requestAuthIdentity reports success or error to that handle.
     */
    String mRequestCode;

    /**
     * Channel source returned by getRealManChannel and passed on to requestAuthIdentity.
     */
    String source;

    private Button btnContrary;
    private LinearLayout btnLinear;
    String uuid;

    /**
     * Carries worker-thread results onto the UI thread. 1 hides the license bar and shows
     * btnFront; 2 shows the retry button; 3 copies name and number into the edit fields; 6 shows a
     * toast; 7 ends the progress and parses a JSON reply; 8 ends the progress and shows an error
     * toast.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                barLinear.setVisibility(View.GONE);
                btnFront.setVisibility(View.VISIBLE);

            } else if (msg.what == 2) {
                againWarrantyBtn.setVisibility(View.VISIBLE);
                WarrantyText.setText("联网授权失败，请点击按钮重新授权");
                WarrantyBar.setVisibility(View.GONE);
                btnFront.setVisibility(View.GONE);
            } else if (msg.what == 3) {
                // Reads the fields that parserJsonString set just before it sent this message.
                // Both were set from the same JSON object, so neither is null at this point.
                editIdCardName.setText(name.toCharArray(), 0, name.length());
                editIdCardNumber.setText(idCardNumber.toCharArray(), 0, idCardNumber.length());
            }else if(msg.what == 6){
                Toast.makeText(mContext, ( String ) msg.obj, Toast.LENGTH_SHORT).show();
            }else if(msg.what == 7){
                // Message 7 carries the raw body of the upload reply. Parsing it here sets the
                // fields and posts message 3, so the edit fields update on a later pass through
                // the handler.
                getDisProgress();
                String remarks = ( String ) msg.obj;
                parserJsonString(remarks);
            }else if(msg.what == 8){
                getDisProgress();
                Toast.makeText(mContext, ( String ) msg.obj, Toast.LENGTH_SHORT).show();
            }
        }

    };

    /**
     * 获取实名认证的同一个渠道ID source
     * */
    private void getRealNameChannel(String fullName, String identityNum){
        // First of two chained network calls: this call only obtains the channel source, and the
        // auth request starts from its success callback. The fullName and identityNum arguments
        // are simply carried through to that callback.
        RealManChannelRequestParam param = new RealManChannelRequestParam();
        param.setTerminalId(testterminalId);
        param.setTerminalKey(testterminalKey);
        param.setSourceGroup("EXTER_REAL_NAME");
        CauAPI.getInstant().getRealManChannel(this, param, new RealManChannelRespHandle() {
            @Override
            public void onError(ErrorResp errorResp) {
                getDisProgress();
                String msg = errorResp.getMsg();
                Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();
                // A channel error closes the activity right away, and the result handle is not
                // notified.
                finish();
            }

            @Override
            public void onSuccess(RealManChannelResp channelResp) {
                // Kept in the field before it is passed along, so the source of the last channel
                // reply stays available.
                source = channelResp.getSource();
                requestAuthIdentity(fullName, identityNum, source);
            }
        });
    }

    /**
     * Resets the loading area to its in-progress state, then does the license exchange off the UI
     * thread, because takeLicenseFromNetwork does network work. The retry button calls this method
     * again.
     */
    private void netWorkWarranty() {
        barLinear.setVisibility(View.VISIBLE);
        againWarrantyBtn.setVisibility(View.GONE);
        WarrantyText.setText("正在联网授权...");
        WarrantyBar.setVisibility(View.VISIBLE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The quality license manager is registered with the Manager so that
                // takeLicenseFromNetwork can fill its license cache.
                Manager manager = new Manager(IdCardOcrActivity.this);
                com.megvii.idcardquality.IDCardQualityLicenseManager idcardLicenseManager = new com.megvii.idcardquality.IDCardQualityLicenseManager(IdCardOcrActivity.this);
                manager.registerLicenseManager(idcardLicenseManager);
                manager.takeLicenseFromNetwork(uuid);
                // A cached-license value above zero counts as valid. Any other result, including a
                // failed exchange, sends message 2 and offers a retry.
                boolean isLicenseValid = idcardLicenseManager.checkCachedLicense() > 0;

                if (isLicenseValid) {

                    // 联网授权成功
                    mHandler.sendEmptyMessage(1);
                } else {
                    // 联网授权失败
                    mHandler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    /**
     * 解析json， 获得用过请求返回name,idCardNumber
     * */
    final void parserJsonString(String remarks){
        // A null reply, for example when an upload produced no JSON, returns quietly and leaves
        // the fields as they were.
        if(remarks == null){
            return;
        }
        JSONObject jsonObject  = null;
        try{
            jsonObject = new JSONObject(remarks);
            // getString throws when a key is missing, so the order matters. If "name" exists but
            // "id_card_number" does not, name is already overwritten, idCardNumber keeps its old
            // value and no message 3 is sent.
            name = jsonObject.getString("name");
            idCardNumber = jsonObject.getString("id_card_number");
            Message mMessage = new Message();
            mMessage.what = 3;
            mHandler.sendMessage(mMessage);


        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    /**
     * 实名认证
     * */
    final void requestAuthIdentity(String name, String idCardNumber, String source){
        // The same terminal credentials as the channel request, plus the source and the name and
        // number the user confirmed in the edit fields.
        OcrtAuthIdentityReuqestParam param = new OcrtAuthIdentityReuqestParam();
        param.setTerminalId( testterminalId );
        param.setTerminalKey( testterminalKey );
        param.setSource(source );
        param.setFullName(name);
        param.setIdentityNum(idCardNumber);
        Log.i(TAG, "requestAuthIdentity: " + param.toString() );

        // Both callbacks report to the handle registered under mRequestCode, cast to
        // IdCardOcrHandle, then end the progress and finish the activity. The caller therefore
        // learns the outcome only through that handle.
        cauAPI.ocrReuqestAuthIdentity(this, param, new OcrAuthIdentityRespHandle() {
            @Override
            public void onError(ErrorResp errorResp) {
                ((IdCardOcrHandle) G4BIDSCore.getHandle(mRequestCode)).Error(errorResp);
                Toast.makeText(IdCardOcrActivity.this,"实名认证"+errorResp.getMsg(),Toast.LENGTH_SHORT).show();
                Log.i(TAG, "onError: " + errorResp.getMsg() + "  " + errorResp.getResultCode());
                getDisProgress();
                finish();
            }

            @Override
            public void onSuccess(OcrAuthIdentityResp authResp) {

                Log.i(TAG, "onSuccess: " + authResp.getMsg());
                ((IdCardOcrHandle) G4BIDSCore.getHandle(mRequestCode)).Success(authResp);
                getDisProgress();
                Toast.makeText(IdCardOcrActivity.this,"实名认证成功！",Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * side 0 asks the scanner for the front of the card and side 1 for the back. The requestCode
     * decides which branch of onActivityResult handles the returned image.
     */
    private void testCamera(int side, int requestCode) {
        Intent intent = new Intent(IdCardOcrActivity.this, IDCardScanActivity.class);
        intent.putExtra("side", side);
        intent.putExtra("isvertical", isVertical);
        startActivityForResult(intent, requestCode);
    }

    //判断相机权限
    private void checkCameraPermission(int side, int requestCode, int permissionRequestCode) {

        // Without camera permission, the method asks for it and stops. onRequestPermissionsResult
        // then calls testCamera with the matching side when the prompt returns (code 6 for front,
        // 7 for back).
        if (ContextCompat.checkSelfPermission(IdCardOcrActivity.this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(IdCardOcrActivity.this,
                    new String[]{Manifest.permission.CAMERA},
                    permissionRequestCode);
            return;
        }
        testCamera(side, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_idcard_verify;
    }

    /**
     * Static, so the token survives between instances of this activity. It is written only by the
     * response callback in getaccesstoken.
     */
    static String access_token;


    //获取人俩识别 access_token
    public   String  getaccesstoken(String client_id, String client_secret ,String taskid,String useid) {

        // Requires the back image first; without it, the method shows a toast and returns an empty
        // string before any request is made.
        if(identBackPicBase64 == null){
            Toast.makeText(mContext, "请拍摄身份证反面", Toast.LENGTH_SHORT).show();
            return "";
        }
        getInStanceProgress( mContext);
        String url = "https://rz.weijing.gov.cn:8503/getaccesstoken?client_id="+client_id+"&client_secret="+client_secret;
        // client_secret is left out of the log
        Log.d("faceActivity","url+"+url.substring(0, url.indexOf("&client_secret=")));

        // The request is enqueued, so both callbacks run on an OkHttp worker thread. Toasts are
        // therefore posted through runOnUiThread.
        createOkHttpClient()
                .newCall(new Request.Builder().url("https://rz.weijing.gov.cn:8503/getaccesstoken?client_id="+client_id+"&client_secret="+client_secret)
                .build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                getDisProgress();
                Log.d("UploadHelper","访问失败!");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(IdCardOcrActivity.this, "访问失败", Toast.LENGTH_SHORT).show();
                    }
                });

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a successful HTTP status is parsed; any other status ends the progress and
                // shows a server-error toast.
                if(response.isSuccessful()) {
                    getDisProgress();
                    String responseStr = response.body().string();
                    Log.d("faceActivity",responseStr);
                    try {
                        JSONObject jsonObject = new JSONObject(responseStr);
                        // Stores the token in the static field. A reply without "access_token"
                        // goes to the JSONException branch, and the field keeps its previous
                        // value.
                        access_token = jsonObject.getString("access_token");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("UploadHelper", "access_token:获取公安部接口的时候Token是可以的");
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(IdCardOcrActivity.this, "获取人脸识别的token为空!", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    Log.d("UploadHelper", responseStr);
                }else{
                    getDisProgress();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(IdCardOcrActivity.this, "服务器错误!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }


        });

        // Returns whatever the static field holds at this moment, while the enqueued call is still
        // running. A token from this request is visible only to later reads of the field.
        return  access_token;
    }

    @Override
    protected void init() {
        btnFront = (Button) findViewById(R.id.btnFront);
        btnToMain = (Button) findViewById(R.id.btnToMain);
        btnToMain.setVisibility(View.GONE);
        btnToFace = (Button) findViewById(R.id.btnToFace);
        editIdCardName = (EditText) findViewById(R.id.editIdCardName);
        editIdCardNumber = (EditText) findViewById(R.id.editIdCardNumber);
        idCard_1 = (ImageView) findViewById(R.id.idCard_1);
        idCard_2 = (ImageView) findViewById(R.id.idCard_2);
        ll_imgIdCard = (LinearLayout) findViewById(R.id.ll_imgIdCard);
        ll_txtZhengfanmian = (LinearLayout) findViewById(R.id.ll_txtZhengfanmian);
        txtShenfenzhengTop = (TextView) findViewById(R.id.txtShenfenzhengTop);
        btnContrary = (Button) findViewById(R.id.btnContrary);
        btnContrary.setOnClickListener(this);
        btnFront.setOnClickListener(this);
        barLinear = (LinearLayout) findViewById(R.id.loading_layout_barLinear);
        WarrantyText = (TextView) findViewById(R.id.loading_layout_WarrantyText);
        WarrantyBar = (ProgressBar) findViewById(R.id.loading_layout_WarrantyBar);
        againWarrantyBtn = (Button) findViewById(R.id.loading_layout_againWarrantyBtn);
        againWarrantyBtn.setOnClickListener(this);
        btnToFace.setOnClickListener(this);
        // The optional "requestCode" extra selects the result handle that requestAuthIdentity
        // later reports to.
        if (getIntent().getExtras().get("requestCode") != null) {
            mRequestCode = (String) getIntent().getExtras().get("requestCode");
        }
        // At its initial value of 1, the license fetch runs and btnFront stays hidden until
        // message 1 arrives.
        if(isUserFaceId == 1){
            netWorkWarranty();
        }else{
            barLinear.setVisibility(View.GONE);
            btnFront.setVisibility(View.VISIBLE);
            btnToFace.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 返回身份证背面
        if (requestCode == 99 ) {//反面图片

            // A scan that returns no intent ends here, and the earlier back image stays in place.
            if (data == null ) {
                return;
            }
            final byte[] byteArrayExtra = data.getByteArrayExtra("idcardImg");
            // The base64 copy is taken before decoding, so identBackPicBase64 is set even when the
            // bytes do not decode into a bitmap.
            identBackPicBase64 = Base64.encodeToString(byteArrayExtra, Base64.DEFAULT);
            final Bitmap bitmap = BitmapFactory.decodeByteArray(byteArrayExtra, 0, byteArrayExtra.length);
            idCard_2.setImageBitmap(bitmap);

            // Saving runs on a new thread to keep file I/O off the UI thread. The image has
            // already been shown by this point.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Files go under the app's internal files directory, named by the current
                    // milliseconds, for example 1700000000000.png. Two saves in the same
                    // millisecond would share a name.
                    String path = getFilesDir() + "/Photo/";
                    String localTempImgFileName = System.currentTimeMillis() + ".png";

                    //利用IO流将这张图片保存至本地
                    InputStream inputStream = null;
                    FileOutputStream fileOutputStream = null;
                    try{
                        inputStream = new ByteArrayInputStream(byteArrayExtra);

                        File file = new File(path);
                        //判断文件目录是否存在
                        if (!file.exists()) {
                            // mkdir creates only this last directory level, which is enough here
                            // because the files directory already exists.
                            file.mkdir();
                        }
                        File localTempImgFile = new File(file, localTempImgFileName);


                        fileOutputStream = new FileOutputStream(localTempImgFile);
                        // Copies the in-memory bytes to the file in 1024-byte chunks: a 2500-byte
                        // image is written as 1024, 1024 and 452.
                        byte[] buf = new byte[1024];
                        int len = 0;
                        while ((len = inputStream.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, len);
                        }
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        inputStream.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        // 返回身份证头像
        if (requestCode == INTO_IDCARDSCAN_PAGE) {//头像

            if (data == null) {
                return;
            }
            // The front result holds both the card image and a separate portrait crop; the crop is
            // kept in portraitImgs.
            final byte[] byteArrayExtra = data.getByteArrayExtra("idcardImg");
            identFrontPicBase64 = Base64.encodeToString(byteArrayExtra, Base64.DEFAULT);
            portraitImgs = data.getByteArrayExtra("portraitImg");
            Bitmap bitmap = BitmapFactory.decodeByteArray(byteArrayExtra, 0, byteArrayExtra.length);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String path = getFilesDir() + "/Photo/";
                            String localTempImgFileName = System.currentTimeMillis() + ".png";

                    //利用IO流将这张图片保存至本地
                    InputStream inputStream = null;
                    FileOutputStream fileOutputStream = null;
                    try{
                        inputStream = new ByteArrayInputStream(byteArrayExtra);

                        File file = new File(path);
                        //判断文件目录是否存在
                        if (!file.exists()) {
                            file.mkdir();
                        }
                        File localTempImgFile = new File(file, localTempImgFileName);


                        fileOutputStream = new FileOutputStream(localTempImgFile);
                        byte[] buf = new byte[1024];
                        int len = 0;
                        while ((len = inputStream.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, len);
                        }
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        inputStream.close();

                        // The upload runs on this same worker thread after the file is closed, and
                        // its reply is read from jsonString as soon as upload returns.
                        UploadHelper mUploadHelper = new UploadHelper();
                        mUploadHelper.upload(localTempImgFileName,localTempImgFile);
                        Log.d("UploadHelper","qingqiu"+mUploadHelper.jsonString);
                        // Called off the UI thread; parserJsonString reaches the edit fields only
                        // by posting message 3.
                        parserJsonString(mUploadHelper.jsonString);

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        }

        // A separate entry point: when the request code is 15 and the result code is 16, the image
        // is taken from the shared ExtendedDataHolder under "idCard" instead of from the intent.
        if (requestCode == 15 && resultCode == 16) {
            ExtendedDataHolder extendedDataHolder = ExtendedDataHolder.getInstance();
            if (extendedDataHolder.hasExtra("idCard")) {
                byte[] bytes = (byte[]) extendedDataHolder.getExtra("idCard");
                Log.d("MainActivity", "resultCode:" + resultCode);
                Log.d("MainActivity", "idCard:" + bytes);
                // The progress dialog shown here is dismissed by message 7 or 8, whichever
                // callback fires.
                getInStanceProgress( mContext);

                /**
                 * 上传证件
                 * */
                G4BOCRApi.uploadMultiFile(
                        bytes, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // A network failure becomes message 8, which ends the progress and
                                // shows the failure text.
                                Message mMessage = new Message();
                                mMessage.what = 8;
                                mMessage.obj = "请求失败";
                                mHandler.sendMessage(mMessage);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // Reads the whole body on the OkHttp thread and hands the string
                                // to the handler. A non-success status still goes through message
                                // 7 and is parsed like a normal reply.
                                String result = response.body().string();

                                Log.d("UploadHelper","qingqiu"+result);

                                Message mMessage = new Message();
                                mMessage.what = 7;
                                mMessage.obj = result;
                                mHandler.sendMessage(mMessage);

                            }
                        });


            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Retry after a failed license fetch; the same flow runs again from the start.
        if (id == R.id.loading_layout_againWarrantyBtn) {
                netWorkWarranty();
        } else if (id == R.id.btnFront) {//打开身份证扫瞄界面(正面及头像面)
                // The front scan is reachable only when isUserFaceId is 1, so the license fetch in
                // init has been started first.
                if(isUserFaceId != 1){
                    return;
                }
                // Storage permission is checked before camera permission. Example: with neither
                // granted, a tap asks with code 12; a grant leads to checkCameraPermission, which
                // asks with code 6; a second grant opens the front scan with code 100.
                if (ContextCompat.checkSelfPermission(IdCardOcrActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {

                    checkCameraPermission(0, INTO_IDCARDSCAN_PAGE, MY_PERMISSIONS_REQUEST_CAMERA);
                } else {
                    ActivityCompat.requestPermissions(IdCardOcrActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 12);
                }

        } else if (id == R.id.btnContrary) {//打开身份证扫瞄界面(反面)
                if (ContextCompat.checkSelfPermission(IdCardOcrActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {

                    checkCameraPermission(1, 99, MY_PERMISSIONS_REQUEST_CAMERA2);
                } else {
                    ActivityCompat.requestPermissions(IdCardOcrActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 13);
                }

        } else if (id == R.id.btnToMain) {
                return;
        } else if (id == R.id.btnToFace) {//实名认证
                // Both fields must be non-empty. They may have been filled by OCR or typed by
                // hand.
                if (editIdCardName.getText().toString().equals("") || editIdCardNumber.getText().toString().equals("")) {
                    Toast.makeText(mContext,"请拍摄或输入身份证资料!",Toast.LENGTH_SHORT).show();
                    return;
                }
                String fullName = editIdCardName.getText().toString();
                String cardNo = editIdCardNumber.getText().toString();
                // The progress is shown before validation. An invalid number dismisses it here; a
                // valid one keeps it open until the channel or auth callbacks dismiss it.
                getInStanceProgress( mContext);
                if (IdcardVerifyUtil.isValidatedAllIdcard(cardNo)) {
                    getRealNameChannel(fullName,cardNo);
                }else {
                    Toast.makeText(mContext,"请输入正确的身份证号码!",Toast.LENGTH_SHORT).show();
                    getDisProgress();
                }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
            // The first grant result belongs to the single permission requested with this code,
            // because each camera prompt asks for the camera alone.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                testCamera(0, INTO_IDCARDSCAN_PAGE);
            } else {
                // Permission Denied
                Toast.makeText(mContext, "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA2) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                testCamera(1, 99);
            } else {
                // Permission Denied
                Toast.makeText(mContext, "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }else if (requestCode == 12) {
            // Codes 12 and 13 come back from the storage prompts. Only the first result,
            // WRITE_EXTERNAL_STORAGE, is checked before moving on to the camera check for the same
            // side.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkCameraPermission(0, INTO_IDCARDSCAN_PAGE, MY_PERMISSIONS_REQUEST_CAMERA);
            } else {
                // Permission Denied
                Toast.makeText(mContext, "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }else if (requestCode == 13) {//反面
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkCameraPermission(1, 99, MY_PERMISSIONS_REQUEST_CAMERA2);
            } else {
                // Permission Denied
                Toast.makeText(mContext, "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
