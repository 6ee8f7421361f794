/*
 * Plain holder for a router's LAN settings: the address and mask, the DHCP pool bounds, and
 * whether DHCP and rate limiting are on. Unlike the interface bean it is neither Parcelable nor
 * Serializable, so it cannot go into an Intent extra directly.
 */
package io.dcloud.H5E219DFF.bean;

public class RouterLanBean {

    public String ipAddress;//ip地址
    public String maskAddress;//掩码
    public String minIpAddress;//dhcp起始地址
    public String maxIpAddress;//dhcp结束地址
    public boolean dhcpState;//dhcp状态
    public boolean rateLimitState;//限速状态

    /**
     * All fields start as null or false, and nothing checks that the DHCP start address lies below
     * the end address.
     */
    public RouterLanBean() {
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

    public String getMinIpAddress() {
        return minIpAddress;
    }

    public void setMinIpAddress(String minIpAddress) {
        this.minIpAddress = minIpAddress;
    }

    public String getMaxIpAddress() {
        return maxIpAddress;
    }

    public void setMaxIpAddress(String maxIpAddress) {
        this.maxIpAddress = maxIpAddress;
    }

    public boolean isDhcpState() {
        return dhcpState;
    }

    public void setDhcpState(boolean dhcpState) {
        this.dhcpState = dhcpState;
    }

    public boolean isRateLimitState() {
        return rateLimitState;
    }

    public void setRateLimitState(boolean rateLimitState) {
        this.rateLimitState = rateLimitState;
    }
}
