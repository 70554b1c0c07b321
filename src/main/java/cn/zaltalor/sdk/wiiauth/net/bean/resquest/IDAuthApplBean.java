/*
 * Request body that starts an authentication task. It holds a version and a client type, plus two
 * nested beans: one carries client credentials and a token, the other a mode and two controller
 * version strings. Callers fill everything through setters. How the bean is serialized is decided
 * outside this class. toString prints every field and embeds each inner bean's own toString
 * output.
 */
package cn.zaltalor.sdk.wiiauth.net.bean.resquest;

/**
 * @desc: 开启认证任务请求
 */

public class IDAuthApplBean extends BaseBean {

    private String apiVersion;
    private String clientType;
    private AuthorizInfoBean authorizInfo;
    private AuthDataBean authData;

    public String getApiVersion() {
        return apiVersion;
    }

    public String getClientType() {
        return clientType;
    }

    public AuthorizInfoBean getAuthorizInfo() {
        return authorizInfo;
    }

    public AuthDataBean getAuthData() {
        return authData;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public void setAuthorizInfo(AuthorizInfoBean authorizInfo) {
        this.authorizInfo = authorizInfo;
    }

    public void setAuthData(AuthDataBean authData) {
        this.authData = authData;
    }

    @Override
    public String toString() {
        // Calls toString directly on authorizInfo and authData, so both must be set before this
        // runs or a NullPointerException is thrown; unset String fields simply print as "null".
        return "IDAuthApplBean{" +
                "apiVersion:'" + apiVersion + '\'' +
                ", clientType:'" + clientType + '\'' +
                ", authorizInfo:" + authorizInfo.toString() +
                ", authData:" + authData.toString() +
                '}';
    }

    /**
     * Groups the client credentials and token sent with the request; every field is a plain String
     * and the setters store values without any check.
     */
    public static class AuthorizInfoBean {

        private String clientId;
        private String clientSecret;
        private String certToken;

        public String getClientId() {
            return clientId;
        }

        public String getClientSecret() {
            return clientSecret;
        }

        public String getCertToken() {
            return certToken;
        }

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public void setClientSecret(String clientSecret) {
            this.clientSecret = clientSecret;
        }

        public void setCertToken(String certToken) {
            this.certToken = certToken;
        }

        @Override
        public String toString() {
            return "{" +
                    "clientId:'" + clientId + '\'' +
                    ", clientSecret:'" + clientSecret + '\'' +
                    ", certToken:'" + certToken + '\'' +
                    '}';
        }
    }

    /**
     * Holds the integer mode and the reader and lvdt controller version strings; mode is 0
     * whenever setMode was never called.
     */
    public static class AuthDataBean {

        private int mode;
        private String readerCtrlVersion;
        private String lvdtCtrlVersion;

        public int getMode() {
            return mode;
        }

        public String getReaderCtrlVersion() {
            return readerCtrlVersion;
        }

        public String getLvdtCtrlVersion() {
            return lvdtCtrlVersion;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public void setReaderCtrlVersion(String readerCtrlVersion) {
            this.readerCtrlVersion = readerCtrlVersion;
        }

        public void setLvdtCtrlVersion(String lvdtCtrlVersion) {
            this.lvdtCtrlVersion = lvdtCtrlVersion;
        }

        @Override
        public String toString() {
            // mode is printed without quotes because it is an int, unlike the quoted String fields
            // around it.
            return "{" +
                    "mode:" + mode +
                    ", readerCtrlVersion:'" + readerCtrlVersion + '\'' +
                    ", lvdtCtrlVersion:'" + lvdtCtrlVersion + '\'' +
                    '}';
        }
    }
}
