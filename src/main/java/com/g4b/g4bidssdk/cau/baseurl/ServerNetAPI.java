/*
 * Collects the endpoint constants the SDK uses: a SOAP namespace, method names and service address
 * for the certificate service, and REST paths joined to a base address from
 * G4BIDSConfig.getCauBaseApi(). Interface fields are implicitly static and final. The
 * BASE_URL-derived fields are not compile-time constants, so reading any of them initializes the
 * interface. That initialization calls getCauBaseApi() once and fixes every derived URL from then
 * on.
 */
package com.g4b.g4bidssdk.cau.baseurl;

import com.g4b.g4bidssdk.G4BIDSConfig;

public interface ServerNetAPI {

    /**
     * 证书服务的命名空间  用于ws的Http调用
     */
    String SERVICE_NAMESPACE = "http://service.ra.tca.topca.cn/";
    /**
     * 证书申请
     */
     String APPLY_METHOD_NAME = "enrollCertAA";
    /**
     * 证书删除
     */
    String DELETE_METHOD_NAME = "revokeCert";

    /**
     * 移动端远程证书服务
     */
     String BASE_SERVICE_URL = "https://ra-gateway.example/services/userAPI?wsdl";

     /**
      * 请求基础路径
      */
     String BASE_URL = G4BIDSConfig.getCauBaseApi();

    /**
     * 短信验证码获取连接
     */
     String RESTFUL_URL = BASE_URL + "/cau/rest/sms/sendsms";
    /**
     * Built on BASE_URL like the rest, so it too is fixed when the interface is initialized.
     */
    String GET_USERID_URL = BASE_URL + "/cau/rest/mobilecert/cert/getuserid";
    /**
     * 统一认证平台登录接口
     */
     String LOGIN_URL = BASE_URL + "/caunion/oauth2/access_token?";
    /**
     * 弈系统注册方法
     */
     String REGISTER_URL = BASE_URL + "/cau/rest/mobile/register";
    /***
     * 查看accessToken
     * 存活周期的接口
     */
     String TOKEN_GET_USERINFO_URL = BASE_URL + "/caunion/oauth2/tokeninfo?";
    /**
     * 更新Token
     */
     String GET_NEW_TOKEN = BASE_URL + "/caunion/oauth2/access_token?";

    /**
     * 根据userID获取软证书登录密码签名值并转成十六进制字符串
     */
     String GET_SIGN_OF_AUTHCOMP = BASE_URL + "/cau/rest/mobile/getSignOfAuthComp";

    /**
     * 手机证书的下载、删除、更新、申请
     */
     String DOWNLOAD_PHONECERT_URL = BASE_URL + "/cau/rest/mobileapp/cert/downloadcert";
     /**
      * These three differ from the download path only in the final segment under the mobileapp
      * cert path.
      */
     String DELETE_PHONECERT_URL = BASE_URL + "/cau/rest/mobileapp/cert/deletecert";
     String UPDATE_PHONECERT_URL = BASE_URL + "/cau/rest/mobileapp/cert/updatecert";
     String APPLY_PHONECERT_URL = BASE_URL + "/cau/rest/mobileapp/cert/applycert";

    /**
     * 获取信息的接口
     */
     String ISBIND_ACCOUNT = BASE_URL + "/cau/rest/mobile/isBoundUnifyAccount";
     /**
      * Same path as LOGIN_URL and GET_NEW_TOKEN. The trailing question mark means callers append
      * the query string themselves.
      */
     String BIND_ACCOUNT = BASE_URL + "/caunion/oauth2/access_token?";
     /**
      * Same path as TOKEN_GET_USERINFO_URL, also ending in a question mark for an appended query.
      */
     String GETINFO = BASE_URL + "/caunion/oauth2/tokeninfo?";

    /**
     * 更改密码
     */
     String REVISEPSW = BASE_URL + "/cau/rest/mobile/changePassword";
    /**
     * 获取签名的私钥
     */
     String GENUSER_SIGNSIGN_PRIKEY = BASE_URL + "/cau/rest/mobileapp/sign/genUserSignPriKey";

    /**
     * 人脸识别
     */
     String AUTH_IDENTITY = BASE_URL + "/cau/rest/toFaceIdentityandBody/authIdentity";

    /**
     * 更改手机号
     */
     String CHANGE_MOBILE = BASE_URL + "/cau/rest/mobile/changeMobile";



    //==============================================
    /**
     * 获取验证码的URL
     */
     String START_GET_AUTH_CODE = BASE_URL + "/cau/rest/authcode/startgetauthcode";

    /**
     * 验证验证码是否正确
     */
     String VERIFY_AUTH_CODE = BASE_URL + "/cau/rest/authcode/verifyauthccode";
    //==============================================
    /**
     * 预申请个人签名证书
     */
     String PREAPPLYSIGNCERT = BASE_URL + "/cau/rest/mobileapp/cert/preapplysigncert";

     /**
      * 获取Token的链接
      */
     String GETTOKEN = BASE_URL + "/cau/rest/auth/gettoken";
    /**
     * Differs from GETTOKEN only in the final segment, getcerttoken instead of gettoken.
     */
    String GETBAITOKEN = BASE_URL + "/cau/rest/auth/getcerttoken";

     /**
      * 签名文件的签名
      */
     String GEN_SIGN_FILE_SIGNATURE = BASE_URL + "/cau/rest/mobileapp/sign/genSignFileSignature";

     /**
      * 获取服务器端APP最新版本信息
      */
    String GETAPPLATESTVERINFO = BASE_URL + "/cau/rest/mscl/getAppLatestVerInfo";
}
