package io.dcloud.H5E219DFF.bean;

/**
 * One ping round: its 1-based index and its time in ms, or the timeout text.
 */
public class PingResultBean {

    private int index;
    private String time;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
