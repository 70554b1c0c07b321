package cn.zaltalor.sdk.wiiauth.net.bean.resp;

import android.os.Parcel;
import android.os.Parcelable;

public class IDAuthApplResp$IdInfoBean implements Parcelable {
    private String fullName;
    private String idEndDate;
    private String idNum;
    private String idStartDate;

    public IDAuthApplResp$IdInfoBean() {
    }

    /**
     * The order is idEndDate, idStartDate, fullName, idNum. This differs from AuthRequestContent
     * and from declaration order. Match writeToParcel below, not the other classes.
     */
    protected IDAuthApplResp$IdInfoBean(Parcel in) {
        idEndDate = in.readString();
        idStartDate = in.readString();
        fullName = in.readString();
        idNum = in.readString();
    }

    /**
     * Must write in exactly the order the Parcel constructor reads.
     */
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

    public static final Creator<IDAuthApplResp$IdInfoBean> CREATOR = new Creator<IDAuthApplResp$IdInfoBean>() {
        @Override
        public IDAuthApplResp$IdInfoBean createFromParcel(Parcel in) {
            return new IDAuthApplResp$IdInfoBean(in);
        }

        @Override
        public IDAuthApplResp$IdInfoBean[] newArray(int size) {
            return new IDAuthApplResp$IdInfoBean[size];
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
