package cn.zaltalor.sdk.wiiauth.net.bean.resp;

/**
 * Common part of the server's replies: the return code, 0 on success.
 */
public class BaseResp {
    private int retCode;

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }
}
