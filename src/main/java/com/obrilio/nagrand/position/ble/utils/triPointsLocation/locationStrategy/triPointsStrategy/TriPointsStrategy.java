/*
 * Holds three beacon circles and supplies the geometry that the concrete strategies combine in
 * calculate. insect dispatches on whether two centers share x, y, both or neither, and writes the
 * two intersection points into objects the caller supplies. deviation and outsideDeviation wrap
 * insect and return a copy of the candidate nearer to or farther from a third center. distance and
 * doubleEqual serve as the shared comparisons.
 */
package com.obrilio.nagrand.position.ble.utils.triPointsLocation.locationStrategy.triPointsStrategy;

import com.obrilio.nagrand.position.ble.utils.triPointsLocation.LocationPoint;

public abstract class TriPointsStrategy {

    /**
     * Each circle's getX/getY give the center and getDistance gives the radius; every calculation
     * here reads them through these three fields.
     */
    protected LocationPoint pointA;
    protected LocationPoint pointB;
    protected LocationPoint pointC;

    public TriPointsStrategy(LocationPoint pointA, LocationPoint pointB, LocationPoint pointC){
        this.pointA = pointA;
        this.pointB = pointB;
        this.pointC = pointC;
    }

    /**
     * 将两个蓝牙相交，获得两个相交点
     */
    protected void insect(LocationPoint ap1, LocationPoint ap2, LocationPoint firstPoint, LocationPoint secondPoint){
        //设置flag,记录圆心两坐标是否相等
        int mode = (doubleEqual(ap1.getX(), ap2.getX()) ? 10 : 20)
        + (doubleEqual(ap1.getY(), ap2.getY()) ? 1 : 2);
        // The tens digit is 1 when the x values match within 0.01 and 2 otherwise, and the units
        // digit works the same way for y, so 12 means same x, 21 means same y and 22 means
        // neither.
        switch (mode){
            case 12: centerXEqual(ap1, ap2, firstPoint, secondPoint); break;
            case 21: centerYEqual(ap1, ap2, firstPoint, secondPoint); break;
            case 22: centerNoEqual(ap1, ap2, firstPoint, secondPoint); break;
            // Mode 11, concentric centers: no intersection is computed, and both outputs are set
            // to ap1's center.
            default:
                firstPoint.setX(ap1.getX()); firstPoint.setY(ap1.getY());
                secondPoint.setX(ap1.getX()); secondPoint.setY(ap1.getY());
        }
    }

    /**
     *  取apA与apB两圆的交点中，距apC圆心较近的点
     */
    protected LocationPoint deviation (LocationPoint apA, LocationPoint apB, LocationPoint apC){
        // These are placeholders; insect overwrites both coordinates of each in every branch.
        LocationPoint firstPoint = new LocationPoint(-1, -1);
        LocationPoint secondPoint = new LocationPoint(-1, -1);
        insect(apA, apB, firstPoint, secondPoint);
        // On a tie the second point wins; the result is a fresh object, so callers never hold the
        // scratch points.
        return (distance(firstPoint, apC) < distance(secondPoint, apC)) ? new LocationPoint(firstPoint.getX(), firstPoint.getY()) : new LocationPoint(secondPoint.getX(), secondPoint.getY());
    }

    /**
     *  取apA与apB两圆的交点中，距apC圆心较远的点
     */
    protected LocationPoint outsideDeviation(LocationPoint apA, LocationPoint apB, LocationPoint apC){
        LocationPoint firstPoint = new LocationPoint(-1, -1);
        LocationPoint secondPoint = new LocationPoint(-1, -1);
        // Mirror of deviation: the farther point is returned, and on a tie the first point.
        insect(apA, apB, firstPoint, secondPoint);
        //取距离apC圆心较远的点
        return (distance(firstPoint, apC) < distance(secondPoint, apC)) ? new LocationPoint(secondPoint.getX(), secondPoint.getY()) : new LocationPoint(firstPoint.getX(), firstPoint.getY());
    }

    /**
     * 原点(x1, y1)和终点(x2, y2)的距离
     */
    protected double distance(LocationPoint p1, LocationPoint p2){
        // Euclidean distance between centers only; radii are ignored.
        return Math.sqrt(Math.pow((p1.getX() - p2.getX()),2) + Math.pow((p1.getY() - p2.getY()),2));
    }

    /**
     * 获得两个圆相关点坐标(x)(x,y坐标都满足)
     */
    protected void centerNoEqual(LocationPoint ap1, LocationPoint ap2, LocationPoint firstPoint, LocationPoint secondPoint) {

        double xA = ap1.getX(); double yA = ap1.getY(); double rA = ap1.getDistance();
        double xB = ap2.getX(); double yB = ap2.getY(); double rB = ap2.getDistance();

        //求AB与各自横轴的夹角
        double[] cosValue = new double[2];
        double[] sinValue = new double[2];

        //根据一元二元次方程，获得cosX的取值。求解一元二次方程的系数
        double a = 2 * rA * (xA - xB);
        double b = 2 * rA * (yA - yB);
        double d = Math.sqrt(Math.pow((xA - xB), 2) + Math.pow((yA - yB), 2));
        double c = (Math.pow(rB, 2) - Math.pow(rA, 2)) - (Math.pow((xA - xB), 2) + Math.pow((yA - yB), 2));
        double p = a * a + b * b;
        double q = -2 * a * c;
        double r = c * c - b * b;
        // The quadratic p·cos² + q·cos + r = 0 comes from requiring a point on circle A to also
        // lie on circle B. Math.abs keeps the root real when the circles do not meet, and the
        // cosine is kept within [-1, 1], which yields a near point instead of NaN.
        cosValue[0] = Math.max(-1, Math.min(1, (Math.sqrt(Math.abs(q * q - 4 * p * r)) - q) / (2 * p)));
        cosValue[1] = Math.max(-1, Math.min(1, (-Math.sqrt(Math.abs(q * q - 4 * p * r)) - q) / (2 * p)));
        // The square root gives a non-negative sine, so both candidates start at or above yA; the
        // sign is settled below.
        sinValue[0] = Math.sqrt(1 - (cosValue[0] * cosValue[0]));
        sinValue[1] = Math.sqrt(1 - (cosValue[1] * cosValue[1]));

        //求出交点坐标。求解接触sin(θ)坐标正负号
        firstPoint.setX(cosValue[0] * rA + xA);
        firstPoint.setY(sinValue[0] * rA + yA);
        secondPoint.setX(cosValue[1] * rA + xA);
        secondPoint.setY(sinValue[1] * rA + yA);
        // Squaring lost the sign of sinθ, so if the point misses circle B by more than 0.01 it is
        // reflected across y = yA.
        if (!doubleEqual(Math.pow((firstPoint.getX() - xB),2) + Math.pow((firstPoint.getY() - yB),2), (Math.pow(rB,2)))) {
            firstPoint.setY(yA - sinValue[0] * rA);
        }
        if (!doubleEqual(Math.pow((secondPoint.getX() - xB),2) + Math.pow((secondPoint.getY() - yB),2), (Math.pow(rB,2)))) {
            secondPoint.setY(yA - sinValue[1] * rA);
        }
        //两交点重合的时候反转y值
        if (doubleEqual(firstPoint.getY(), secondPoint.getY()) && doubleEqual(firstPoint.getX(), secondPoint.getX())) {
            if (firstPoint.getY() > yA) {
                secondPoint.setY(2 * yA - secondPoint.getY());
            } else {
                firstPoint.setY(2 * yA - firstPoint.getY());
            }
        }
    }

    /**
     * 当y轴坐标相同的情况
     */
    protected void centerYEqual(LocationPoint ap1, LocationPoint ap2, LocationPoint firstPoint, LocationPoint secondPoint){
        double xA = ap1.getX(); double yA = ap1.getY(); double rA = ap1.getDistance();
        double xB = ap2.getX(); double yB = ap2.getY(); double rB = ap2.getDistance();

        //两圆相交的时候会有两个y值满足函数，此处视为AB圆的左右关系，取离对应圆圆心较近点情况处理
        //计算AB圆距离（y轴相同的情况下，AB圆心的距离Y值不产生影响）
        double circleCenterDistance = Math.abs(xA - xB);
        // The law of cosines is applied from the left-hand center, so cosValue is the angle at
        // that center toward the other one.
        if (xA < xB) {
            //1.先用cos求出AB两圆心分别与交点的夹角；2.sin求与圆心同y的交点坐标（一正一负）
            double cosValue = (Math.pow(circleCenterDistance, 2) + Math.pow(rA, 2) - Math.pow(rB, 2)) /
                    (2 * rA * circleCenterDistance);
            // Example: A at (0,0) and B at (6,0), both radius 5: cosValue is 36/60 = 0.6, so the
            // points are (3,4) and (3,-4).
            firstPoint.setX(rA * cosValue + xA);
            firstPoint.setY(Math.sqrt(1 - Math.pow(cosValue, 2)) * rA + yA);
            secondPoint.setX(firstPoint.getX());
            secondPoint.setY(yA - Math.sqrt(1 - Math.pow(cosValue, 2)) * rA);
        } else {
            //1.先用cos求出AB两圆心分别与交点的夹角；2.sin求与圆心同y的交点坐标（一正一负）
            double cosValue = (Math.pow(circleCenterDistance, 2) + Math.pow(rB, 2) - Math.pow(rA, 2)) /
                    (2 * rB * circleCenterDistance);
            firstPoint.setX(rB * cosValue + xB);
            firstPoint.setY(Math.sqrt(1 - Math.pow(cosValue, 2)) * rB + yB);
            secondPoint.setX(firstPoint.getX());
            secondPoint.setY(yB - Math.sqrt(1 - Math.pow(cosValue, 2)) * rB);
        }

    }

    /**
     * 当x轴坐标相同的情况
     */
    protected void centerXEqual(LocationPoint ap1, LocationPoint ap2, LocationPoint firstPoint, LocationPoint secondPoint){
        double xA = ap1.getX(); double yA = ap1.getY(); double rA = ap1.getDistance();
        double xB = ap2.getX(); double yB = ap2.getY(); double rB = ap2.getDistance();

        //两圆相交的时候会有两个x值满足函数，此处视为AB圆的上下关系，取离对应圆圆心较近点情况处理
        //计算AB圆距离（x轴相同的情况下，AB圆心的距离X值不产生影响）
        double circleCenterDistance = Math.abs(yA - yB);
        // Same construction rotated, measured from the lower center: A at (0,0) and B at (0,6),
        // both radius 5, give (4,3) and (-4,3).
        if (yA < yB) {
            //1.先用cos求出AB两圆心分别与交点的夹角；2.sin求与圆心同x的交点坐标（一正一负）
            double cosValue = (Math.pow(circleCenterDistance, 2) + Math.pow(rA, 2) - Math.pow(rB, 2)) /
                    (2 * rA * circleCenterDistance);
            firstPoint.setX(Math.sqrt(1 - Math.pow(cosValue, 2)) * rA + xA);
            firstPoint.setY(rA * cosValue + yA);
            secondPoint.setX(xA - Math.sqrt(1 - Math.pow(cosValue, 2)) * rA);
            secondPoint.setY(firstPoint.getY());
        } else {
            //1.先用cos求出AB两圆心分别与交点的夹角；2.sin求与圆心同x的交点坐标（一正一负）
            double cosValue = (Math.pow(circleCenterDistance, 2) + Math.pow(rB, 2) - Math.pow(rA, 2)) /
                    (2 * rB * circleCenterDistance);
            firstPoint.setX(Math.sqrt(1 - Math.pow(cosValue, 2)) * rB + xB);
            firstPoint.setY(rB * cosValue + yB);
            secondPoint.setX(xB - Math.sqrt(1 - Math.pow(cosValue, 2)) * rB);
            secondPoint.setY(firstPoint.getY());
        }

    }

    /**
     * 判断浮点数是否相等
     */
    protected Boolean doubleEqual(double x1, double x2){
        // The absolute tolerance is 0.01 whatever the magnitude: 3.004 equals 3.0, but 3.02 does
        // not.
        return (Math.abs(x2 - x1) < 0.01);
    }

    /**
     * Each subclass returns a new estimated position for its circle arrangement.
     */
    public abstract LocationPoint calculate();

}
