/*
 * Wraps a native planar graph made of layers of features. createPlanarGraph loads one using the
 * app's AssetManager, and the graph then returns its layers by index as FeatureCollection
 * wrappers, with getLayerCount giving the bound.
 */
package com.obrilio.nagrand.data;

import android.content.Context;
import android.content.res.AssetManager;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;

/**
 * <h1>PlanarGraph</h1>
 * PlanarGraph <br>
 * 由Feature集合组成
 *
 * <p>
 *
 */
public class PlanarGraph extends DataElement {

    private Ptr ptr = Ptr.NULLPTR;

    public static long getPtrAddress(PlanarGraph object) {
        return object.ptr.getPtrAddress();
    }

    /**
     * 创建planarGraph
     *
     * @param context context对象
     * @param path    相对工程的路径
     * @return planarGraph
     */
    public static PlanarGraph createPlanarGraph(Context context, String path) {
        // A null context, a null path or an empty path returns null without calling native code.
        if (context == null || path == null || path.equals("")) {
            return null;
        }

        AssetManager assetManager = context.getAssets();

        // Passes the AssetManager itself to native code together with the path, and the new
        // wrapper owns the resulting graph (menOwn true).
        long pointer = PlanarGraph.nCreatePlanarGraph(assetManager, path);

        return new PlanarGraph(pointer, true);
    }

    /**
     * 构造函数
     *
     * @param ptrAddress native指针地址
     */
    protected PlanarGraph(long ptrAddress, boolean menOwn) {
        super(PlanarGraph.upcast(ptrAddress), menOwn);
        this.ptr = PtrProvider.getInstance().createPtr(ptrAddress, menOwn, this);
    }

    /**
     * 获取FeatureCollection层的数量
     *
     * @return 层的数量
     */
    public int getLayerCount() {
        return nGetLayerCount(ptr.getPtrAddress());
    }

    /**
     * 根据FeatureCollection层的下标获取其对应的FeatureCollection
     *
     * @param layerIndex: 0..count-1
     * @return FeatureCollection
     */
    public FeatureCollection getFeatures(int layerIndex) {
        // Returns a new non-owning FeatureCollection on each call. For example, for a graph whose
        // getLayerCount() is 3, the valid indices are 0, 1 and 2.
        return new FeatureCollection(nGetFeatures(ptr.getPtrAddress(), layerIndex), false);
    }

    @Override
    public int destructor() {
        super.destructor();
        this.ptr.reset(Ptr.NULLPTR);
        return 0;
    }

    // ======= native method start ======

    private static native long nCreatePlanarGraph(AssetManager assets, String path);

    private static native long nGetFeatures(long pointer, int layerIndex);

    private static native int nGetLayerCount(long pointer);

    private static native long upcast(long ptrAddress);

    // ======= native method end ======
}
