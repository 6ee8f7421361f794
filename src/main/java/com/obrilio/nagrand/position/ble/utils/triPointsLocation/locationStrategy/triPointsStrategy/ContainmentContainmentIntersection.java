/*
 * Returns the B–C intersection point that lies farther from A's center, using outsideDeviation;
 * the intersection itself comes from insect in the base class.
 */
package com.obrilio.nagrand.position.ble.utils.triPointsLocation.locationStrategy.triPointsStrategy;

import com.obrilio.nagrand.position.ble.utils.triPointsLocation.LocationPoint;

/*
 * 策略:
   1.取B、C两个相割蓝牙圆的交点中，距A圆圆心距离较远的点；
 */
public class ContainmentContainmentIntersection extends TriPointsStrategy{
    public ContainmentContainmentIntersection(LocationPoint pointA, LocationPoint pointB, LocationPoint pointC) {
        super(pointA, pointB, pointC);
    }

    @Override
    public LocationPoint calculate() {
        return outsideDeviation(pointB, pointC, pointA);
    }
}
