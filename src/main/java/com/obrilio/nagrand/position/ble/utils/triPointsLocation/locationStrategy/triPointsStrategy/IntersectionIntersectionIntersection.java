/*
 * Combines all three pairwise circle intersections. For each pair it keeps the intersection point
 * nearer the remaining center, then averages the three kept points with weights of 1/r². The
 * intersections come from insect in the base class, which writes them into the preallocated points
 * in crossPoints.
 */
package com.obrilio.nagrand.position.ble.utils.triPointsLocation.locationStrategy.triPointsStrategy;

import com.obrilio.nagrand.position.ble.utils.triPointsLocation.LocationPoint;

/*
 * 策略:
   1.取①与②的交点、①与③的交点、②与③的交点三点按半径加权平均后的点；
 */
public class IntersectionIntersectionIntersection extends TriPointsStrategy{
    public IntersectionIntersectionIntersection(LocationPoint pointA, LocationPoint pointB, LocationPoint pointC) {
        super(pointA, pointB, pointC);
    }

    @Override
    public LocationPoint calculate() {
        //六个点用来存储互相两圆的交点.[0][0]和[0][1]为A和B的两个交点,[1][0]和[1][1]为A和C的两个交点,,[2][0]和[2][1]为B和C的两个交点
        LocationPoint[][] crossPoints = new LocationPoint[3][2];
        //六个点赋初值(-1,-1)
        for(int i = 0; i < 3; i++){
            for(int j = 0; j < 2; j++){
                crossPoints[i][j] = new LocationPoint(-1,-1);
            }
        }
        //根据圆心位置情况获得真实的交点情况
        insect(pointA, pointB, crossPoints[0][0], crossPoints[0][1]);
        insect(pointA, pointC, crossPoints[1][0], crossPoints[1][1]);
        insect(pointB, pointC, crossPoints[2][0], crossPoints[2][1]);
        //存储三个依赖圆交的点中，与其余圆也有交点距离较近的点
        LocationPoint[] finalCrossPoints = new LocationPoint[] {new LocationPoint(-1, -1),
        new LocationPoint(-1, -1),
        new LocationPoint(-1, -1)};

        // For each pair the candidate nearer the third center is kept; on a tie the second
        // candidate is taken.
        if(distance(crossPoints[0][0], pointC) < distance(crossPoints[0][1], pointC)) finalCrossPoints[0] = crossPoints[0][0];
        else finalCrossPoints[0] = crossPoints[0][1];

        if(distance(crossPoints[1][0], pointB) < distance(crossPoints[1][1], pointB)) finalCrossPoints[1] = crossPoints[1][0];
        else finalCrossPoints[1] = crossPoints[1][1];

        if(distance(crossPoints[2][0], pointA) < distance(crossPoints[2][1], pointA)) finalCrossPoints[2] = crossPoints[2][0];
        else finalCrossPoints[2] = crossPoints[2][1];

        //加权平均法获得最终点
        double rA = pointA.getDistance();
        double rB = pointB.getDistance();
        double rC = pointC.getDistance();

        // The A–B point is weighted by 1/rA², the A–C point by 1/rB² and the B–C point by 1/rC².
        // With rA 1 and rB = rC = 2 the weights are 1, 0.25 and 0.25, so the A–B point contributes
        // two thirds.
        double x = (finalCrossPoints[0].getX() / Math.pow(rA, 2) + finalCrossPoints[1].getX() / Math.pow(rB, 2) + finalCrossPoints[2].getX() / Math.pow(rC, 2))
                / (1 / Math.pow(rC, 2) + 1 / Math.pow(rB, 2) + 1 / Math.pow(rA, 2));
        double y = (finalCrossPoints[0].getY() / Math.pow(rA, 2) + finalCrossPoints[1].getY() / Math.pow(rB, 2) + finalCrossPoints[2].getY() / Math.pow(rC, 2))
                / (1 / Math.pow(rC, 2) + 1 / Math.pow(rB, 2) + 1 / Math.pow(rA, 2));
        return new LocationPoint(x, y);
    }
}
