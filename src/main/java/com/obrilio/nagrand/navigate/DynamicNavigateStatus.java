package com.obrilio.nagrand.navigate;

/**
 * 动态导航状态
 *
 */
public interface DynamicNavigateStatus {
    /**
     * 未初始化
     */
    public static final int UNINITILIZED = 0;
    /**
     * 初始化完成
     */
    public static final int INITILIZED = 1;
    /**
     * 运行中
     */
    public static final int STARTING = 2;
    /**
     * 暂停中
     */
    public static final int PAUSEING = 3;
    /**
     * 停止
     */
    public static final int STOP = 4;
    /**
     * 出错
     */
    public static final int ERROR = 5;
}
