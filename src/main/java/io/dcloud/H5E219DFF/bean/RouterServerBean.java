/*
 * Holds a router's service settings: a user interface name, telnet on/off with its password
 * authentication, web state and BLE state. It also carries three contains flags for terminal, HTTP
 * and telnet.
 */
package io.dcloud.H5E219DFF.bean;

public class RouterServerBean {

    /**
     * userInterfaceName and bleState are private and can only be reached through their accessors,
     * while the other six flags are public and can also be set directly.
     */
    private String userInterfaceName;//用户名
    public boolean telnetState;//telnet状态
    public boolean telnetAuth;//telnet密码认证状态
    public boolean webState;//web状态
    private boolean bleState;//ble状态
    public boolean containsTerminal;
    public boolean containsHttp;
    public boolean containsTelnet;

    /**
     * Every flag starts false, and userInterfaceName stays null until it is set.
     */
    public RouterServerBean() {
    }

    public String getUserInterfaceName() {
        return userInterfaceName;
    }

    public void setUserInterfaceName(String userInterfaceName) {
        this.userInterfaceName = userInterfaceName;
    }

    public boolean isBleState() {
        return bleState;
    }

    public void setBleState(boolean bleState) {
        this.bleState = bleState;
    }

    public boolean isContainsTerminal() {
        return containsTerminal;
    }

    public void setContainsTerminal(boolean containsTerminal) {
        this.containsTerminal = containsTerminal;
    }

    public boolean isContainsHttp() {
        return containsHttp;
    }

    public void setContainsHttp(boolean containsHttp) {
        this.containsHttp = containsHttp;
    }

    public boolean isContainsTelnet() {
        return containsTelnet;
    }

    public void setContainsTelnet(boolean containsTelnet) {
        this.containsTelnet = containsTelnet;
    }

    public boolean isWebState() {
        return webState;
    }

    public void setWebState(boolean webState) {
        this.webState = webState;
    }

    public boolean isTelnetState() {
        return telnetState;
    }

    public void setTelnetState(boolean telnetState) {
        this.telnetState = telnetState;
    }

    public boolean isTelnetAuth() {
        return telnetAuth;
    }

    public void setTelnetAuth(boolean telnetAuth) {
        this.telnetAuth = telnetAuth;
    }
}
