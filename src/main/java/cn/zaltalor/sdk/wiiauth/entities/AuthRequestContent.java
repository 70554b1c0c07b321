/*
 * Carries the caller's authentication request (certificate token, holder name, ID number, ID
 * validity dates and an int mode) as a Parcelable, so it can move between Android components.
 * Instances are filled through setters or rebuilt from a Parcel by CREATOR. WiiAuthApi reads only
 * the certificate token and the mode when it builds the application request.
 */
package cn.zaltalor.sdk.wiiauth.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class AuthRequestContent implements Parcelable {
    private String certToken;
    private String fullName;
    private String idEndDate;
    private String idNum;
    private String idStartDate;
    /**
     * Copied unchanged into the request's auth data by WiiAuthApi.submitIdAuthApplication, and
     * zero when never set.
     */
    private int mode;

    public AuthRequestContent() {
    }

    /**
     * Reads five strings and then one int, in exactly the order writeToParcel writes them;
     * swapping any line on either side quietly moves values into the wrong fields.
     */
    AuthRequestContent(Parcel in) {
        certToken = in.readString();
        fullName = in.readString();
        idEndDate = in.readString();
        idNum = in.readString();
        idStartDate = in.readString();
        mode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(certToken);
        dest.writeString(fullName);
        dest.writeString(idEndDate);
        dest.writeString(idNum);
        dest.writeString(idStartDate);
        dest.writeInt(mode);
    }

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel; newArray only
     * allocates the array.
     */
    public static final Creator<AuthRequestContent> CREATOR = new Creator<AuthRequestContent>() {
        @Override
        public AuthRequestContent createFromParcel(Parcel in) {
            return new AuthRequestContent(in);
        }

        @Override
        public AuthRequestContent[] newArray(int size) {
            return new AuthRequestContent[size];
        }
    };

    public String getCertToken() {
        return certToken;
    }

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

    public int getMode() {
        return mode;
    }

    public void setCertToken(String certToken) {
        this.certToken = certToken;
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

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public String toString() {
        return "AuthRequestContent{" +
                "certToken='" + certToken + '\'' +
                ", fullName='" + fullName + '\'' +
                ", idEndDate='" + idEndDate + '\'' +
                ", idNum='" + idNum + '\'' +
                ", idStartDate='" + idStartDate + '\'' +
                ", mode=" + mode +
                '}';
    }
}
