/*
 * Result of one dynamic-navigation update: a clip coordinate, the map angle, the passed, remaining
 * and next-step lengths, the current connection point, an action code and hint text. The class
 * registers itself with native code when first initialized. The two constructors differ only in
 * how the clip coordinate is supplied.
 */
package com.obrilio.nagrand.navigate;

import com.obrilio.nagrand.geos.Coordinate;

public class DynamicNavigateOutput {
    public Coordinate mClipCoordinate;
    /**
     * 当前坐标对应的角度
     */
    public float mCurrentRotateAngleOfMap;
    /**
     * 走过的位移
     */
    public float mPassedLength;
    /**
     * 剩余长度
     */
    public float mRemainingLength;
    /**
     * 离下个拐点的长度
     */
    public float mLengthToNextStep;

    /**
     * 偏移索引
     */
    public int mIndex;

    /**
     * 连接设施信息（及拐点信息）
     */
    public ConnectedInfo mConnectInfo;

    /**
     * 动作
     */
    public int mDynamicNavigateAction;
    /**
     * 导航提示，即应该给用户提示的文字，比如“向右前方走20米”
     */
    public String mDynamicNaviExplain;
    public float mMinDistance;

    /**
     * Argument order differs from field order: index and minimum distance come first and the clip
     * coordinate last. The many adjacent float arguments are easy to swap, and the action is
     * stored as a raw int.
     */
    public DynamicNavigateOutput(int index, float minDistance,
                                 float currentRotateAngleOfMap, float passedLength,
                                 float remainingLength, float lengthToNextStep,
                                 ConnectedInfo connectInfo, int dynamicNavigateAction,
                                 String dynamicNaviExplain, Coordinate clipCoordinate) {
        this.mIndex = index;
        this.mMinDistance = minDistance;
        this.mClipCoordinate = clipCoordinate;
        this.mCurrentRotateAngleOfMap = currentRotateAngleOfMap;
        this.mPassedLength = passedLength;
        this.mRemainingLength = remainingLength;
        this.mLengthToNextStep = lengthToNextStep;
        this.mConnectInfo = connectInfo;
        this.mDynamicNavigateAction = dynamicNavigateAction;
        this.mDynamicNaviExplain = dynamicNaviExplain;
    }

    /**
     * Builds a new Coordinate from x, y and z instead of taking one.
     */
    public DynamicNavigateOutput(int index, float minDistance,
                                 float currentRotateAngleOfMap, float passedLength,
                                 float remainingLength, float lengthToNextStep,
                                 ConnectedInfo connectInfo, int dynamicNavigateAction,
                                 String dynamicNaviExplain, double x, double y, double z) {
        this.mIndex = index;
        this.mMinDistance = minDistance;
        this.mClipCoordinate = new Coordinate(x, y, z);
        this.mCurrentRotateAngleOfMap = currentRotateAngleOfMap;
        this.mPassedLength = passedLength;
        this.mRemainingLength = remainingLength;
        this.mLengthToNextStep = lengthToNextStep;
        this.mConnectInfo = connectInfo;
        this.mDynamicNavigateAction = dynamicNavigateAction;
        this.mDynamicNaviExplain = dynamicNaviExplain;
    }

    /**
     * Native hook with no Java body; if no implementation is linked, the failure surfaces during
     * class initialization.
     */
    private static native void nRegister();

    static {
        // Runs once, when the class is first initialized, so the native library must be loaded
        // before any output object is built.
        nRegister();
    }

}
