/*
 * One port row on the JSON device's configure pages: its name, whether it is picked, its 1-based
 * number (sent as "Port") and its type, 1 for WAN and 2 for LAN.
 */
package io.dcloud.H5E219DFF.bean;

public class MsgDeviceInterfaceBean {
    private String interName;
    private boolean selected;
    private int order;
    private int type;

    public MsgDeviceInterfaceBean() {
    }

    public MsgDeviceInterfaceBean(String interName, boolean selected, int order, int type) {
        this.interName = interName;
        this.selected = selected;
        this.order = order;
        this.type = type;
    }

    public String getInterName() {
        return interName;
    }

    public void setInterName(String interName) {
        this.interName = interName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
