package com.obrilio.nagrand.view.layer;

import com.obrilio.nagrand.core.PtrProvider;
import com.obrilio.nagrand.data.Feature;
import com.obrilio.nagrand.data.FeatureCollection;
import com.obrilio.nagrand.view.util.CoordinateOffset;

/**
 * 图元图层
 * <p>
 * Its own pointer is a child of the Layer pointer, so the reset MapView does on the layer before
 * drawing a new planar graph clears it too.
 */
public class FeatureLayer extends Layer {

    public static long getPtrAddress(FeatureLayer object) {
        return object.getPtr().getChild(object.index).getPtrAddress();
    }

    public FeatureLayer(String layerName) {
        this(new_FeatureLayer(layerName), true);
    }

    public FeatureLayer(long ptrAddress, boolean menOwn) {
        super(upcast(ptrAddress), menOwn);
        index = PtrProvider.getInstance().createPtr(ptrAddress, menOwn, this, getPtr());
    }

    /**
     * 添加图元
     */
    public void addFeature(Feature feature) {
        // The layer keeps the feature, so Java gives up ownership, as MapElement.addElement does.
        nAddFeature(getPtrAddress(this), Feature.getPtrAddress(feature));
        feature.getPtr().transferOwner();
    }

    /**
     * 添加图元集合
     */
    public void addFeatures(FeatureCollection featureCollection) {
        nAddFeatures(getPtrAddress(this), FeatureCollection.getPtrAddress(featureCollection));
    }

    /**
     * 清除所有图元
     */
    public void clearFeatures() {
        nClearFeatures(getPtrAddress(this));
    }

    /**
     * 设置坐标偏移，null表示没有偏移
     */
    public void setCoordinateOffset(CoordinateOffset offset) {
        nSetCoordinateOffset(getPtrAddress(this), offset == null ? 0 : CoordinateOffset.getPtrAddress(offset));
    }

    private static native long upcast(long ptrAddress);

    private static native long new_FeatureLayer(String layerName);

    private static native void nAddFeature(long ptrAddress, long featurePtrAddress);

    private static native void nAddFeatures(long ptrAddress, long featureCollectionPtrAddress);

    private static native void nClearFeatures(long ptrAddress);

    private static native void nSetCoordinateOffset(long ptrAddress, long offsetPtrAddress);

    private int index;
}
