/*
 * Returns the B–C intersection point nearer A's center, using deviation; pointA serves only as the
 * reference center for that comparison.
 */
package com.obrilio.nagrand.position.ble.utils.triPointsLocation.locationStrategy.triPointsStrategy;

import com.obrilio.nagrand.position.ble.utils.triPointsLocation.LocationPoint;

/*
 * 策略:
   1.取B、C两圆的交点中，距A圆圆心较近的点；
 */
public class SeparationSeparationIntersection extends TriPointsStrategy{
    public SeparationSeparationIntersection(LocationPoint pointA, LocationPoint pointB, LocationPoint pointC) {
        super(pointA, pointB, pointC);
    }

    @Override
    public LocationPoint calculate() {
        return deviation(pointB, pointC, pointA);
    }
}
