package cn.zaltalor.sdk.wiiauth.net.bean.resquest;

/**
 * Base of the request bodies that WiiAuthApi.postBean sends as JSON.
 */
public class BaseBean {
}
