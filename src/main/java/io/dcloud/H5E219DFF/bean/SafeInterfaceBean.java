/*
 * Holds the settings of one network interface (name, how it is configured, address, mask, DNS and
 * gateway, dial-up account and password, link mode and an on/off flag) and carries them between
 * Android components as a Parcelable. clone copies every field into a new bean. copy and clear
 * touch only the seven addressing and dial-up fields, so interfaceName, linkMode and state survive
 * both. The Parcel constructor reads fields in exactly the order writeToParcel writes them, so the
 * two must change together.
 */
package io.dcloud.H5E219DFF.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SafeInterfaceBean implements Parcelable {

    public String interfaceName; //接口名称
    /**
     * A new bean starts with 0 here while clear sets -1, so a cleared bean can be told apart from
     * a fresh one by this field.
     */
    public int configType;       //裸机配置方式
    public String ipAddress;     //裸机IP
    public String maskAddress;   //裸机掩码
    public String dnsAddress;     //裸机dns
    public String gatewayAddress; //裸机网关
    public String pppoeAccount;  //拨号账号
    public String pppoePassword;  //拨号密码
    public String linkMode;      //互联方式
    public boolean state;        //状态

    public SafeInterfaceBean() {
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public int getConfigType() {
        return configType;
    }

    public void setConfigType(int configType) {
        this.configType = configType;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getMaskAddress() {
        return maskAddress;
    }

    public void setMaskAddress(String maskAddress) {
        this.maskAddress = maskAddress;
    }

    public String getDnsAddress() {
        return dnsAddress;
    }

    public void setDnsAddress(String dnsAddress) {
        this.dnsAddress = dnsAddress;
    }

    public String getGatewayAddress() {
        return gatewayAddress;
    }

    public void setGatewayAddress(String gatewayAddress) {
        this.gatewayAddress = gatewayAddress;
    }

    public String getPppoeAccount() {
        return pppoeAccount;
    }

    public void setPppoeAccount(String pppoeAccount) {
        this.pppoeAccount = pppoeAccount;
    }

    public String getPppoePassword() {
        return pppoePassword;
    }

    public void setPppoePassword(String pppoePassword) {
        this.pppoePassword = pppoePassword;
    }

    public String getLinkMode() {
        return linkMode;
    }

    public void setLinkMode(String linkMode) {
        this.linkMode = linkMode;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    @Override
    public SafeInterfaceBean clone() {
        SafeInterfaceBean interfaceBean = new SafeInterfaceBean();
        interfaceBean.setInterfaceName(this.getInterfaceName());
        interfaceBean.setConfigType(this.getConfigType());
        interfaceBean.setIpAddress(this.getIpAddress());
        interfaceBean.setMaskAddress(this.getMaskAddress());
        interfaceBean.setDnsAddress(this.getDnsAddress());
        interfaceBean.setGatewayAddress(this.getGatewayAddress());
        interfaceBean.setPppoeAccount(this.getPppoeAccount());
        interfaceBean.setPppoePassword(this.getPppoePassword());
        interfaceBean.setLinkMode(this.getLinkMode());
        interfaceBean.setState(this.isState());
        return interfaceBean;
    }

    /**
     * Takes the addressing and dial-up settings of newInterface into this bean in place, leaving
     * this bean's interfaceName, linkMode and state untouched. newInterface must not be null, or
     * the first getter call throws NullPointerException.
     */
    public void copy(SafeInterfaceBean newInterface){
        this.configType = newInterface.getConfigType();
        this.ipAddress= newInterface.getIpAddress();
        this.maskAddress = newInterface.getMaskAddress();
        this.dnsAddress = newInterface.getDnsAddress();
        this.gatewayAddress = newInterface.getGatewayAddress();
        this.pppoeAccount = newInterface.getPppoeAccount();
        this.pppoePassword = newInterface.getPppoePassword();
    }

    /**
     * Resets the same seven fields that copy writes, again keeping interfaceName, linkMode and
     * state.
     */
    public void clear(){
        this.configType = -1;
        this.ipAddress= null;
        this.maskAddress = null;
        this.dnsAddress = null;
        this.gatewayAddress = null;
        this.pppoeAccount = null;
        this.pppoePassword = null;
    }

    /**
     * Each read must match the type and position of the matching write in writeToParcel; reading
     * one field out of order shifts every field after it.
     */
    protected SafeInterfaceBean(Parcel in) {
        interfaceName = in.readString();
        configType = in.readInt();
        ipAddress = in.readString();
        maskAddress = in.readString();
        dnsAddress = in.readString();
        gatewayAddress = in.readString();
        pppoeAccount = in.readString();
        pppoePassword = in.readString();
        linkMode = in.readString();
        // The flag travels as one byte, and any nonzero byte reads back as true.
        state = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(interfaceName);
        dest.writeInt(configType);
        dest.writeString(ipAddress);
        dest.writeString(maskAddress);
        dest.writeString(dnsAddress);
        dest.writeString(gatewayAddress);
        dest.writeString(pppoeAccount);
        dest.writeString(pppoePassword);
        dest.writeString(linkMode);
        dest.writeByte((byte) (state ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // A content-description bitmask, not the interface state: the bean holds no file
        // descriptor.
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild beans, and arrays of them, from a
     * Parcel.
     */
    public static final Creator<SafeInterfaceBean> CREATOR = new Creator<SafeInterfaceBean>() {
        @Override
        public SafeInterfaceBean createFromParcel(Parcel in) {
            return new SafeInterfaceBean(in);
        }

        @Override
        public SafeInterfaceBean[] newArray(int size) {
            return new SafeInterfaceBean[size];
        }
    };

}
