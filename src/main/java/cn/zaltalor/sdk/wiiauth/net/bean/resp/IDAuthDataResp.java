/*
 * Reply to the ID-data submission, parsed by Gson: an API version and a result string, plus the
 * return code from BaseResp.
 */
package cn.zaltalor.sdk.wiiauth.net.bean.resp;

public class IDAuthDataResp extends BaseResp {
    private String apiVersion;
    private String resStr;

    public String getApiVersion() {
        return apiVersion;
    }

    public String getResStr() {
        return resStr;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setResStr(String resStr) {
        this.resStr = resStr;
    }

    /**
     * Prints only the two fields declared here and none from BaseResp.
     */
    @Override
    public String toString() {
        return "IDAuthDataResp{" +
                "apiVersion='" + apiVersion + '\'' +
                ", resStr='" + resStr + '\'' +
                '}';
    }
}
