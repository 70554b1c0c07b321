/*
 * Holds public static strings shared by the SDK, and every field except the two final keys can be
 * reassigned by any code. Some fields start with a string equal to their own name, such as mobile
 * holding "mobile", while the others start as null.
 */
package com.g4b.g4bidssdk.commom;

/**
 *存放通用静态参数
 */

public class Common {


    // 用户唯一标识
    public static String userid ;
    /**
     * Unlike the two final keys below, this key is not final, so assigning it changes the key for
     * every later reader.
     */
    public static  String mobile = "mobile";
    public static final String KeyAuthRequestContent = "authRequestContent";
    public static final String KeyAuthResultContent = "authResultContent";

    // 身份证号
    public static String identCertNo = "identCertNo";

    public static  String  unifyUserId = "unifyUserId";
    public static  String  baseunifyUserId ;
    // 手机
    public static  String  PhoneNum = "PhoneNum";
    // 证书颁发者
    public static  String IssuerDN = "IssuerDN";

    public static  String userName = "userName";

    public static  String identCertType ;
    public static  String CERTSIGN_PWD ;
    public static  String certSn ;
    public static  String certValidStart ;
    public static  String certValidEnd ;
    public static  String identCertNoHash ;

    public static  String Base64signcertx509 ;

    public static  String  uniUserAcc = "uniUserAcc";

    public static  String private_cert_sign ;
    public static  String p12_Date ;
    public static  String signcert ;
    public static  String signcertp12_Date ;

    public static  String realNameVerified = "realNameVerified";
    public static  String realManVerified = "realManVerified";
    public static  String isIdentification ;

    public static String signcertSn ;

    public static  String access_token ="access_token";
    public static  String refresh_token ="refresh_token";

    public static  String  WEIXIN_CODE ;

}
