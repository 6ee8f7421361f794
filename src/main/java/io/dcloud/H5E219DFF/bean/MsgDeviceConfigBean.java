/*
 * Holds one device configuration reply: a return code, a default-config flag, the device name,
 * port counts, work mode, protocol and link type, the management port and account, and the remote
 * management IP settings. It travels between components as a Parcelable, written as one 11-string
 * array followed by one 4-int array. It can be duplicated with clone, or copied field by field
 * into another instance with copyTo.
 */
package io.dcloud.H5E219DFF.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MsgDeviceConfigBean implements Parcelable, Cloneable{
    /**
     * CREATOR rebuilds instances through the Parcel constructor, which must read the same two
     * arrays in the same order that writeToParcel writes them.
     */
    public static final Parcelable.Creator<MsgDeviceConfigBean> CREATOR = new Parcelable.Creator<MsgDeviceConfigBean>() {
        @Override
        public MsgDeviceConfigBean createFromParcel(Parcel source) {
            return new MsgDeviceConfigBean(source);
        }

        @Override
        public MsgDeviceConfigBean[] newArray(int size) {
            return new MsgDeviceConfigBean[size];
        }
    };
    // 应答码,0表示成功,其它都是错误代码
    public String retCmd;
    // 默认配置(ON/OFF,表示开启/禁用)
    public int defaultCfg;
    // 设备名称,用户自定义
    public String devName;
    // 本地接口数
    public int lanNum;
    // 外网口数
    public int wanNum;
    // 工作模式
    public String workMode;
    // 协议类型
    public String protType;
    // 链接类型,ADR表示主动连接,STC表示被动连接
    public String type;
    // 网管端口,<=0表示禁止网管端口
    public int port;
    // 帐号
    public String account;
    // 密码
    public String passwd;
    // 远程管理IP
    public String ip;
    // 远程管理子网掩码
    public String mask;
    // 远程管理网关
    public String gateway;
    //远程管理DNS ip
    public String dns;

    public String getDns() {
        return dns;
    }

    public void setDns(String dns) {
        this.dns = dns;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    /**
     * No-argument constructor used by clone; all strings start null and all ints start at 0.
     */
    public MsgDeviceConfigBean(){

    }

    public String getRetCmd() {
        return retCmd;
    }

    public void setRetCmd(String retCmd) {
        this.retCmd = retCmd;
    }

    public int getDefaultCfg() {
        return defaultCfg;
    }

    public void setDefaultCfg(int defaultCfg) {
        this.defaultCfg = defaultCfg;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public int getLanNum() {
        return lanNum;
    }

    public void setLanNum(int lanNum) {
        this.lanNum = lanNum;
    }

    public int getWanNum() {
        return wanNum;
    }

    public void setWanNum(int wanNum) {
        this.wanNum = wanNum;
    }

    public String getWorkMode() {
        return workMode;
    }

    public void setWorkMode(String workMode) {
        this.workMode = workMode;
    }

    public String getProtType() {
        return protType;
    }

    public void setProtType(String protType) {
        this.protType = protType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    /**
     * No file descriptors are written, so this returns 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of this array fixes each field's index on read: retCmd is at index 0 and dns
        // at index 10. Adding a string field means appending it here and raising the reader's
        // array size together.
        dest.writeStringArray(new String[]{
                retCmd,
                devName,
                workMode,
                protType,
                type,
                account,
                passwd,
                ip,
                mask,
                gateway,
                dns
        });
        // The ints go in a second array after the strings, in this order: defaultCfg, lanNum,
        // wanNum, port.
        dest.writeIntArray(new int[]{
               defaultCfg,
                lanNum,
                wanNum,
                port
        });
    }

    public MsgDeviceConfigBean(Parcel in) {
        // Parcel.readStringArray throws when the given array's length differs from the written
        // length, so this 11 must match the number of strings written above.
        String[] strings = new String[11];
        in.readStringArray(strings);
        retCmd = strings[0];
        devName = strings[1];
        workMode = strings[2];
        protType = strings[3];
        type = strings[4];
        account = strings[5];
        passwd = strings[6];
        ip = strings[7];
        mask = strings[8];
        gateway = strings[9];
        dns = strings[10];
        int[] ints = new int[4];
        // This is read after the string array because a Parcel is read in sequence; reading in
        // another order would misalign both arrays.
        in.readIntArray(ints);
        defaultCfg = ints[0];
        lanNum = ints[1];
        wanNum = ints[2];
        port = ints[3];
    }

    @Override
    public MsgDeviceConfigBean clone() {
        MsgDeviceConfigBean newMsgDeviceConfigBean = new MsgDeviceConfigBean();
        newMsgDeviceConfigBean.setRetCmd(this.getRetCmd());
        newMsgDeviceConfigBean.setDefaultCfg(this.getDefaultCfg());
        newMsgDeviceConfigBean.setDevName(this.getDevName());
        newMsgDeviceConfigBean.setLanNum(this.getLanNum());
        newMsgDeviceConfigBean.setWanNum(this.getWanNum());
        newMsgDeviceConfigBean.setWorkMode(this.getWorkMode());
        newMsgDeviceConfigBean.setProtType(this.getProtType());
        newMsgDeviceConfigBean.setType(this.getType());
        newMsgDeviceConfigBean.setPort(this.getPort());
        newMsgDeviceConfigBean.setAccount(this.getAccount());
        newMsgDeviceConfigBean.setPasswd(this.getPasswd());
        newMsgDeviceConfigBean.setIp(this.getIp());
        newMsgDeviceConfigBean.setMask(this.getMask());
        newMsgDeviceConfigBean.setGateway(this.getGateway());
        newMsgDeviceConfigBean.setDns(this.getDns());
        return newMsgDeviceConfigBean;
    }

    /**
     * Overwrites all 15 fields of the argument with this object's values, copying from this into
     * the argument. A null argument throws NullPointerException at the first setter.
     */
    public void copyTo(MsgDeviceConfigBean target) {
        target.setRetCmd(this.getRetCmd());
        target.setDefaultCfg(this.getDefaultCfg());
        target.setDevName(this.getDevName());
        target.setLanNum(this.getLanNum());
        target.setWanNum(this.getWanNum());
        target.setWorkMode(this.getWorkMode());
        target.setProtType(this.getProtType());
        target.setType(this.getType());
        target.setPort(this.getPort());
        target.setAccount(this.getAccount());
        target.setPasswd(this.getPasswd());
        target.setIp(this.getIp());
        target.setMask(this.getMask());
        target.setGateway(this.getGateway());
        target.setDns(this.getDns());
    }
}
