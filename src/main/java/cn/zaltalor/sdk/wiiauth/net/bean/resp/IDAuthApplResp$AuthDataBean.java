package cn.zaltalor.sdk.wiiauth.net.bean.resp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Nonces and mode returned by the application request. It is Parcelable so it can travel between
 * components.
 */
public class IDAuthApplResp$AuthDataBean implements Parcelable {
    private String authNonce;
    private String cpdlNonce;
    private int mode;
    private String sigNonce;

    public IDAuthApplResp$AuthDataBean() {
    }

    /**
     * Reads mode first, then authNonce, cpdlNonce and sigNonce. This differs from declaration
     * order, so keep it matched to writeToParcel, not to the field list.
     */
    protected IDAuthApplResp$AuthDataBean(Parcel in) {
        mode = in.readInt();
        authNonce = in.readString();
        cpdlNonce = in.readString();
        sigNonce = in.readString();
    }

    public static final Creator<IDAuthApplResp$AuthDataBean> CREATOR = new Creator<IDAuthApplResp$AuthDataBean>() {
        @Override
        public IDAuthApplResp$AuthDataBean createFromParcel(Parcel in) {
            return new IDAuthApplResp$AuthDataBean(in);
        }

        @Override
        public IDAuthApplResp$AuthDataBean[] newArray(int size) {
            return new IDAuthApplResp$AuthDataBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must mirror the Parcel constructor: int first, then the three strings.
     */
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
