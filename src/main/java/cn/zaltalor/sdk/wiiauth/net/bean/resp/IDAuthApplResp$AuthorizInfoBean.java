package cn.zaltalor.sdk.wiiauth.net.bean.resp;

/**
 * Unlike its sibling beans, this one is not Parcelable. businId stays 0 when never set.
 */
public class IDAuthApplResp$AuthorizInfoBean {
    private int businId;
    private String certToken;

    public int getBusinId() {
        return businId;
    }

    public String getCertToken() {
        return certToken;
    }

    public void setBusinId(int businId) {
        this.businId = businId;
    }

    public void setCertToken(String certToken) {
        this.certToken = certToken;
    }
}
