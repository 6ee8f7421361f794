package io.dcloud.H5E219DFF.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One speed-test server from the server list: filled by Gson from the keys id, name, sponsor,
 * host, url and distance. state marks the chosen server; it is not in the list but travels in
 * the Parcel, so the picker shows which server is current.
 */
public class SpeedTestServiceBean implements Parcelable {

    public static final Parcelable.Creator<SpeedTestServiceBean> CREATOR = new Parcelable.Creator<SpeedTestServiceBean>() {
        @Override
        public SpeedTestServiceBean createFromParcel(Parcel source) {
            return new SpeedTestServiceBean(source);
        }

        @Override
        public SpeedTestServiceBean[] newArray(int size) {
            return new SpeedTestServiceBean[size];
        }
    };

    private int id;
    private String name;
    private String sponsor;
    // host[:port], without a scheme
    private String host;
    // full upload URL
    private String url;
    private String distance;
    private boolean state;

    public SpeedTestServiceBean() {
    }

    protected SpeedTestServiceBean(Parcel in) {
        id = in.readInt();
        name = in.readString();
        sponsor = in.readString();
        host = in.readString();
        url = in.readString();
        distance = in.readString();
        state = in.readByte() != 0;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSponsor() {
        return sponsor;
    }

    public String getHost() {
        return host;
    }

    public String getUrl() {
        return url;
    }

    public String getDistance() {
        return distance;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(sponsor);
        dest.writeString(host);
        dest.writeString(url);
        dest.writeString(distance);
        dest.writeByte((byte) (state ? 1 : 0));
    }
}
