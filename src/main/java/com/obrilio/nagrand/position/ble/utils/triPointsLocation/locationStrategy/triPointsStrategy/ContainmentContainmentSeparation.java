/*
 * Places the estimate on the segment from B's center to C's, at the fraction rB/(rB+rC) of the way
 * from B; circle A is not read.
 */
package com.obrilio.nagrand.position.ble.utils.triPointsLocation.locationStrategy.triPointsStrategy;

import com.obrilio.nagrand.position.ble.utils.triPointsLocation.LocationPoint;

/*
A圆包含B圆
A圆包含C圆
B圆与C圆的关系为不相交或者相离
取B,C圆心连线上按照圆半径大小比例的那个点。
 */
public class ContainmentContainmentSeparation extends TriPointsStrategy{
    public ContainmentContainmentSeparation(LocationPoint pointA, LocationPoint pointB, LocationPoint pointC) {
        super(pointA, pointB, pointC);
    }

    @Override
    public LocationPoint calculate() {
        double xB = pointB.getX();
        double yB = pointB.getY();
        double rB = pointB.getDistance();
        double xC = pointC.getX();
        double yC = pointC.getY();
        double rC = pointC.getDistance();
        // For rB 2 and rC 6 the weight is 0.25, so the point sits a quarter of the way from B
        // toward C.
        double weight = rB / (rB + rC);
        return new LocationPoint(xB + (xC - xB) * weight, yB + (yC - yB) * weight);
    }
}
