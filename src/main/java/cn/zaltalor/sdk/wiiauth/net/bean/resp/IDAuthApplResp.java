/*
 * Models the reply to the identity-authentication application request. Gson fills the fields by
 * name from the response JSON, and BaseResp supplies the return code that AuthJsonCallback reads.
 * The reply nests three groups: auth data with nonces and a mode, authorization info with a
 * business id and a certificate token, and ID-holder details. The auth-data and ID-info groups are
 * Parcelable so they can be handed to other Android components; the authorization group is not.
 */
package cn.zaltalor.sdk.wiiauth.net.bean.resp;

import android.os.Parcel;
import android.os.Parcelable;

public class IDAuthApplResp extends BaseResp {
    private String apiVersion;
    private AuthDataBean authData;
    private AuthorizInfoBean authorizInfo;
    /**
     * Stays null when the reply JSON has no idInfo object, as do the other nested groups.
     */
    private IdInfoBean idInfo;

    public String getApiVersion() {
        return apiVersion;
    }

    public AuthDataBean getAuthData() {
        return authData;
    }

    public AuthorizInfoBean getAuthorizInfo() {
        return authorizInfo;
    }

    public IdInfoBean getIdInfo() {
        return idInfo;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setAuthData(AuthDataBean authData) {
        this.authData = authData;
    }

    public void setAuthorizInfo(AuthorizInfoBean authorizInfo) {
        this.authorizInfo = authorizInfo;
    }

    public void setIdInfo(IdInfoBean idInfo) {
        this.idInfo = idInfo;
    }

    /**
     * Field names must match the JSON keys, since Gson maps by name and no annotations rename them
     * here.
     */
    public static class AuthDataBean implements Parcelable {
        private String authNonce;
        private String cpdlNonce;
        private int mode;
        private String sigNonce;

        public AuthDataBean() {
        }

        /**
         * Reads mode first and then authNonce, cpdlNonce and sigNonce. This differs from the field
         * declaration order but matches writeToParcel, so keep the two in step.
         */
        protected AuthDataBean(Parcel in) {
            mode = in.readInt();
            authNonce = in.readString();
            cpdlNonce = in.readString();
            sigNonce = in.readString();
        }

        /**
         * Android uses this field to recreate AuthDataBean instances from a Parcel.
         */
        public static final Creator<AuthDataBean> CREATOR = new Creator<AuthDataBean>() {
            @Override
            public AuthDataBean createFromParcel(Parcel in) {
                return new AuthDataBean(in);
            }

            @Override
            public AuthDataBean[] newArray(int size) {
                return new AuthDataBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mode);
            dest.writeString(authNonce);
            dest.writeString(cpdlNonce);
            dest.writeString(sigNonce);
        }

        public String getAuthNonce() {
            return authNonce;
        }

        public String getCpdlNonce() {
            return cpdlNonce;
        }

        public int getMode() {
            return mode;
        }

        public String getSigNonce() {
            return sigNonce;
        }

        public void setAuthNonce(String authNonce) {
            this.authNonce = authNonce;
        }

        public void setCpdlNonce(String cpdlNonce) {
            this.cpdlNonce = cpdlNonce;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public void setSigNonce(String sigNonce) {
            this.sigNonce = sigNonce;
        }
    }

    /**
     * Not Parcelable, unlike its siblings, so it cannot be put into a Parcel as a Parcelable.
     */
    public static class AuthorizInfoBean {
        /**
         * A Java int, so a missing or null JSON value leaves it zero.
         */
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

    /**
     * Holds the same four ID fields as AuthRequestContent but writes them to a Parcel in a
     * different order, so neither class can read the other's parcels.
     */
    public static class IdInfoBean implements Parcelable {
        private String fullName;
        private String idEndDate;
        private String idNum;
        private String idStartDate;

        public IdInfoBean() {
        }

        /**
         * The order here is idEndDate, idStartDate, fullName, idNum, mirroring writeToParcel. All
         * four are strings, so a mismatch would not fail; it would swap names, numbers and dates.
         */
        protected IdInfoBean(Parcel in) {
            idEndDate = in.readString();
            idStartDate = in.readString();
            fullName = in.readString();
            idNum = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(idEndDate);
            dest.writeString(idStartDate);
            dest.writeString(fullName);
            dest.writeString(idNum);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<IdInfoBean> CREATOR = new Creator<IdInfoBean>() {
            @Override
            public IdInfoBean createFromParcel(Parcel in) {
                return new IdInfoBean(in);
            }

            @Override
            public IdInfoBean[] newArray(int size) {
                return new IdInfoBean[size];
            }
        };

        public String getFullName() {
            return fullName;
        }

        public String getIdEndDate() {
            return idEndDate;
        }

        public String getIdNum() {
            return idNum;
        }

        public String getIdStartDate() {
            return idStartDate;
        }

        public void setFullName(String fullName) {
            this.fullName = fullName;
        }

        public void setIdEndDate(String idEndDate) {
            this.idEndDate = idEndDate;
        }

        public void setIdNum(String idNum) {
            this.idNum = idNum;
        }

        public void setIdStartDate(String idStartDate) {
            this.idStartDate = idStartDate;
        }
    }
}
