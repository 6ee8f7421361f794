/*
 * Holds a user's login state, user name, cookie and domain, and passes them between components as
 * a Parcelable.
 */
package io.dcloud.H5E219DFF.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class OasisUserInfoBean implements Parcelable {

    public boolean logined;
    public String userName;
    public String cookie;
    public String domain;

    public OasisUserInfoBean() {
    }

    /**
     * Sets all four fields at once; none of them is checked, so null strings pass straight
     * through.
     */
    public OasisUserInfoBean(boolean logined, String userName, String cookie, String domain) {
        this.logined = logined;
        this.userName = userName;
        this.cookie = cookie;
        this.domain = domain;
    }

    public boolean isLogined() {
        return logined;
    }

    public void setLogined(boolean logined) {
        this.logined = logined;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * Reads in exactly the order writeToParcel writes: a byte for logined, then userName, cookie
     * and domain.
     */
    protected OasisUserInfoBean(Parcel in) {
        logined = in.readByte() != 0;
        userName = in.readString();
        cookie = in.readString();
        domain = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is stored as a byte, 1 for true and 0 for false; the reader treats any
        // nonzero byte as true.
        dest.writeByte((byte) (logined ? 1 : 0));
        dest.writeString(userName);
        dest.writeString(cookie);
        dest.writeString(domain);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel and Intent extras use CREATOR to rebuild instances through the protected Parcel
     * constructor.
     */
    public static final Creator<OasisUserInfoBean> CREATOR = new Creator<OasisUserInfoBean>() {
        @Override
        public OasisUserInfoBean createFromParcel(Parcel in) {
            return new OasisUserInfoBean(in);
        }

        @Override
        public OasisUserInfoBean[] newArray(int size) {
            return new OasisUserInfoBean[size];
        }
    };
}
