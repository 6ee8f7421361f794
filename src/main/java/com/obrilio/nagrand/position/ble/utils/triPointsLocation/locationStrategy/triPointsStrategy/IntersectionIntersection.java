/*
 * Takes the A–B intersection nearer C's center and the A–C intersection nearer B's center, both
 * from deviation, and returns their midpoint.
 */
package com.obrilio.nagrand.position.ble.utils.triPointsLocation.locationStrategy.triPointsStrategy;

import com.obrilio.nagrand.position.ble.utils.triPointsLocation.LocationPoint;

/*
 * 策略:
   1.取A、B交点中距C圆心较近的点与A、C交点中距B圆心较近的点，两者的中点；
 */
public class IntersectionIntersection extends TriPointsStrategy{
    public IntersectionIntersection(LocationPoint pointA, LocationPoint pointB, LocationPoint pointC) {
        super(pointA, pointB, pointC);
    }

    @Override
    public LocationPoint calculate() {
        LocationPoint firstPoint = deviation(pointA, pointB, pointC);
        LocationPoint secondPoint = deviation(pointA, pointC, pointB);
        // Plain midpoint: candidates (1,2) and (3,6) give (2,4).
        double x = (firstPoint.getX() + secondPoint.getX())/ 2;
        double y = (firstPoint.getY() + secondPoint.getY())/ 2;
        return new LocationPoint(x, y);
    }
}
