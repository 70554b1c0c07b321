/*
 * Request body for submitting auth data: API version, client type, authorization info with the
 * cert token, and auth data holding mode, card data, auth code, portrait and ID details. It has
 * only setters; LivenessAuthActivity fills it in submitAuth and logs its toString before sending.
 */
package cn.zaltalor.sdk.wiiauth.net.bean.resquest;

/**
 * @desc: 提交认证数据请求
 */

public class IDAuthDataBean extends BaseBean {

    private String apiVersion;
    private String clientType;
    private AuthorizInfoBean authorizInfo;
    private AuthDataBean authData;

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
        // Nested beans print through their own toString; an unset one prints as null.
        return "IDAuthDataBean{" +
                "apiVersion:'" + apiVersion + '\'' +
                ", clientType:'" + clientType + '\'' +
                ", authorizInfo:" + authorizInfo +
                ", authData:" + authData +
                '}';
    }

    /**
     * Carries only the cert token.
     */
    public static class AuthorizInfoBean {

        private String certToken;

        public void setCertToken(String certToken) {
            this.certToken = certToken;
        }

        @Override
        public String toString() {
            return "{certToken:'" + certToken + "'}";
        }
    }

    public static class AuthDataBean {

        /**
         * A primitive, so an unset mode is 0.
         */
        private int mode;
        private String idAuthData;
        private String authCode;
        private String portrait;
        private IdInfoBean idInfo;

        public void setMode(int mode) {
            this.mode = mode;
        }

        public void setIdAuthData(String idAuthData) {
            this.idAuthData = idAuthData;
        }

        public void setAuthCode(String authCode) {
            this.authCode = authCode;
        }

        public void setPortrait(String portrait) {
            this.portrait = portrait;
        }

        public void setIdInfo(IdInfoBean idInfo) {
            this.idInfo = idInfo;
        }

        @Override
        public String toString() {
            // The portrait is written as its length, not its content: a null portrait gives 0
            // chars and an 8-character one 8 chars. Other fields print in full, and a null string
            // shows as null.
            return "{mode:" + mode + ", idAuthData:'" + idAuthData + "', authCode:'" + authCode
                    + "', portrait:" + (portrait == null ? 0 : portrait.length()) + " chars, idInfo:" + idInfo + '}';
        }

        /**
         * ID details copied from the application response in submitAuth.
         */
        public static class IdInfoBean {

            private String fullName;
            private String idNum;
            private String idStartDate;
            private String idEndDate;

            public void setFullName(String fullName) {
                this.fullName = fullName;
            }

            public void setIdNum(String idNum) {
                this.idNum = idNum;
            }

            public void setIdStartDate(String idStartDate) {
                this.idStartDate = idStartDate;
            }

            public void setIdEndDate(String idEndDate) {
                this.idEndDate = idEndDate;
            }

            @Override
            public String toString() {
                return "{fullName:'" + fullName + "', idNum:'" + idNum + "', idStartDate:'" + idStartDate
                        + "', idEndDate:'" + idEndDate + "'}";
            }
        }
    }
}
