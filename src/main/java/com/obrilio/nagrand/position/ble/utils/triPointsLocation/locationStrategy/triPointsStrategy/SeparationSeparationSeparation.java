/*
 * Ignores intersections and returns the average of the three beacon centers, weighted by the
 * inverse of each radius and normalized so the weights sum to one.
 */
package com.obrilio.nagrand.position.ble.utils.triPointsLocation.locationStrategy.triPointsStrategy;

import com.obrilio.nagrand.position.ble.utils.triPointsLocation.LocationPoint;

/*
 * 策略:
   1.需要在已有的三点的情况下，尽力求出最佳点，按圆半径的大小关系获得圆独立的权值，最后得出加权平均后的点
 */
public class SeparationSeparationSeparation extends TriPointsStrategy{
    public SeparationSeparationSeparation(LocationPoint pointA, LocationPoint pointB, LocationPoint pointC) {
        super(pointA, pointB, pointC);
    }

    @Override
    public LocationPoint calculate() {

        //通过圆的半径计算各自圆心的权重
        double[] bleDistance = new double[] {pointA.getDistance(), pointB.getDistance(), pointC.getDistance()};     //三个蓝牙的半径
        double[] disWeight = new double[3];                                                     //权重（距离越远比例越小）
        double disWeightSum = 0;
        for(int i = 0; i < 3; i++){
            disWeightSum += (1 / bleDistance[i]);
        }
        for(int i = 0; i < 3; i++){
            // With radii 1, 2 and 4 the inverses are 1, 0.5 and 0.25, summing to 1.75, so the
            // weights are about 0.57, 0.29 and 0.14; the smallest radius pulls hardest.
            disWeight[i] = (1 / bleDistance[i]) / disWeightSum;
        }

        //计算权重和比例的带权路边法值
        double x = pointA.getX() * disWeight[0] + pointB.getX() * disWeight[1] + pointC.getX() * disWeight[2];
        double y = pointA.getY() * disWeight[0] + pointB.getY() * disWeight[1] + pointC.getY() * disWeight[2];
        return  new LocationPoint(x, y);
    }
}
