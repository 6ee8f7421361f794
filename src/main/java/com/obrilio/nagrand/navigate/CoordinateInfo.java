/*
 * Mutable plain point with an optional floor id. Neither constructor sets z, and the two-argument
 * form leaves floorId at 0.
 */
package com.obrilio.nagrand.navigate;

public class CoordinateInfo {
    public double x;
    public double y;
    public double z;
    public long floorId;

    public CoordinateInfo(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public CoordinateInfo(double x, double y, long floorId) {
        this.x = x;
        this.y = y;
        this.floorId = floorId;
    }
}
