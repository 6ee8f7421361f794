/*
 * JTS coordinate with getters, so it can be handed to JTS geometry factories and read like the
 * other SDK values. The two-argument constructor leaves z as NaN, as JTS does.
 */
package com.obrilio.nagrand.geos;

/**
 * 坐标
 */
public class Coordinate extends com.vividsolutions.jts.geom.Coordinate {

    public Coordinate(double x, double y) {
        super(x, y);
    }

    public Coordinate(double x, double y, double z) {
        super(x, y, z);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }
}
