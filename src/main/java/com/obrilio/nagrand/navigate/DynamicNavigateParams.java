/*
 * Settings for a dynamic navigation session: display and line modes, reset position and floor,
 * phone rotation, offset thresholds, reset time and arrival distance. Like the output class, it
 * registers with native code in its static initializer.
 */
package com.obrilio.nagrand.navigate;

import com.obrilio.nagrand.geos.Coordinate;

public class DynamicNavigateParams {
    /**
     * 导航显示模式
     *
     */
    public int mDynamicNavigationMode ;

    /**
     * 线的显示模式
     */
    public int mLineMode ;

    /**
     * 初始位置、为了重置
     */
    public Coordinate mPosition ;

    /** 初始楼层、为了重置 */
    public long mFloorId;

    /**
     * 重置时间
     */
    public long mResetTime ;

    /**
     * 到达目的地的判定距离，距离的单位是米
     */
    public float mJudgeArriveLength ;

    /**
     * 最大偏移距离，超过后必须重建路线，距离的单位是米
     */
    public float mMaxOffsetDistance ;

    /**
     * 最大偏移次数，超过后必须重建路线，偏离的频率
     */
    public float mMaxOffsetFrequency ;

    /**
     * 手机旋转角度，角度数据
     */
    public float mPhoneRotateAngle ;

    /**
     * Parameter order differs from field order: position, floor, rotation angle, offset distance,
     * offset frequency, reset time, then arrival length. Several adjacent floats are easy to swap.
     */
    public DynamicNavigateParams(int dynamicNavigationMode, int lineMode,
                                 Coordinate mPosition, long mFloorId, float mPhoneRotateAngle,
                                 float mMaxOffsetDistance,
                                 float mMaxOffsetFrequency, long mResetTime,
                                 float mJudgeArriveLength) {
        this.mDynamicNavigationMode = dynamicNavigationMode;
        this.mLineMode = lineMode;
        this.mPosition = mPosition;
        this.mFloorId = mFloorId;
        this.mPhoneRotateAngle = mPhoneRotateAngle;
        this.mMaxOffsetDistance = mMaxOffsetDistance;
        this.mMaxOffsetFrequency = mMaxOffsetFrequency;
        this.mResetTime = mResetTime;
        this.mJudgeArriveLength = mJudgeArriveLength;
    }

    /**
     * Defaults are north-up display, colour-changing line, position (0, 0) on floor 0, reset time
     * 100, arrival within 3 m, maximum offset 10 m, offset frequency 1 and rotation 0.
     */
    public DynamicNavigateParams() {
        this.mDynamicNavigationMode = DynamicNavigationMode.NORTH;
        this.mLineMode = LineMode.CHANGE_COLOR;
        this.mPosition = new Coordinate(0, 0);
        this.mFloorId = 0;
        this.mResetTime = 100;
        this.mJudgeArriveLength = 3;
        this.mMaxOffsetDistance = 10f;
        this.mMaxOffsetFrequency = 1f;
        this.mPhoneRotateAngle = 0f;
    }

    private static native void nRegister();

    static {
        nRegister();
    }

}
