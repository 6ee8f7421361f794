/*
 * Serializable value for a point on a route, identified by POI id, floor id and coordinate, with
 * an optional index, category, altitude and names. Each constructor fills a different subset of
 * fields and leaves the rest at 0 or null. Equality and hashing use only the POI id, floor id and
 * coordinate.
 */
package com.obrilio.nagrand.navigate;

import com.obrilio.nagrand.geos.Coordinate;

import java.io.Serializable;

/**
 * Serializing also requires Coordinate to be serializable, because coordinate is a non-transient
 * field.
 */
public class ConnectedInfo implements Serializable {
    public int mIndex;
    /**
     * Part of equality and hashing, so changing it while the object is in a hash-based collection
     * breaks lookups.
     */
    public long mPoiId;
    public long mFloorId;
    public Coordinate coordinate;
    public long categoryId;
    public float altitude;
    public String floorName;
    public String mCategoryName;
    public String mName;

    /**
     * Leaves index, category, altitude and all names at their defaults of 0 or null.
     */
    public ConnectedInfo(
            long poiId, long floorId, Coordinate coordinate) {
        this.mPoiId = poiId;
        this.mFloorId = floorId;
        this.coordinate = coordinate;
    }

    /**
     * Same as the first constructor, but builds a new Coordinate from x, y and z.
     */
    public ConnectedInfo(
            long poiId, long floorId, double x, double y, double z) {
        this.mPoiId = poiId;
        this.mFloorId = floorId;
        coordinate = new Coordinate(x, y, z);
    }

    /**
     * Leaves mCategoryName and mName null.
     */
    public ConnectedInfo(int index, long poiId, long floorId,
                         Coordinate coordinate, long categoryId,
                         float altitude, String floorName) {
        mIndex = index;
        this.mPoiId = poiId;
        this.mFloorId = floorId;
        this.coordinate = coordinate;
        this.categoryId = categoryId;
        this.altitude = altitude;
        this.floorName = floorName;
    }

    /**
     * The only constructor that sets every field; the coordinate is built from the trailing x, y
     * and z.
     */
    public ConnectedInfo(int index, long poiId, long floorId,
                         long categoryId, float altitude, String floorName, String categoryName, String name, double x, double y, double z) {
        mIndex = index;
        this.mPoiId = poiId;
        this.mFloorId = floorId;
        this.coordinate = new Coordinate(x, y, z);
        this.categoryId = categoryId;
        this.altitude = altitude;
        this.floorName = floorName;
        mCategoryName = categoryName;
        mName = name;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public float getAltitude() {
        return altitude;
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    /**
     * @return the mPoiId
     */
    public long getPoiId() {
        return mPoiId;
    }

    /**
     * @param poiId
     *            the poiId to set
     */
    public void setPoiId(long poiId) {
        mPoiId = poiId;
    }

    /**
     * @return the floorId
     */
    public long getFloorId() {
        return mFloorId;
    }

    /**
     * @param floorId
     *            the floorId to set
     */
    public void setFloorId(long floorId) {
        this.mFloorId = floorId;
    }

    public Coordinate getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(Coordinate coordinate) {
        this.coordinate = coordinate;
    }

    /**
     * Index, category, altitude and names are ignored, so points that differ only in those compare
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ConnectedInfo)) return false;

        ConnectedInfo that = (ConnectedInfo) o;

        if (mPoiId != that.mPoiId) return false;
        if (mFloorId != that.mFloorId) return false;
        return coordinate != null ? coordinate.equals(that.coordinate) : that.coordinate == null;

    }

    /**
     * Folds each long into an int by XORing its two halves: for an mPoiId of 2^32 plus 5, the
     * halves 1 and 5 give 4.
     */
    @Override
    public int hashCode() {
        int result = (int) (mPoiId ^ (mPoiId >>> 32));
        result = 31 * result + (int) (mFloorId ^ (mFloorId >>> 32));
        result = 31 * result + (coordinate != null ? coordinate.hashCode() : 0);
        return result;
    }
}
