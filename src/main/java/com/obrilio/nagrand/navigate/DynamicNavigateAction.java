package com.obrilio.nagrand.navigate;

/**
 * 动态导航动作
 *
 */
public interface DynamicNavigateAction {
    /**
     * 直走
     */
    public static final int ACTION_STRAIGHT = 0;
    /**
     * 向左前方走
     */
    public static final int ACTION_FRONT_LEFT = 1;
    /**
     * 向右前方走
     */
    public static final int ACTION_FRONT_RIGHT = 2;
    /**
     * 向左转
     */
    public static final int ACTION_TURN_LEFT = 3;
    /**
     * 向右转
     */
    public static final int ACTION_TURN_RIGHT = 4;
    /**
     * 向左后方走
     */
    public static final int ACTION_BACK_LEFT = 5;
    /**
     * 向右后方走
     */
    public static final int ACTION_BACK_RIGHT = 6;
    /**
     * 调头走
     */
    public static final int ACTION_TURN_BACK = 7;
    /**
     * 连接设施
     */
    public static final int ACTION_CONNECT_FACILITY = 8;
    /**
     * 上楼
     */
    public static final int ACTION_UPSTAIRS = 9;
    /**
     * 下楼
     */
    public static final int ACTION_DOWNSTAIRS = 10;
    /**
     * 到达目的地
     */
    public static final int ACTION_ARRIVE = 11;
    /**
     * 复位
     */
    public static final int ACTION_RESET = 12;

    /**
     * 未定义
     */
    public static final int UNDEFINED = 13;
}
