package com.obrilio.nagrand.position;

/**
 * 位置数据过滤器
 *
 */
public interface Filter {

    /**
     * 默认情况下不过滤
     */
    Filter DEFAULT = new Filter() {
        // The default filter lets every update through, so listeners see each location unless a
        // custom filter is set.
        @Override
        public boolean filter(Location oldLocation, Location newLocation) {
            return false;
        }
    };


    /**
     * @param oldLocation 上一次的位置信息
     * @param newLocation 最新一次的位置信息
     * @return true:停止继续处理	false:继续之后的处理
     */
    boolean filter(Location oldLocation, Location newLocation);


}
