/*
 * Abstract base for positioning sources backed by a native Ref. It holds a Filter and a listener,
 * and its setters never leave either one null, so subclasses can call them without checks.
 * Subclasses implement start, stop and close, and report progress through `onLocationChange` using
 * LocationStatus codes.
 */
package com.obrilio.nagrand.position;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;
import com.obrilio.nagrand.core.Ref;

/**
 * 定位管理器
 * 只做定位功能，不做纠偏纠偏存在location当中。
 *
 * @param <T> Location 子类，用户自定义Location
 */
public abstract class PositioningManager<T> extends Ref {

    /**
     * 位置数据过滤器
     */
    protected Filter filter = Filter.DEFAULT;

    /**
     * 位置改变回调
     */
    protected OnLocationChangeListener<T> listener = OnLocationChangeListener.DEFAULT;

    public static long getPtrAddress(PositioningManager object) {
        return object.ptr.getPtrAddress();
    }
    
    /**
     * Has no initializer; each constructor assigns it.
     */
    private Ptr ptr;

    /**
     * Don't call this functions manually.
     * This function was used by native methods.
     *
     */
    protected PositioningManager(long ptrAddress, boolean menOwn) {
        super(ptrAddress, menOwn);
        this.ptr = PtrProvider.getInstance().createPtr(ptrAddress, menOwn, this);
    }
    
    /**
     * Adopts an existing Ptr; its address and owner flag go to the base. With Ptr.NULLPTR, as the
     * beacon subclass passes, there is no native counterpart.
     */
    protected PositioningManager(Ptr ptr) {
    	super(ptr.getPtrAddress(), ptr.isOwner());
    	this.ptr = ptr;
    }

    /**
     * 定位开始
     */
    public abstract void start();

    /**
     * 定位停止
     */
    public abstract void stop();

    /**
     * 释放资源
     */
    public abstract void close();

    /**
     * 设置位置改变监听器
     *
     * @param listener
     */
    public void setOnLocationChangeListener(OnLocationChangeListener<T> listener) {
        // A null argument falls back to DEFAULT, so a listener can be cleared without leaving a
        // null field.
        this.listener = listener == null ? OnLocationChangeListener.DEFAULT : listener;
    }

    /**
     * 设置过滤器
     *
     * @param filter
     */
    public void setFilter(Filter filter) {
        // Same rule as the listener: null restores DEFAULT, which never stops processing.
        this.filter = filter == null ? Filter.DEFAULT : filter;
    }

    /**
     * 位置改变回调
     */
    public interface OnLocationChangeListener<T> {

        /**
         * 默认监听器，不做任何处理
         */
        OnLocationChangeListener DEFAULT = new OnLocationChangeListener() {
            // DEFAULT is declared with a raw type so it can be assigned to a listener of any T.
            @Override
            public void onLocationChange(LocationStatus status, Object oldLocation, Object newLocation) {
            }
        };

        /**
         * 位置改变回调
         *
         * @param status      定位状态
         * @param oldLocation 最后一次位置数据
         * @param newLocation 最新定位位置数据
         */
        void onLocationChange(LocationStatus status, T oldLocation, T newLocation);
    }

    /**
     * 定位枚举类
     */
    public enum LocationStatus {

        /**
         * State codes run 0 to 7 in declaration order.
         */
        START(0),
        STOP(1),
        CLOSE(2),
        MOVE(3),
        ENTER(4),
        OUT(5),
        HEART_BEAT(6),
        ERROR(7);

        int state;

        private LocationStatus(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }

        /**
         * Linear scan over `values()`. An unknown code such as 42 returns ERROR, so ERROR also
         * stands for "unrecognised".
         */
        public static LocationStatus getState(int code) {
            LocationStatus[] status = LocationStatus.values();
            for (LocationStatus s : status)
                if (s.state == code) return s;
            return LocationStatus.ERROR;
        }
    }

	@Override
	public int destructor() {
		super.destructor();
		// Runs after the base destructor, so `ptr` no longer points at released memory.
		ptr.reset(Ptr.NULLPTR);
		return 0;
	}
    
}
