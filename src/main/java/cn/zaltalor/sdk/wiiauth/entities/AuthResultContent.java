/*
 * Holds an authentication outcome (certificate token, numeric return code, portrait string and
 * message) as a Parcelable, so it can be passed between Android components. It is built with
 * setters or rebuilt from a Parcel through CREATOR.
 */
package cn.zaltalor.sdk.wiiauth.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class AuthResultContent implements Parcelable {
    private String certToken;
    private int retCode;
    private String portrait;
    private String retMessage;

    public AuthResultContent() {
    }

    /**
     * Reads string, int, string, string, matching writeToParcel's order of certToken, retCode,
     * portrait, retMessage; both must change together or the fields receive each other's values.
     */
    AuthResultContent(Parcel in) {
        certToken = in.readString();
        retCode = in.readInt();
        portrait = in.readString();
        retMessage = in.readString();
    }

    /**
     * Required static factory that Android uses to recreate instances from a Parcel.
     */
    public static final Creator<AuthResultContent> CREATOR = new Creator<AuthResultContent>() {
        @Override
        public AuthResultContent createFromParcel(Parcel in) {
            return new AuthResultContent(in);
        }

        @Override
        public AuthResultContent[] newArray(int size) {
            return new AuthResultContent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(certToken);
        dest.writeInt(retCode);
        dest.writeString(portrait);
        dest.writeString(retMessage);
    }

    public String getCertToken() {
        return certToken;
    }

    public String getPortrait() {
        return portrait;
    }

    public int getRetCode() {
        return retCode;
    }

    public String getRetMessage() {
        return retMessage;
    }

    public void setCertToken(String certToken) {
        this.certToken = certToken;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public void setRetMessage(String retMessage) {
        this.retMessage = retMessage;
    }
}
