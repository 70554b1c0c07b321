/*
 * Holds the REST endpoint paths of the cau service. Each path is joined to a gateway prefix that a
 * subclass supplies through getGateway(). The URL fields are final instance fields, so each is
 * built once while the object is being constructed, with one getGateway() call per field. A later
 * change in what getGateway() returns is not seen by an object that already exists.
 */
package com.g4b.g4bidssdk.cau;

/**
 * cau的接口路径
 *
 */

public abstract class CauConfig {

    /**
     * Returns the prefix that every URL below starts with. Each path already begins with a slash,
     * so a prefix ending in a slash would give a doubled slash.
     */
    public abstract String getGateway();

    /**
     * 短信验证码获取连接
     */
    public final String SEND_MSM_URI = getGateway() + "/cau/rest/sms/sendsms";
    /**
     * 弈系统注册方法
     */
    public final String REGISTER_URI = getGateway() +"/cau/rest/mobile/register";
    /**
     * 实名认证接口API（根据终端Id）
     */
    public final String AUTH_IDENTITY = getGateway() + "/cau/rest/auth/realnameverifybyterminalid";
    /**
     * 实名认证接口API（根据token）
     */
    public final String AUTH_IDENTITY_TOKEN = getGateway() + "/cau/rest/auth/realnameverifybytoken";
    /**
     * 修改密码
     */
    public final String CHANGE_PASSWORD = getGateway() + "/cau/rest/mobile/changePassword";
    /**
     * 修改手机号
     */
    public final String CHANGE_MOBILE = getGateway() + "/cau/rest/mobile/changeMobile";

    /**
     * 人脸识别以及活体识别接口API（根据终端Id）
     */
    public final String FACE_IDENTIFICATION = getGateway() + "/cau/rest/auth/realmanverifybyterminalid";
    /**
     * 人脸识别以及活体识别接口API（根据终端Id）
     */
    public final String FACE_IDENTIFICATION2 = getGateway() + "/cau/rest/auth/realmanverifybyterminalid";
    /**
     * 人脸识别以及活体识别接口API（根据token）
     */
    public final String FACE_IDENTIFICATION3 = getGateway() + "/cau/rest/auth/realmanverifybytoken";
    /**
     * 功能名称: getrealidentityverificationsvcbyterminalid
     * 功能详述: 根据终端id获取用户开通的验证渠道服务
     */
    public final String REALMAN_CHANNEL = getGateway() + "/cau/rest/auth/getrealidentityverificationsvcbyterminalid";
    /**
     * 功能名称: getrealidentityverificationsvcbytoken
     * 功能详述: 利用token获取用户开通的验证渠道服务
     */
    public final String REALMAN_CHANNEL_TOKEN = getGateway() + "/cau/rest/auth/getrealidentityverificationsvcbytoken";
    /**
     * 更新key_value
     */
    public final String SAVE_KV = getGateway() + "/cau/rest/mobile/savekv";
}
