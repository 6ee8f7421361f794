/*
 * Wraps a native navigation engine: every public method passes the address held in ptr, along with
 * its arguments, to a static native method. The public constructors create the native object
 * through new_NavigateManager and own it. Route requests go through the navigation overloads, and
 * their outcome reaches Java through NavigateEventAlloc, which setOnNavigateComplete registers
 * with the native side once; it turns a status code and an address into a NavigateState and a
 * FeatureCollection. Dynamic navigation is set up with initParams, setNavigateMode and start; each
 * dynamicNavigate call then hands its result to the stored listener.
 */
package com.obrilio.nagrand.navigate;

import com.obrilio.nagrand.core.EventAlloc;
import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;
import com.obrilio.nagrand.core.Ref;
import com.obrilio.nagrand.data.Feature;
import com.obrilio.nagrand.data.FeatureCollection;
import com.obrilio.nagrand.geos.Coordinate;
import com.obrilio.nagrand.tools.EventUtils;

public class NavigateManager extends Ref {
    /**
     * Starts as Ptr.NULLPTR and is replaced in the private constructor. destructor resets it to
     * NULLPTR, and every native call reads its address from here.
     */
    private Ptr ptr = Ptr.NULLPTR;
    /**
     * Created lazily by the first setOnNavigateComplete call, so the native registration happens
     * only once; later calls only swap the listener inside it.
     */
    private NavigateEventAlloc navigateEventAlloc;
    private OnDynamicNavigateListener mOnDynamicNavigateListener;
    /**
     * Holds the last non-null wrapper given to initParams, which keeps a Java reference to the
     * object passed to nInitParams.
     */
    private DynamicNavigateParams mNavigateParams;

    /**
     * Static accessor that lets other wrappers pass this object's native address to their own
     * native calls; a null argument throws NullPointerException.
     */
    public static long getPtrAddress(NavigateManager object) {
        return object.ptr.getPtrAddress();
    }

    /**
     * The same ownership flag goes to both Ref and the Ptr. Ref receives the address returned by
     * upcast, while ptr keeps the address exactly as given.
     */
    private NavigateManager(long ptrAddress, boolean menOwn) {
        super(upcast(ptrAddress), menOwn);
        this.ptr = PtrProvider.getInstance().createPtr(ptrAddress, menOwn, this);
    }

    public NavigateManager() {
        // Equivalent to NavigateManager(null), so the native constructor receives a null url.
        this((String) null);
    }

    public NavigateManager(String url) {
        // Passes true, so this Java object owns the native instance it just created.
        this(new_NavigateManager(url), true);
    }

    public void setOnNavigateComplete(OnNavigateComplete listener) {
        // Registers the bridge only once. A null listener is accepted, because NavigateEventAlloc
        // replaces it with OnNavigateComplete.DEFAULT.
        if (navigateEventAlloc == null) {
            navigateEventAlloc = new NavigateEventAlloc();
            nSetOnNavigateComplete(ptr.getPtrAddress(), navigateEventAlloc);
        }
        navigateEventAlloc.setOnNavigateComplete(listener);
    }

    public void switchPlanarGraph(long id) {
        // The long returned by nSwitchPlanarGraph is ignored.
        nSwitchPlanarGraph(ptr.getPtrAddress(), id);
    }

    public void navigation(double fromX, double fromY, long fromPlanargraph
            , double toX, double toY, long toPlanargraph) {
        // Uses 0 as the current planar graph when the caller gives none.
        navigation(fromX, fromY, fromPlanargraph, toX, toY, toPlanargraph, 0);
    }

    public void navigation(double fromX, double fromY, long fromPlanargraph
            , double toX, double toY, long toPlanargraph, long currentPlanargraph) {
        nNavigation(ptr.getPtrAddress(), fromX, fromY, fromPlanargraph, toX, toY, toPlanargraph, currentPlanargraph);
    }

    public void navigation(Coordinate from, long fromPlanargraph
            , Coordinate to, long toPlanargraph, Coordinate[] transit, long[] transitID) {
        // Uses 0 as the current planar graph, like the coordinate-only overload. The transit
        // coordinates and their ids go to the native side as two separate arrays.
        nNavigationByTransit(ptr.getPtrAddress(), from, fromPlanargraph, to, toPlanargraph, transit, transitID, 0);
    }

    public void navigation(Coordinate from, long fromPlanargraph
            , Coordinate to, long toPlanargraph, Coordinate[] transit, long[] transitID, long currentPlanargraph) {
        nNavigationByTransit(ptr.getPtrAddress(), from, fromPlanargraph, to, toPlanargraph, transit, transitID, currentPlanargraph);
    }

    public Feature getTransitFeature(long planarGraph) {
        long featureAddress = nGetTransitFeature(ptr.getPtrAddress(), planarGraph);
        // A zero address means the native side has no transit feature for that planar graph, so
        // null is returned instead of a wrapper around address 0.
        if (featureAddress == 0) {
            return null;
        } else {
            // Passes false, so the Java wrapper does not own the native feature.
            return new Feature(featureAddress, false);
        }
    }


    public void clear() {
        nClear(ptr.getPtrAddress());
    }

    public int getLength() {
        return nGetLength(ptr.getPtrAddress());
    }

    public int getFeatureCollectionLength(FeatureCollection featureCollection) {
        return nGetFeatureCollectionLength(ptr.getPtrAddress(), FeatureCollection.getPtrAddress(featureCollection));
    }

    public int getSize() {
        return nGetSize(ptr.getPtrAddress());
    }

    public long[] getKeys() {
        return nGetKeys(ptr.getPtrAddress());
    }

    public FeatureCollection getFeatureCollectionByKey(long key) {
        // Keys of 0 or less return null without any native call; for example,
        // getFeatureCollectionByKey(0) gives null. Positive keys always produce a non-owning
        // wrapper around whatever address the native side returns.
        if (key <= 0) {
            return null;
        }
        return new FeatureCollection(nGetFeatureCollectionByKey(ptr.getPtrAddress(), key), false);
    }

    /**
     * 计算点到整条路线的 {@code PlanarGraphs} 最小距离
     *
     * @param coordinate 给定的坐标点
     * @return 点到路线的最小距离
     */
    public double getMinDistanceByPoint(Coordinate coordinate) {
        // The coordinate is split into x, y and z for the native call; a null coordinate throws
        // NullPointerException here.
        return nGetMinDistanceByPoint(ptr.getPtrAddress(), coordinate.getX(), coordinate.getY(), coordinate.getZ());
    }

    /**
     * 计算点到整条路线的 {@code PlanarGraphs} 最近的一个点,把原有的路径裁剪为两条,离 {@code coordinate} 点近的留下
     *
     * @param coordinate 给定的坐标点
     */
    public void clipFeatureCollectionByCoordinate(Coordinate coordinate) {

        nClipFeatureCollectionByCoordinate(ptr.getPtrAddress(), coordinate.getX(), coordinate.getY(), coordinate.getZ());
    }

    /**
     * 计算点到整条路线的 {@code planarGraph} 最近的一个点,把原有的路径裁剪为两条,离 {@code coordinate} 点近的留下
     *
     * @param coordinate  给定的坐标点
     * @param planarGraph 给定的 {@code PlanarGraph} 的id
     */
    public void clipFeatureCollectionByCoordinate(Coordinate coordinate, long planarGraph) {
        // Same as the single-argument clip, but the planar graph id goes to a separate native
        // method.
        nClipFeatureCollectionByCoordinateByPlanarGraph(ptr.getPtrAddress(), coordinate.getX(), coordinate.getY(), coordinate.getZ(), planarGraph);
    }

    /**
     * 计算点到整条路线的 {@code PlanarGraphs} 最近的一个点
     *
     * @param coordinate 给定的坐标点
     */
    public Coordinate getPointOfIntersectioanByPoint(Coordinate coordinate) {
        return nGetPointOfIntersectioanByPoint(ptr.getPtrAddress(), coordinate.getX(), coordinate.getY(), coordinate.getZ());
    }

    /**
     * 获取整个路线的的 {@code PlanarGraph} id
     *
     * @return 返回整个路线的 {@code PlanarGraph} id集合
     */
    public long[] getAllPlanarGraphId() {
        return nGetAllPlanarGraphId(ptr.getPtrAddress());
    }

    /**
     * 获取路线中 {@code PlanarGraph} 中第 {@code index} 段路线的长度
     *
     * @param id    {@code PlanarGraph} 的 id
     * @param index 某一段的索引
     * @return 第 {@code index} 段路线的长度
     */
    public double getEachLineLength(long id, int index) {
        return nGetEachLineLength(ptr.getPtrAddress(), id, index);
    }

    public double getFloorLineLength(long id) {
        return nGetFloorLineLength(ptr.getPtrAddress(), id);
    }

    public double getTotalLineLength() {
        return nGetTotalLineLength(ptr.getPtrAddress());
    }

    public ConnectedInfo[] getConnectInfo() {
        return nGetConnectInfo(ptr.getPtrAddress());
    }


    public int getFeatureLength(Feature feature) {
        return nGetFeatureLength(ptr.getPtrAddress(), Feature.getPtrAddress(feature));
    }

    public Coordinate getCoordinateByFeatureCollection(FeatureCollection featureCollection, int index) {
        return nGetCoordinateByFeatureCollection(ptr.getPtrAddress(), FeatureCollection.getPtrAddress(featureCollection), index);
    }

    public Coordinate getCoordinateByFeature(Feature feature, int index) {
        return nGetCoordinateByFeature(ptr.getPtrAddress(), Feature.getPtrAddress(feature), index);
    }

    /**
     * 设置超时时间
     *
     * @param time 超时时间
     */
    public void setTimeout(long time) {
        nSetTimeout(ptr.getPtrAddress(), time);
    }

    /**
     * 动态导航恢复
     */
    public void resume() {
        nResume(ptr.getPtrAddress());
    }

    /**
     * 动态导航暂停
     */
    public void pause() {
        nPause(ptr.getPtrAddress());
    }

    /**
     * 动态导航结束
     */
    public void stop() {
        nStop(ptr.getPtrAddress());
    }

    /**
     * 初始化动态导航相关服务器参数
     *
     * @param wrapper 服务器相关参数包裹器对象
     */
    public void initParams(DynamicNavigateParams wrapper) {
        // A null wrapper is ignored: the stored params stay as they were and nInitParams is not
        // called.
        if (wrapper != null) {
            this.mNavigateParams = wrapper;
            nInitParams(ptr.getPtrAddress(), mNavigateParams);
        }
    }

    /**
     * 设置动态导航的模式
     *
     * @param mode 动态导航模式
     */
    public void setNavigateMode(int mode) {
        nSetNavigateMode(ptr.getPtrAddress(), mode);
    }

    /**
     * 设置动态导航回调监听
     *
     * @param listener OnDynamicNavigateListener对象
     */
    public void setOnDynamicNavigateListener(OnDynamicNavigateListener listener) {
        // Only stored here. The listener is invoked by dynamicNavigate and never by start.
        mOnDynamicNavigateListener = listener;
    }

    /**
     * 开始动态导航
     *
     * @param position 用户当前位置
     * @param floorId  用户当前位置的楼层id
     * @param angle    手机的朝向
     */
    public void start(Coordinate position, long floorId, float angle) {
        // Calls the same native method as dynamicNavigate but with init set to true. The returned
        // wrapper is discarded and the listener is not notified.
        nDynamicNavigate(ptr.getPtrAddress(), position, floorId, angle, true);
    }

    /**
     * 进行动态导航
     *
     * @param position 用户当前位置
     * @param floorId  用户当前位置的楼层id
     * @param angle    手机的朝向
     */
    public void dynamicNavigate(Coordinate position, long floorId, float angle) {
        // Uses init=false for each update after start. The listener runs on the caller's thread
        // with the wrapper returned by the native call, and only when a listener is set.
        DynamicNavigateWrapper wrapper = nDynamicNavigate(ptr.getPtrAddress(), position, floorId, angle, false);
        if (mOnDynamicNavigateListener != null) {
            mOnDynamicNavigateListener.onNavigate(wrapper);
        }
    }

    /**
     * 获取路线详情 当前楼层
     *
     * @param floorId 楼层id
     * @return 路线详情
     */
    public StepInfo[] getStepInfo(long floorId) {
        // Restricts the result to one floor by passing getAll=false.
        return nGetStepInfo(ptr.getPtrAddress(), floorId, false);
    }

    /**
     * 获取全路线的路线详情
     *
     * @return 路线详情
     */
    public StepInfo[] getAllStepInfo() {
        // Passes -1 as the floor together with getAll=true to request every step of the route.
        return nGetStepInfo(ptr.getPtrAddress(), -1, true);
    }

    /**
     * 获取模拟导航的坐标信息
     *
     * @param speed 移动速度
     * @return 模拟导航的坐标的集合
     */
    public CoordinateInfo[] getSimulationLocationPoint(float speed) {
        return nGetSimulationLocationPoint(ptr.getPtrAddress(), speed);
    }

    @Override
    public int destructor() {
        // Ref cleanup runs first, then ptr is reset, so any later call on this object passes
        // NULLPTR's address to native code. The method always returns 0.
        super.destructor();
        this.ptr.reset(Ptr.NULLPTR);
        return 0;
    }

    /**
     * Each constant carries the integer status code that NavigateEventAlloc receives from the
     * native callback.
     */
    public enum NavigateState {
        OK(0),// 正常
        SWITCH_NAVIGATE_SUCCESS(1),// 切换路线 获取路线成功
        CLIP_NAVIGATE_SUCCESS(2),// 剪切路线 获取路线成功
        NAVIGATE_REQUEST_ERROR(3),// 网络请求错误
        NAVIGATE_REQUEST_TIMEOUT(4),//网络请求超时
        NAVIGATE_UNKNOWN_ERROR(5),// 网络未知错误
        NAVIGATE_NOT_FOUND(6),// 为找的到路线
        CLIP_NAVIGATE_ERROR(7),// 剪切路线时发生错误
        PLANARGRAPH_ERROR(8);// 该planargraph不包含路线

        /**
         * Linear search over the constants. Unknown codes fall back to OK; for example,
         * getState(42) returns OK, and call() then treats params[1] as a collection address.
         */
        public static NavigateState getState(int state) {
            for (NavigateState navigateState : NavigateState.values()) {
                if (navigateState.getState() == state) {
                    return navigateState;
                }
            }
            return NavigateState.OK;
        }

        int state;

        NavigateState(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }
    }

    public interface OnNavigateComplete {

        /**
         * A no-op listener that NavigateEventAlloc uses in place of null, so call() never has to
         * check its listener.
         */
        OnNavigateComplete DEFAULT = new OnNavigateComplete() {
            @Override
            public void onNavigateComplete(NavigateState state, FeatureCollection featureCollection) {

            }
        };

        void onNavigateComplete(NavigateState state, FeatureCollection featureCollection);
    }

    /**
     * Receives the native completion callback and converts its raw parameters into the types that
     * OnNavigateComplete expects.
     */
    static class NavigateEventAlloc extends EventAlloc {
        private OnNavigateComplete onNavigateComplete = OnNavigateComplete.DEFAULT;

        public void setOnNavigateComplete(OnNavigateComplete onNavigateComplete) {
            this.onNavigateComplete = onNavigateComplete == null ? OnNavigateComplete.DEFAULT : onNavigateComplete;
        }

        @Override
        public String[] params() {
            // Declares the callback's parameter types in order: an Integer status code first, then
            // a Long collection address. This order must match how call() reads params[0] and
            // params[1].
            return new String[]{EventUtils.getJNIClazzName(Integer.class)// statusCode
                    , EventUtils.getJNIClazzName(Long.class)// featureCollection ptrAddress
            };
        }

        @Override
        public void call(Object[] params) {
            // params[0] arrives boxed as an Integer, as declared in params(), and the int cast
            // unboxes it.
            NavigateState state = NavigateState.getState((int) params[0]);
            FeatureCollection featureCollection = null;
            // Only the three success states wrap params[1]; for example, status 6
            // (NAVIGATE_NOT_FOUND) leaves featureCollection null and params[1] unread.
            if (state == NavigateState.OK || state == NavigateState.SWITCH_NAVIGATE_SUCCESS
                    || state == NavigateState.CLIP_NAVIGATE_SUCCESS) {
                // The wrapper is created with ownership false, so it does not own the native
                // collection.
                featureCollection = new FeatureCollection((long) params[1], false);
            }
            if (featureCollection != null) {
                onNavigateComplete.onNavigateComplete(state, featureCollection);
            } else {
                onNavigateComplete.onNavigateComplete(state, null);
            }
        }
    }


    /**
     * Every native below is static and takes the manager's native address as its first argument.
     */
    private native static long nSwitchPlanarGraph(long ptrAddress, long id);

    private native static void nNavigation(long ptrAddress, double fromX, double fromY, long fromPlanargraph, double toX, double toY, long toPlanargraph, long currentPlanargraph);

    private native static void nNavigationByTransit(long ptrAddress, Coordinate from, long fromPlanargraph, Coordinate to, long toPlanargraph, Coordinate[] transit, long[] transitID, long currentPlanargraph);

    private native static void nSetOnNavigateComplete(long ptrAddress, EventAlloc obj);

    private native static long upcast(long ptrAddress);

    private native static void nClear(long ptrAddress);

    private native static int nGetLength(long ptrAddress);

    private native static int nGetSize(long ptrAddress);

    private native static int nGetFeatureCollectionLength(long ptrAddress, long featureCollectionAddress);

    private native static long[] nGetKeys(long ptrAddress);

    private native static long nGetFeatureCollectionByKey(long ptrAddress, long id);

    private native static double nGetMinDistanceByPoint(long ptrAddress, double x, double y, double z);

    private native static void nClipFeatureCollectionByCoordinate(long ptrAddress, double x, double y, double z);

    private native static void nClipFeatureCollectionByCoordinateByPlanarGraph(long ptrAddress, double x, double y, double z, long planarGraph);

    private native static Coordinate nGetPointOfIntersectioanByPoint(long ptrAddress, double x, double y, double z);

    private native static long[] nGetAllPlanarGraphId(long ptrAddress);

    private native static double nGetEachLineLength(long ptrAddress, long id, int index);

    private native static double nGetFloorLineLength(long ptrAddress, long id);

    private native static double nGetTotalLineLength(long ptrAddress);

    private native static long nGetTransitFeature(long ptrAddress, long id);

    private native static ConnectedInfo[] nGetConnectInfo(long ptrAddress);

    private native static int nGetFeatureLength(long ptrAddress, long featurePtr);

    private native static Coordinate nGetCoordinateByFeatureCollection(long ptrAddress, long featureCollectioPtr, int index);

    private native static Coordinate nGetCoordinateByFeature(long ptrAddress, long featurePtr, int index);

    private native static void nSetTimeout(long ptrAddress, long time);

    private native static void nResume(long ptrAddress);

    private native static void nPause(long ptrAddress);

    private native static void nStop(long ptrAddress);

    private native static void nInitParams(long ptrAddress, DynamicNavigateParams wrapper);

    private native static void nSetNavigateMode(long ptrAddress, int mode);

    private native static DynamicNavigateWrapper nDynamicNavigate(long ptrAddress, Coordinate coordinate, long id, float angle, boolean init);

    private native static StepInfo[] nGetStepInfo(long ptrAddress, long floorId, boolean getAll);

    private native static CoordinateInfo[] nGetSimulationLocationPoint(long ptrAddress, float speed);

    /**
     * Creates the native manager for the given url and returns its address, which the public
     * constructors then own.
     */
    private native static long new_NavigateManager(String url);


}
