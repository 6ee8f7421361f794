/*
 * Serializable record of one route step: its index, floor, length, action, the connected entities
 * at each end, and its start and end points. One constructor takes ready-made ConnectedInfo
 * objects; the other takes every field flattened into primitives and strings and builds both
 * ConnectedInfo objects itself. Serialization succeeds only if ConnectedInfo and Coordinate are
 * serializable too.
 */
package com.obrilio.nagrand.navigate;

import com.obrilio.nagrand.geos.Coordinate;

import java.io.Serializable;

/**
 * 路线详情的实体类
 *
 */

public class StepInfo implements Serializable{
    public int mIndex;// 序号
    public long mFloorId;// 楼层id
    public float mLength;// 路线长度
    public int mAction;// 动作值
    public String mActionName;// 动作名称
    public ConnectedInfo mBeginConnectInfo;// 起始实体信息
    public ConnectedInfo mEndConnectInfo;// 结束实体信息

    public Coordinate mStartPoint;// 起点
    public Coordinate mEndPoint;// 终点

    public StepInfo() {
    }

    public StepInfo(int index, long floorId, float length, int action, String actionName, ConnectedInfo beginConnectInfo
            , ConnectedInfo endConnectInfo, double startPointX, double startPointY, double endPointX, double endPointY) {
        this.mIndex = index;
        this.mFloorId = floorId;
        this.mLength = length;
        this.mAction = action;
        this.mActionName = actionName;
        this.mBeginConnectInfo = beginConnectInfo;
        this.mEndConnectInfo = endConnectInfo;
        // Uses the two-argument Coordinate constructor, so no z value comes from this class.
        this.mStartPoint = new Coordinate(startPointX, startPointY);
        this.mEndPoint = new Coordinate(endPointX, endPointY);
    }


    /**
     * Flattened form: the step fields come first, then all begin-entity fields, then the same
     * fields for the end entity.
     */
    public StepInfo(int index, long floorId, float length, int action, String actionName, double startPointX
            , double startPointY, double endPointX, double endPointY, int beginConnectIndex, long beginConnectPoiId
            , long beginConnectFloorId, double beginConnectCooX, double beginConnectCooY, double beginConnectCooZ
            , long beginConnectCateId, float beginConnectAltitude, String beginConnectFloorName, String beginConnectCateName
            , String beginConnectName, int endConnectIndex, long endConnectPoiId
            , long endConnectFloorId, double endConnectCooX, double endConnectCooY, double endConnectCooZ
            , long endConnectCateId, float endConnectAltitude, String endConnectFloorName, String endConnectCateName
            , String endConnectName) {
        this.mIndex = index;
        this.mFloorId = floorId;
        this.mLength = length;
        this.mAction = action;
        this.mActionName = actionName;

        // The arguments are reordered for ConnectedInfo, which takes the category id, altitude and
        // names before the x, y, z coordinates, while this constructor's parameters list the
        // coordinates first.
        this.mBeginConnectInfo = new ConnectedInfo(beginConnectIndex, beginConnectPoiId, beginConnectFloorId
                , beginConnectCateId, beginConnectAltitude, beginConnectFloorName, beginConnectCateName,
                beginConnectName, beginConnectCooX, beginConnectCooY, beginConnectCooZ);
        this.mEndConnectInfo = new ConnectedInfo(endConnectIndex, endConnectPoiId, endConnectFloorId
                , endConnectCateId, endConnectAltitude, endConnectFloorName, endConnectCateName,
                endConnectName, endConnectCooX, endConnectCooY, endConnectCooZ);
        this.mStartPoint = new Coordinate(startPointX, startPointY);
        this.mEndPoint = new Coordinate(endPointX, endPointY);
    }
}
