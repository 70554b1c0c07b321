/*
 * Keeps token state, service addresses and user profile values by passing them to Sp under fixed
 * string keys. Each constant is the key for one value, and each save method and its matching read
 * pass the same key. Every save returns true, and reads differ only in the fallback they pass: an
 * empty string, null or 0L. Only the access token, refresh token and token apply time can be
 * removed; every other value can only be overwritten.
 */
package com.g4b.g4bidssdk.openam;

import com.g4b.g4bidssdk.utils.Sp;

public class OpenamStorage {

    /**
     * Package-private so other classes here can use the keys. The string values, not the constant
     * names, are what reach Sp, so changing a value means later reads use a different key from the
     * one earlier saves wrote.
     */
    static final String OPENAM_USER_ACCESS_TOKEN = "com.g4b.openam.user.accessToken";

    static final String OPENAM_USER_REFRESH_TOKEN = "com.g4b.openam.user.refreshToken";

    /**
     * The only key holding a long; it is written with putLong and read with getLong.
     */
    static final String OPENAM_USER_TOKEN_APPLY_TIME = "com.g4b.openam.user.tokenApplyTime";

    /**
     * From here on, most key strings equal their constant names, and spellings such as ADRESS are
     * part of the key.
     */
    static final String CAU_API_ADRESS = "CAU_API_ADRESS";


    static final String SIGN_API = "SIGN_API";

    static final String OPENAM_API_ADRESS = "OPENAM_API_ADRESS";

    static final String SIGN_APP_API = "SIGN_APP_API";

    static final String OCR_API = "OCR_API";

    static final String FACEID_VERIFY_API = "FACEID_VERIFY_API";

    static final String FACEID_OCR_API = "FACEID_OCR_API";

    static final String OPENAM_USER_UNIUSERACC = "OPENAM_USER_UNIUSERACC";

    static final String OPENAM_USER_IDENTCERTNO = "OPENAM_USER_IDENTCERTNO";

    static final String OPENAM_USER_MOBILEHARDWID = "OPENAM_USER_MOBILEHARDWID";

    static final String OPENAM_USER_MOBILE = "OPENAM_USER_MOBILE";

    /**
     * REALMANVERIFIED and REALNAMEVERIFIED differ by one letter and name two separate entries.
     */
    static final String OPENAM_USER_REALMANVERIFIED = "OPENAM_USER_REALMANVERIFIED";

    static final String OPENAM_USER_REALNAMEVERIFIED = "OPENAM_USER_REALNAMEVERIFIED";

    static final String OPENAM_USER_REALNAME = "OPENAM_USER_REALNAME";

    static final String OPENAM_USER_UNIFYUSERID = "OPENAM_USER_UNIFYUSERID";

    /**
     * These two key strings are lowercase, unlike their constant names, and must be matched
     * exactly.
     */
    static final String TESTTERMINALID = "testterminalId";

    static final String TESTTERMINALKEY = "testterminalKey";

    static final String H264FileName = "H264FileName";

    static final String H264FilePath = "H264FilePath";

    /**
     * Passes an empty string as the fallback, where readRefreshToken and most other reads pass
     * null, so the absence check a caller needs differs per value.
     */
    public static String readAccssToken() {

        return Sp.getString(OPENAM_USER_ACCESS_TOKEN, "");
    }

    /**
     * Always returns true, so the result says nothing about whether Sp stored the value; every
     * save method here works the same way.
     */
    public static boolean saveAccessToken(String accessToken) {

        Sp.putString(OPENAM_USER_ACCESS_TOKEN, accessToken);

        return true;
    }

    /**
     * One of three remove methods, with removeRefreshToken and removeTokenApplyTime; no other
     * value in this class can be removed.
     */
    public static void removeAccessToken() {

        Sp.removeValue(OPENAM_USER_ACCESS_TOKEN);
    }

    public static boolean saveRefreshToken(String refreshToken) {

        Sp.putString(OPENAM_USER_REFRESH_TOKEN, refreshToken);

        return true;
    }

    public static void removeRefreshToken() {
        Sp.removeValue(OPENAM_USER_REFRESH_TOKEN);
    }

    public static String readRefreshToken() {
        return Sp.getString(OPENAM_USER_REFRESH_TOKEN, null);

    }

    /**
     * Passes 0L as the fallback for the apply time.
     */
    public static long readDateLine() {
        return Sp.getLong(OPENAM_USER_TOKEN_APPLY_TIME, 0L);

    }

    /**
     * The caller chooses the time value and its unit; nothing here checks it.
     */
    public static boolean saveDateLine(long time) {
        Sp.putLong(OPENAM_USER_TOKEN_APPLY_TIME, time);
        return true;
    }

    public static void removeTokenApplyTime() {
        Sp.removeValue(OPENAM_USER_TOKEN_APPLY_TIME);

    }

    /**
     * Service address setters and getters follow, each read passing null as its fallback.
     */
    public static boolean saveCauApi(String url) {
        Sp.putString(CAU_API_ADRESS, url);

        return true;
    }

    public static String readCauApi() {
        return Sp.getString(CAU_API_ADRESS, null);
    }

    public static String readOpApi() {
        return Sp.getString(OPENAM_API_ADRESS, null);

    }

    public static String readSignApi() {
        return Sp.getString(SIGN_API, null);
    }

    public static boolean saveOpApi(String url) {
        Sp.putString(OPENAM_API_ADRESS, url);

        return true;
    }

    public static boolean saveSignApi(String url) {
        Sp.putString(SIGN_API, url);

        return true;
    }

    public static boolean saveSignAppApi(String url) {
        Sp.putString(SIGN_APP_API, url);
        return true;
    }

    public static String readSignAppApi() {
        return Sp.getString(SIGN_APP_API, null);
    }

    public static boolean saveOcrApi(String url) {
        Sp.putString(OCR_API, url);
        return true;
    }

    public static String readOcrApi() {
        return Sp.getString(OCR_API, null);
    }

    public static boolean saveFaceIdVerifyApi(String url) {
        Sp.putString(FACEID_VERIFY_API, url);
        return true;
    }

    public static String readFaceIdVerifyApi() {
        return Sp.getString(FACEID_VERIFY_API, null);
    }

    public static boolean saveFaceIdOcrApi(String url) {
        Sp.putString(FACEID_OCR_API, url);
        return true;
    }

    public static String readFaceIdOcrApi() {
        return Sp.getString(FACEID_OCR_API, null);
    }

    public static boolean saveUniUserAcc(String uniUserAcc) {
        Sp.putString(OPENAM_USER_UNIUSERACC, uniUserAcc);

        return true;
    }

    public static String readUniUserAcc() {
        return Sp.getString(OPENAM_USER_UNIUSERACC, null);
    }

    public static boolean saveIdentCertNo(String identCertNo) {
        Sp.putString(OPENAM_USER_IDENTCERTNO, identCertNo);

        return true;
    }

    /**
     * Passes an empty string as the fallback, as do readRealManVerified, readRealNameVerified and
     * readUnifyUserId; the other user reads pass null.
     */
    public static String readIdnetCertNo() {

        return Sp.getString(OPENAM_USER_IDENTCERTNO, "");
    }

    public static boolean saveMobileHardwId(String mobileHardwId) {
        Sp.putString(OPENAM_USER_MOBILEHARDWID, mobileHardwId);

        return true;
    }

    public static String readMobileHardwId() {
        return Sp.getString(OPENAM_USER_MOBILEHARDWID, null);
    }

    public static boolean saveMobile(String mobile) {
        Sp.putString(OPENAM_USER_MOBILE, mobile);

        return true;
    }

    public static String readMobile() {
        return Sp.getString(OPENAM_USER_MOBILE, null);
    }

    public static boolean saveRealManVerified(String realManVerified) {
        Sp.putString(OPENAM_USER_REALMANVERIFIED, realManVerified);

        return true;
    }

    /**
     * The verified flag is kept as a String, not a boolean, so any check has to compare text.
     */
    public static String readRealManVerified() {
        return Sp.getString(OPENAM_USER_REALMANVERIFIED, "");
    }

    public static boolean saveRealNameVerified(String realNameVerified) {
        Sp.putString(OPENAM_USER_REALNAMEVERIFIED, realNameVerified);

        return true;
    }

    public static String readRealNameVerified() {
        return Sp.getString(OPENAM_USER_REALNAMEVERIFIED, "");
    }

    public static boolean saveUserRealName(String userRealName) {
        Sp.putString(OPENAM_USER_REALNAME, userRealName);

        return true;
    }

    public static String readUserRealName() {
        return Sp.getString(OPENAM_USER_REALNAME, null);
    }

    public static boolean saveUnifyUserId(String unifyUserId) {
        Sp.putString(OPENAM_USER_UNIFYUSERID, unifyUserId);

        return true;
    }

    public static String readUnifyUserId() {
        return Sp.getString(OPENAM_USER_UNIFYUSERID, "");
    }

    /**
     * Test terminal id and key are saved like any other value, with null fallbacks on read.
     */
    public static boolean saveTestterminalId(String terminalId) {
        Sp.putString(TESTTERMINALID, terminalId);

        return true;
    }

    public static String readTestterminalId() {
        return Sp.getString(TESTTERMINALID, null);
    }

    public static boolean saveTestterminalKey(String terminalKey) {
        Sp.putString(TESTTERMINALKEY, terminalKey);

        return true;
    }

    public static String readTestterminalKey() {
        return Sp.getString(TESTTERMINALKEY, null);
    }

    /**
     * File name and path use separate keys and are saved independently, so one can change without
     * the other.
     */
    public static boolean saveH264FileName(String fileName) {
        Sp.putString(H264FileName, fileName);
        return true;
    }

    public static String readH264FileName() {
        return Sp.getString(H264FileName, null);
    }


    public static boolean saveH264FilePath(String filePath) {
        Sp.putString(H264FilePath, filePath);

        return true;
    }

    public static String readH264FilePath() {
        return Sp.getString(H264FilePath, null);
    }

}
