/*
 * Describes one router interface: its name, its configType, its address settings, PPPoE
 * credentials, link mode, NAT flag and interface state. It is Parcelable. clone makes a full copy,
 * copy takes over only the configuration fields from another bean, and clear resets configType
 * together with the address and PPPoE fields.
 */
package io.dcloud.H5E219DFF.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RouterInterfaceBean implements Parcelable {

    public String interfaceName;
    public int configType;//0:透传，1：动态获取ip，2：静态ip，3：pppoe
    public String ipAddress;//ip地址
    public String maskAddress;//掩码
    public String dnsAddress;//dns地址
    public String gatewayAddress;//网关
    public String pppoeAccount;//pppoe拨号账号
    public String pppoePassword;//pppoe拨号密码
    public String linkMode;//联机模式
    public boolean natState;//nat状态
    public boolean state;//接口状态

    /**
     * Fields start as null or false, and configType starts at 0.
     */
    public RouterInterfaceBean() {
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

    public boolean isNatState() {
        return natState;
    }

    public void setNatState(boolean natState) {
        this.natState = natState;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    @Override
    public RouterInterfaceBean clone(){
        RouterInterfaceBean newBean = new RouterInterfaceBean();
        newBean.setInterfaceName(this.getInterfaceName());
        newBean.setConfigType(this.getConfigType());
        newBean.setIpAddress(this.getIpAddress());
        newBean.setMaskAddress(this.getMaskAddress());
        newBean.setDnsAddress(this.getDnsAddress());
        newBean.setGatewayAddress(this.getGatewayAddress());
        newBean.setPppoeAccount(this.getPppoeAccount());
        newBean.setPppoePassword(this.getPppoePassword());
        newBean.setLinkMode(this.getLinkMode());
        newBean.setNatState(this.isNatState());
        newBean.setState(this.isState());
        return newBean;
    }

    /**
     * Takes configType, the four address fields, the PPPoE account and password, and natState from
     * the argument. It leaves interfaceName, linkMode and state untouched, so this bean keeps its
     * own name and state. A null argument throws NullPointerException.
     */
    public void copy(RouterInterfaceBean bean){
        this.configType = bean.getConfigType();
        this.ipAddress = bean.getIpAddress();
        this.maskAddress = bean.getMaskAddress();
        this.dnsAddress = bean.getDnsAddress();
        this.gatewayAddress = bean.getGatewayAddress();
        this.pppoeAccount = bean.getPppoeAccount();
        this.pppoePassword = bean.getPppoePassword();
        this.natState = bean.isNatState();
    }

    /**
     * Sets configType to -1, which is outside the 0 to 3 values listed on the field, and nulls the
     * address and PPPoE fields. interfaceName, linkMode, natState and state keep their values.
     */
    public void clear(){
        this.configType = -1;
        this.ipAddress = null;
        this.maskAddress = null;
        this.dnsAddress = null;
        this.gatewayAddress = null;
        this.pppoeAccount = null;
        this.pppoePassword = null;
    }

    /**
     * Reads back in writeToParcel's exact order: interfaceName, then configType, then seven
     * strings from ipAddress to linkMode, then natState and state as bytes. Any change to one of
     * these methods must be mirrored in the other.
     */
    protected RouterInterfaceBean(Parcel in) {
        interfaceName = in.readString();
        configType = in.readInt();
        ipAddress = in.readString();
        maskAddress = in.readString();
        dnsAddress = in.readString();
        gatewayAddress = in.readString();
        pppoeAccount = in.readString();
        pppoePassword = in.readString();
        linkMode = in.readString();
        natState = in.readByte() != 0;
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
        // Booleans are written as bytes, 1 or 0; the reader maps any nonzero byte to true.
        dest.writeByte((byte) (natState ? 1 : 0));
        dest.writeByte((byte) (state ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds instances through the protected Parcel constructor.
     */
    public static final Creator<RouterInterfaceBean> CREATOR = new Creator<RouterInterfaceBean>() {
        @Override
        public RouterInterfaceBean createFromParcel(Parcel in) {
            return new RouterInterfaceBean(in);
        }

        @Override
        public RouterInterfaceBean[] newArray(int size) {
            return new RouterInterfaceBean[size];
        }
    };
}
