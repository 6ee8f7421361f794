/*
 * Contract for managing overlays inside a container of type T: init takes the container, add and
 * remove manage cells, and refresh repositions them. DEFAULT is an implementation whose methods do
 * nothing and whose int methods always return 0.
 */
package com.obrilio.nagrand.view.overlay;

/**
 * 覆盖物管理器
 */

public interface OverlayController<T> {

    /****
     * 刷新覆盖物位置
     */
    void refresh();

    int add(OverlayCell overlayCell);

    int remove(OverlayCell overlayCell);

    int removeAll();

    void init(T container);

    void destory();


    /***
     * 覆盖物默认操作
     */
    public final static OverlayController DEFAULT = new OverlayController() {

        @Override
        public void refresh() {

        }

        @Override
        public int add(OverlayCell overlayCell) {
            return 0;
        }

        @Override
        public int remove(OverlayCell overlayCell) {
            return 0;
        }

        @Override
        public int removeAll() {
            return 0;
        }

        @Override
        public void init(Object container) {

        }

        @Override
        public void destory() {

        }
    };
}
