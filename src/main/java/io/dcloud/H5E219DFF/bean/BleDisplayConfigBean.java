/*
 * One "title: value" row of a device's configuration as the screens list it.
 */
package io.dcloud.H5E219DFF.bean;

public class BleDisplayConfigBean {
    private String title;
    private String value;

    public BleDisplayConfigBean() {
    }

    public BleDisplayConfigBean(String title, String value) {
        this.title = title;
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
