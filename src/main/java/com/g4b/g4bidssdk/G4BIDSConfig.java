/*
 * Holds the SDK's settings: the user's name, mobile and ID number, the service base URLs, and the
 * real-person verification channel. Each getter reads its value from OpenamStorage and returns a
 * fixed default when the stored value is null or an empty string. Each setter writes its value
 * back to OpenamStorage, so a new value replaces the default on later reads. The verification
 * channel is the only setting held in a static field in memory rather than in OpenamStorage.
 */
package com.g4b.g4bidssdk;

import com.g4b.g4bidssdk.openam.OpenamStorage;

/**
 * Interfaces <br>
 *     Client指定实人认证渠道  <br>
 *         请开发人员调用此接口指定认证渠道<br>
 *          <br>
 *     URL配置和环境切换  <br>
 */
public class G4BIDSConfig {



    /**
     * Public, so any code can write it directly as well as through the setter; it stays null until
     * something assigns it.
     */
    public static String getRealVerifyChanel;
    public static String getUserName() {
        // Storage is read up to three times: once for null, once for empty, once to return. A
        // whitespace-only name is neither null nor empty, so it is returned as it is.
        if(OpenamStorage.readUserRealName()==null||"".equals(OpenamStorage.readUserRealName())){
            return "张三";
        }
        return OpenamStorage.readUserRealName();
    }

    /**
     * Saving null or "" makes getUserName fall back to its default again.
     */
    public static void setUserName(String userName) {
        OpenamStorage.saveUserRealName(userName);
    }

    public static String getUserMobile() {
        if(OpenamStorage.readMobile()==null||"".equals(OpenamStorage.readMobile())){
            return "13800000000";
        }
        return OpenamStorage.readMobile();
    }


    public static void setUserMobile(String userMobile) {
        OpenamStorage.saveMobile(userMobile);
    }

    /**
     * 设置实人认证渠道
     * @param getRealVerifyChanel 认证渠道
     */

    public static void setGetRealVerifyChanel(String getRealVerifyChanel) {
        // Kept only in memory, so unlike the other settings it is not written to OpenamStorage.
        G4BIDSConfig.getRealVerifyChanel = getRealVerifyChanel;
    }
    public static String getGetRealVerifyChanel() {
        return getRealVerifyChanel;
    }

    /**
     * Default is used when no OpenAM base URL is stored or it is empty.
     */
    public static String getOpenamBaseApi() {
        if(OpenamStorage.readOpApi()==null||"".equals(OpenamStorage.readOpApi())){
            return "https://auth.example/caunion/oauth2";
        }
        return OpenamStorage.readOpApi();
    }

    public static void setOpenamBaseApi(String openamBaseApi) {
        OpenamStorage.saveOpApi(openamBaseApi);
    }

    public static String getCauBaseApi() {

        if(OpenamStorage.readCauApi()==null||"".equals(OpenamStorage.readCauApi())){
            return "https://auth.example";
        }
        return OpenamStorage.readCauApi();
    }

    public static void setCauBaseApi(String cauBaseApi) {
        OpenamStorage.saveCauApi(cauBaseApi);
    }



    public static String getSignBaseApi() {

        // The default sign URL carries its mobile query parameter inside the fixed string; it is
        // not built from getUserMobile.
        if(OpenamStorage.readSignApi()==null||"".equals(OpenamStorage.readSignApi())){
            return "http://203.0.113.10:8081/signbox/index.html?mobile=13800000000";
        }
        return OpenamStorage.readSignApi();
    }

    public static void setSignBaseApi(String signBaseApi) {
        OpenamStorage.saveSignApi(signBaseApi);
    }

    public static String getSignAppBaseApi() {
        if(OpenamStorage.readSignAppApi()==null||"".equals(OpenamStorage.readSignAppApi())){
            return "http://203.0.113.10:8080";
        }
        return OpenamStorage.readSignAppApi();
    }

    public static void setSignAppBaseApi(String signAppBaseApi) {
        OpenamStorage.saveSignAppApi(signAppBaseApi);
    }

    public static String getOcrBaseApi() {
        if(OpenamStorage.readOcrApi()==null||"".equals(OpenamStorage.readOcrApi())){
            return "http://203.0.113.10:8088";
        }
        return OpenamStorage.readOcrApi();
    }

    public static void setOcrBaseApi(String ocrBaseApi) {
        OpenamStorage.saveOcrApi(ocrBaseApi);
    }

    public static String getFaceIdVerifyApi() {
        if(OpenamStorage.readFaceIdVerifyApi()==null||"".equals(OpenamStorage.readFaceIdVerifyApi())){
            return "https://api.megvii.com/faceid/v2/verify";
        }
        return OpenamStorage.readFaceIdVerifyApi();
    }

    public static void setFaceIdVerifyApi(String faceIdVerifyApi) {
        OpenamStorage.saveFaceIdVerifyApi(faceIdVerifyApi);
    }

    public static String getFaceIdOcrApi() {
        if(OpenamStorage.readFaceIdOcrApi()==null||"".equals(OpenamStorage.readFaceIdOcrApi())){
            return "https://api.faceid.com/faceid/v1/ocridcard";
        }
        return OpenamStorage.readFaceIdOcrApi();
    }

    public static void setFaceIdOcrApi(String faceIdOcrApi) {
        OpenamStorage.saveFaceIdOcrApi(faceIdOcrApi);
    }

    /**
     * Returns the default number when storage holds null or "".
     */
    public static String getIdCardNum() {
        if(OpenamStorage.readIdnetCertNo()==null||"".equals(OpenamStorage.readIdnetCertNo())){
            return "000000000000000000";
        }
        return OpenamStorage.readIdnetCertNo();
    }

    /**
     * Goes through OpenamStorage, so later getIdCardNum calls read this value.
     */
    public static void setIdCardNum(String idCardNum) {
        OpenamStorage.saveIdentCertNo(idCardNum);
    }


}
