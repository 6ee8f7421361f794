/*
 * Records one measurement taken during a Wi-Fi test: the client and access point involved, where
 * on a floor-map image it was taken, and the results of RSSI, ping, access-point frequency, HTTP,
 * association-time and upload/download checks. Each check is paired with an integer status.
 * getState folds the six status fields into one pass/fail answer, and compareTo orders
 * measurements by test and then by their index within it. The Parcel constructor and writeToParcel
 * handle the same 33 fields in the same order, which differs from the declaration order, so both
 * have to be edited together.
 */
package io.dcloud.H5E219DFF.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class WifiTestBean implements Parcelable, Comparable<WifiTestBean> {

    public String name; //测试名称
    public String time; //测试时间

    //客户端
    public String client; //客户端名称
    public String client_ip; //客户端ip
    public String client_mac; //客户端mac
    public String ap; //被测系统名称/ap名称

    //图片
    public String image_path; //图片路径
    public float point_x; //点位x坐标
    public float point_y;//点位y坐标
    public int map_id;//图片|楼层id

    //客户端信息
    public String ssid; //ssid
    public int rssi_adv; //RSSI实测
    public int rssi_state; //RSSI状态

    public String ping_address; //ping地址
    public int ping_time; //ping包试验
    public int ping_receive; //ping收包数量
    public float ping_lose_rate; //ping丢包率
    public float ping_max; //ping最大往返时延
    public float ping_min; //ping最小往返时延
    public float ping_adv; //ping平均往返时延
    public int ping_state; //ping状态

    public int ap_frequency; //ap频率
    public int ap_state; //ap状态

    public String http_address; //http地址
    public int http_time; //http试验
    public int http_state; //http状态

    public int relation_adv; //关联时长
    public int relation_state; //关联状态

    public String upload_adv; //上传速率实测
    public String download_adv; //下载速率实测
    public int upload_download_state; //上传下载状态

    public String test_id; //测试id
    /**
     * Serves as the second sort key in compareTo, after test_id.
     */
    public int point; //本测试中本次实测的索引位置

    public WifiTestBean() {
    }

    // 所有测试项状态均为1时返回true
    public boolean getState() {
        // Only the exact value 1 counts as passed: with five statuses at 1 and ping_state at 0, or
        // at 2, the result is false.
        return ap_state == 1 && http_state == 1 && ping_state == 1 && relation_state == 1 && rssi_state == 1 && upload_download_state == 1;
    }


    /**
     * Reads test_id first and the image and map fields last, mirroring writeToParcel rather than
     * the field declarations; any change to one order must be made to the other.
     */
    protected WifiTestBean(Parcel in) {
        test_id = in.readString();
        name = in.readString();
        time = in.readString();
        ssid = in.readString();
        client = in.readString();
        client_ip = in.readString();
        client_mac = in.readString();
        ap = in.readString();
        point = in.readInt();
        rssi_adv = in.readInt();
        rssi_state = in.readInt();
        ping_address = in.readString();
        ping_time = in.readInt();
        ping_receive = in.readInt();
        ping_lose_rate = in.readFloat();
        ping_max = in.readFloat();
        ping_min = in.readFloat();
        ping_adv = in.readFloat();
        ping_state = in.readInt();
        ap_frequency = in.readInt();
        ap_state = in.readInt();
        http_address = in.readString();
        http_time = in.readInt();
        http_state = in.readInt();
        relation_adv = in.readInt();
        relation_state = in.readInt();
        upload_adv = in.readString();
        download_adv = in.readString();
        upload_download_state = in.readInt();
        image_path = in.readString();
        point_x = in.readFloat();
        point_y = in.readFloat();
        map_id = in.readInt();
    }

    /**
     * Android finds this static field by name to rebuild WifiTestBean objects and arrays from a
     * Parcel.
     */
    public static final Creator<WifiTestBean> CREATOR = new Creator<WifiTestBean>() {
        @Override
        public WifiTestBean createFromParcel(Parcel in) {
            return new WifiTestBean(in);
        }

        @Override
        public WifiTestBean[] newArray(int size) {
            return new WifiTestBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(test_id);
        parcel.writeString(name);
        parcel.writeString(time);
        parcel.writeString(ssid);
        parcel.writeString(client);
        parcel.writeString(client_ip);
        parcel.writeString(client_mac);
        parcel.writeString(ap);
        parcel.writeInt(point);
        parcel.writeInt(rssi_adv);
        parcel.writeInt(rssi_state);
        parcel.writeString(ping_address);
        parcel.writeInt(ping_time);
        parcel.writeInt(ping_receive);
        parcel.writeFloat(ping_lose_rate);
        parcel.writeFloat(ping_max);
        parcel.writeFloat(ping_min);
        parcel.writeFloat(ping_adv);
        parcel.writeInt(ping_state);
        parcel.writeInt(ap_frequency);
        parcel.writeInt(ap_state);
        parcel.writeString(http_address);
        parcel.writeInt(http_time);
        parcel.writeInt(http_state);
        parcel.writeInt(relation_adv);
        parcel.writeInt(relation_state);
        parcel.writeString(upload_adv);
        parcel.writeString(download_adv);
        parcel.writeInt(upload_download_state);
        parcel.writeString(image_path);
        parcel.writeFloat(point_x);
        parcel.writeFloat(point_y);
        parcel.writeInt(map_id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Follows the Parcel order, not the declaration order. upload_adv and download_adv are
        // printed without the quotes the other String fields get.
        return "WifiTestBean{" +
                "test_id='" + test_id + '\'' +
                ", name='" + name + '\'' +
                ", time='" + time + '\'' +
                ", ssid='" + ssid + '\'' +
                ", client='" + client + '\'' +
                ", client_ip='" + client_ip + '\'' +
                ", client_mac='" + client_mac + '\'' +
                ", ap='" + ap + '\'' +
                ", point=" + point +
                ", rssi_adv=" + rssi_adv +
                ", rssi_state=" + rssi_state +
                ", ping_address='" + ping_address + '\'' +
                ", ping_time=" + ping_time +
                ", ping_receive=" + ping_receive +
                ", ping_lose_rate=" + ping_lose_rate +
                ", ping_max=" + ping_max +
                ", ping_min=" + ping_min +
                ", ping_adv=" + ping_adv +
                ", ping_state=" + ping_state +
                ", ap_frequency=" + ap_frequency +
                ", ap_state=" + ap_state +
                ", http_address='" + http_address + '\'' +
                ", http_time=" + http_time +
                ", http_state=" + http_state +
                ", relation_adv=" + relation_adv +
                ", relation_state=" + relation_state +
                ", upload_adv=" + upload_adv +
                ", download_adv=" + download_adv +
                ", upload_download_state=" + upload_download_state +
                ", image_path='" + image_path + '\'' +
                ", point_x=" + point_x +
                ", point_y=" + point_y +
                ", map_id=" + map_id +
                '}';
    }

    // 先按test_id排序，相同时按point排序
    @Override
    public int compareTo(WifiTestBean o) {
        // Compares test_id as Strings first and falls back to the difference of point only when
        // the ids are equal. Ids "a" with point 3 and "a" with point 5 give -2, while "a" with
        // point 9 and "b" with point 1 give a negative value from the id alone. Both test_id
        // values must be non-null, or String.compareTo throws NullPointerException.
        return (test_id.compareTo(o.test_id) == 0 ? (point - o.point) : test_id.compareTo(o.test_id));
    }
}
