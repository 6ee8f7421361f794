package com.obrilio.nagrand.position.ble.utils.triPointsLocation;

/**
 * A point in map coordinates; as a beacon's circle, its distance is the radius.
 */
public class LocationPoint {
    private double x;
    private double y;
    private double distance;

    public LocationPoint(double x, double y) {
        this(x, y, 0);
    }

    public LocationPoint(double x, double y, double distance) {
        this.x = x;
        this.y = y;
        this.distance = distance;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public double getDistance() {
        return distance;
    }
}
