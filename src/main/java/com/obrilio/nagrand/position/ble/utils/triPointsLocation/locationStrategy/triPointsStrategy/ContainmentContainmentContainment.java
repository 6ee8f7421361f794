/*
 * Places the estimate on the segment from A's center to C's, at the fraction rA/(rA+rC) of the way
 * from A; pointB is not read.
 */
package com.obrilio.nagrand.position.ble.utils.triPointsLocation.locationStrategy.triPointsStrategy;

import com.obrilio.nagrand.position.ble.utils.triPointsLocation.LocationPoint;

/*
 * 策略:
   1.取A、C两圆圆心连线上按照圆半径大小比例的那个点；
 */
public class ContainmentContainmentContainment extends TriPointsStrategy{
    public ContainmentContainmentContainment(LocationPoint pointA, LocationPoint pointB, LocationPoint pointC) {
        super(pointA, pointB, pointC);
    }

    @Override
    public LocationPoint calculate() {
        double xA = pointA.getX();
        double yA = pointA.getY();
        double rA = pointA.getDistance();
        double xC = pointC.getX();
        double yC = pointC.getY();
        double rC = pointC.getDistance();
        double x = xA + (xC -xA) * (rA / (rA + rC));
        double y = yA + (yC -yA) * (rA / (rA + rC));
        return new LocationPoint(x, y);
    }

}
