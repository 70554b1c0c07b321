package cn.zaltalor.sdk.wiiauth.net.bean.resp;

/**
 * Reply to submitIdAuthApplication. The return code travels through BaseResp, and the nested beans
 * group the nonces, token and identity fields.
 */
public class IDAuthApplResp extends BaseResp {
    private String apiVersion;
    private IDAuthApplResp$AuthDataBean authData;
    private IDAuthApplResp$AuthorizInfoBean authorizInfo;
    private IDAuthApplResp$IdInfoBean idInfo;

    public String getApiVersion() {
        return apiVersion;
    }

    public IDAuthApplResp$AuthDataBean getAuthData() {
        return authData;
    }

    public IDAuthApplResp$AuthorizInfoBean getAuthorizInfo() {
        return authorizInfo;
    }

    public IDAuthApplResp$IdInfoBean getIdInfo() {
        return idInfo;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setAuthData(IDAuthApplResp$AuthDataBean authData) {
        this.authData = authData;
    }

    public void setAuthorizInfo(IDAuthApplResp$AuthorizInfoBean authorizInfo) {
        this.authorizInfo = authorizInfo;
    }

    public void setIdInfo(IDAuthApplResp$IdInfoBean idInfo) {
        this.idInfo = idInfo;
    }
}
